// Stand-in for React Native's ReactActivityDelegate, a renderer that can't run here. In place of
// the component's root view it shows the component's name and its props in one plain view.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;
import java.util.TreeSet;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    /**
     * Takes no saved state, unlike React Native's onCreate(Bundle); the keys print sorted, so
     * tests can compare the whole text.
     */
    void onCreate() {
        Bundle props = getLaunchOptions();
        StringBuilder text = new StringBuilder(mainComponentName);
        if (props != null) {
            for (String key : new TreeSet<>(props.keySet())) {
                Object value = props.get(key);
                text.append('\n').append(key).append(": ")
                    .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
        }
        TextView view = new TextView(activity);
        view.setText(text);
        activity.setContentView(view);
    }
}
