/*
 * Starts the React Native screen and handles the native side of its startup. onCreate drops saved
 * fragment state, loads native libraries, installs a process-wide crash handler, runs the
 * permission check and then starts Crashlytics. The permission check loops across callbacks:
 * checkPerms may open the overlay settings screen, whose return reaches onActivityResult, and may
 * request runtime permissions, whose answer reaches onRequestPermissionsResult; both call
 * checkPerms again. The launch options combine BuildConfig values, the device model and OS
 * release, and notification extras from the current intent, which onNewIntent replaces.
 */
package com.Calnolia.activity.start;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import com.Calnolia.BuildConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.soloader.SoLoader;

import io.fabric.sdk.android.Fabric;

/**
 * Hosts the JavaScript component "Calnolia", passes build and device values to it as launch
 * options, and asks for overlay and runtime permissions.
 */
public class MainActivity extends ReactActivity {

    /**
     * These request codes tell the two callbacks apart: 1234 is matched in
     * onRequestPermissionsResult and 1235 in onActivityResult.
     */
    public static final int PERMISSION_REQ_CODE = 1234;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1235;

    public static final String MULTIAPP = "multiApp";
    public static final String ACTION_CHAT = "actionChat";
    /**
     * These are intent extra keys that, when notificationAction is present, are copied under the
     * same names into the launch options.
     */
    public static final String PARAM_NOTIFICATION_ACTION = "notificationAction";
    public static final String PARAM_ID_CONVERSATION = "idConversation";

    private static final String PARAM_APPNAME = "appname";
    private static final String PARAM_TENANT = "tenant";
    private static final String PARAM_BUILD = "build";
    private static final String PARAM_PROJECT="project";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_DEVICE = "deviceName";
    private static final String PARAM_SYSTEM = "systemVersion";
    private static final String PARAM_STRIPE = "stripe";
    private static final String PARAM_STAGE ="stage";

    DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    /**
     * The whole array is requested at once whenever any single entry is denied, so an entry added
     * here joins every request.
     */
    String[] perms = {
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.INTERNET",
        "android.permission.RECEIVE_BOOT_COMPLETED",
        "android.permission.VIBRATE",
        "android.permission.CAMERA"
    };

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "Calnolia";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Nullable
            @Override
            protected Bundle getLaunchOptions() {
                Bundle bundle = new Bundle();
                // Every launch option is a string except tenant; the version code 50 is passed as
                // the text "50".
                bundle.putString(PARAM_BUILD, String.valueOf(BuildConfig.VERSION_CODE));
                bundle.putString(PARAM_VERSION, BuildConfig.VERSION_NAME);
                bundle.putString(PARAM_STAGE, BuildConfig.stage);
                bundle.putString(PARAM_PROJECT,BuildConfig.project);
                bundle.putString(PARAM_APPNAME, BuildConfig.appname);
                bundle.putString(PARAM_STRIPE, BuildConfig.stripe);
                bundle.putString(PARAM_DEVICE, Build.MODEL);
                bundle.putString(PARAM_SYSTEM, Build.VERSION.RELEASE);
                bundle.putStringArray(PARAM_TENANT, BuildConfig.tenant);

                Intent intent = getIntent();
                Bundle extras;
                // An absent intent, or one without extras, leaves the bundle with only build and
                // device values.
                if(intent!=null)  extras= intent.getExtras();
                else
                    extras = null;

                if(extras != null && extras.containsKey(PARAM_NOTIFICATION_ACTION)) {
                    bundle.putString(PARAM_NOTIFICATION_ACTION, extras.getString(PARAM_NOTIFICATION_ACTION));
                    // The conversation id is copied only together with an action; if that extra is
                    // absent, getString yields null and the key is stored with null.
                    bundle.putString(PARAM_ID_CONVERSATION, extras.getString(PARAM_ID_CONVERSATION));
                }

                return bundle;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This must run before super.onCreate, which restores fragments from this bundle;
            // without the key, no fragments from the earlier instance are recreated.
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        SoLoader.init(this, false);
        // Installed as the default handler for all threads, so any uncaught exception reaches
        // handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                handleUncaughtException(thread, ex);
            }
        });
        checkPerms();
        Fabric.with(MainActivity.this, new Crashlytics());
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        // Only a message exactly "closed" on a thread named "OkHttp Dispatcher" is logged and
        // ignored; anything else, including a null message, ends the process with status 1.
        if("closed".equals(e.getMessage()) && "OkHttp Dispatcher".equals(thread.getName())){
            //It's okay we got this exception
            Log.e("OkHttp Exception","Received exception "+e.getMessage() + "From thread "+ thread.getName());
        }
        else {
            System.exit(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent){

        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, such as the one in
        // getLaunchOptions, read the newest extras.
        setIntent(intent);
    }


    public void checkPerms() {

        // The check runs only on API 23 and above, where overlay and runtime permission checks
        // exist; below that, nothing is checked. The runtime loop still runs while the overlay
        // screen is opening.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //Request draw overlay  on other apps
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, MainActivity.OVERLAY_PERMISSION_REQ_CODE);
            }
        }else return;

        //If we have a new version we have to check for all the persmissions
        for (int i=0 ;i<perms.length; i++) {
            // The result callback calls this method again, so the request repeats while any entry
            // stays denied and Android may still ask for it.
            if (checkSelfPermission(perms[i]) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(perms, PERMISSION_REQ_CODE);
                return ; // Re ask permission
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever resultCode is, returning from the overlay screen reruns the full check once the
        // overlay is allowed.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Settings.canDrawOverlays(this)) {
            checkPerms();
        }
    }

    @Override
    public void onRequestPermissionsResult(
        final int permsRequestCode, String[] permissions, int[] grantResults) {

        // Results for any other request code are ignored.
        switch (permsRequestCode) {

            case PERMISSION_REQ_CODE:
                // A cancellation (no results) or a denial Android won't ask again would repeat at once.
                if (grantResults.length == 0) return;
                // For example, CAMERA denied while a rationale may still be shown falls through to
                // checkPerms and is asked for again; CAMERA denied for good returns here and ends
                // the loop.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permissions[i])) return;
                }
                checkPerms();
                break;

            default:
                break;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

}
