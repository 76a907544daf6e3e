package com.Calnolia.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.Calnolia.BuildConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import io.fabric.sdk.android.Fabric;

/**
 * Hosts the "CalnoliaShare" component and passes the tenant, project and app name, plus a single
 * shared image when one arrives.
 */
public class ShareActivity extends ReactActivity{
    public static final String MULTIAPP = "multiApp";
    private static final String PARAM_APPNAME = "appname";
    private static final String PARAM_TENANT = "tenant";
    private static final String PARAM_PROJECT="project";
    public static final String PARAM_SHARE_FILE = "share_file" ;
    public static final String PARAM_SHARE_TYPE = "share_type";


    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "CalnoliaShare";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Nullable
            @Override
            protected Bundle getLaunchOptions() {
                Bundle bundle = new Bundle();
                bundle.putStringArray(PARAM_TENANT, BuildConfig.tenant);
                bundle.putString(PARAM_PROJECT,BuildConfig.project);
                bundle.putString(PARAM_APPNAME, BuildConfig.appname);

                //Now check if we in share mode
                Intent sharingIntent =  getIntent();
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String action = sharingIntent.getAction();
                String type = sharingIntent.getType();

                // Only ACTION_SEND with a non-null image MIME type and a stream adds the share keys.
                // Any other intent starts the component without share_file or share_type.
                if(Intent.ACTION_SEND.equals(action) && type!=null) {
                    if(type.startsWith("image/")) {
                        // The image's EXTRA_STREAM URI is handed to JavaScript as its string form,
                        // with the type fixed to "image".
                        Uri imageUri = sharingIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (imageUri != null) {
                            bundle.putString(PARAM_SHARE_FILE, imageUri.toString());
                            bundle.putString(PARAM_SHARE_TYPE,"image");
                        }
                    }
                }


                return bundle;
            }
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved fragment state is removed before super.onCreate, as in MainActivity.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        Fabric.with(ShareActivity.this, new Crashlytics());
    }
}
