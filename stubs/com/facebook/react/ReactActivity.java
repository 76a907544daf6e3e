// Stand-in for React Native's ReactActivity, which can't run here (its JavaScript engine is an
// Android-only native library). Only the members that this app's activities use.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    protected abstract ReactActivityDelegate createReactActivityDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here the delegate is built in onCreate; React Native builds it in the constructor.
        createReactActivityDelegate().onCreate();
    }
}
