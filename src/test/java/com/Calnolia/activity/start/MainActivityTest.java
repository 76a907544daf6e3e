/*
 * Tests MainActivity under Robolectric by launching it with the package's launcher intent and
 * reading back the text the React delegate puts in the content view: the component name, then its
 * launch props sorted by key. Other tests drive the permission flow through ShadowActivity. These
 * cover the overlay settings screen (request code 1235), the runtime permission request (1234) and
 * how each result makes the activity check again. They also check the default uncaught-exception
 * handler in place after a start, and the crash-reporting start logged under "Fabric". The runner
 * gives each test fresh application state, and the handler found before each test is put back
 * after it.
 */
package com.Calnolia.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Calnolia.share.ShareActivity;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Read from an instance made outside any lifecycle; the tests rely on it holding five
     * permissions (index 4, result arrays of length 5).
     */
    private static final String[] PERMS = new MainActivity().perms;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is captured when the test instance is built, before start() can replace the handler, so
     * restoreHandler keeps one test's handler from reaching the next.
     */
    private final Thread.UncaughtExceptionHandler foundHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(foundHandler);
    }

    private ActivityController<MainActivity> start(String... extras) {
        // Set before every launch so that the SoLoader initialisation checked in the last test
        // finds the native libraries.
        app.getApplicationInfo().nativeLibraryDir = new File("target/native-libs").getAbsolutePath();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Extras come as alternating key and value: start("a", "1", "b", "2") adds a=1 and b=2,
        // and an odd count throws at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create through resume, so the view and any requests made on the way are
        // already in place when the caller looks.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static String shown(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child is the TextView that ReactActivityDelegate.onCreate sets.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void launcherStartHandsBuildAndDeviceValues() {
        // The props follow the component name in key order, with the tenant array printed in
        // brackets; Build.MODEL and Build.VERSION.RELEASE are Robolectric's values.
        assertEquals("Calnolia\nappname: IN Social Network\nbuild: 50\ndeviceName: " + Build.MODEL
                + "\nproject: calnolia\nstage: production\nstripe: YOUR_STRIPE_PUBLISHABLE_KEY\nsystemVersion: "
                + Build.VERSION.RELEASE + "\ntenant: [interattivaeditore]\nversion: 5.0",
            shown(start().get()));
    }

    @Test
    public void notificationExtrasAddPropsOnlyWithTheAction() {
        String both = shown(start("notificationAction", "openChat", "idConversation", "42").get());
        assertTrue(both, both.contains("idConversation: 42\nnotificationAction: openChat\n"));
        String actionAlone = shown(start("notificationAction", "openChat").get());
        // The conversation id is printed as "null" when the action comes without it.
        assertTrue(actionAlone, actionAlone.contains("idConversation: null\nnotificationAction: openChat\n"));
        // An id without the action leaves the text exactly as a plain start, so the id alone adds
        // nothing.
        assertEquals(shown(start().get()), shown(start("idConversation", "42").get()));
    }

    @Test
    public void repeatStartMakesTheNewIntentCurrent() {
        ActivityController<MainActivity> controller = start();
        Intent repeat = new Intent(app, MainActivity.class).putExtra("notificationAction", "openChat");
        // assertSame shows getIntent() returns the very object passed to onNewIntent, not a copy
        // or the first intent.
        assertSame(repeat, controller.newIntent(repeat).get().getIntent());
    }

    @Test
    public void missingOverlayOpensSettingsAndItsResultChecksAgain() {
        // All five runtime permissions are granted, but drawing overlays is still refused, so the
        // start must go to the overlay settings screen first.
        shadowOf(app).grantPermissions(PERMS);
        ShadowActivity activity = shadowOf(start().get());
        IntentForResult overlay = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:io.calnolia.Interattivaeditore", overlay.intent.getDataString());
        assertEquals(1235, overlay.requestCode);
        // No permission request is made while the overlay screen is pending.
        assertNull(activity.getLastRequestedPermission());

        // A cancelled result with overlays still refused starts nothing, so the settings screen is
        // not reopened.
        activity.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertNull(activity.getNextStartedActivityForResult());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).denyPermissions(PERMS[4]);
        // With overlays now allowed and PERMS[4] denied, the same result leads on to the
        // permission request, code 1234.
        activity.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1234, activity.getNextStartedActivityForResult().requestCode);
    }

    /**
     * Builds what the platform's permission screen returns; Activity routes a result for a
     * permission request to onRequestPermissionsResult. The first four results are 0 (granted) and
     * the fifth is last, for example -1 for denied.
     */
    private static Intent answer(int last) {
        return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMS)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {0, 0, 0, 0, last});
    }

    @Test
    public void oneDeniedPermissionRequestsAllWhileAndroidMayAsk() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Arrays.copyOf(PERMS, 4));
        ActivityController<MainActivity> controller = start();
        ShadowActivity activity = shadowOf(controller.get());
        assertEquals(Arrays.asList(PERMS), Arrays.asList(activity.getLastRequestedPermission().requestedPermissions));
        IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(1234, request.requestCode);

        // A rationale of true means Android may still ask, so a denial is met with another request
        // under 1234.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[4], true);
        activity.receiveResult(request.intent, Activity.RESULT_OK, answer(-1));
        request = activity.getNextStartedActivityForResult();
        assertEquals(1234, request.requestCode);
        // A rotation while it is pending cancels the new activity's request.
        activity = shadowOf(controller.recreate().get());
        // With the rationale false, the denial counts as final, and the recreated activity asks
        // nothing more.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[4], false); // never ask again
        activity.receiveResult(request.intent, Activity.RESULT_OK, answer(-1));
        assertNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void allGrantedAsksNothingAndOtherResultCodesDoNothing() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(PERMS);
        MainActivity activity = start().get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).denyPermissions(PERMS);
        // The request codes are swapped on purpose: each callback gets the code the other one
        // uses. new int[5] is all zeros, meaning granted. Nothing reacts, even though overlays and
        // permissions have just been withdrawn.
        activity.onActivityResult(1234, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(1235, PERMS, new int[5]);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void onlyClosedOnOkHttpDispatcherLeavesTheProcessRunning() {
        start();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Only an IOException "closed" on a thread named "OkHttp Dispatcher" is logged under
        // "OkHttp Exception" and survived.
        handler.uncaughtException(new Thread("OkHttp Dispatcher"), new IOException("closed"));
        assertEquals(1, ShadowLog.getLogsForTag("OkHttp Exception").size());

        // System.exit becomes a SecurityException so the test can see the exit status; the empty
        // checkPermission lets every other check through, including removing this manager later.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Each pair misses by one part, the right message on the wrong thread or the wrong
            // message on the right thread, and each must exit with status 1.
            for (String[] threadAndMessage : new String[][] {{"main", "closed"}, {"OkHttp Dispatcher", "reset"}}) {
                try {
                    handler.uncaughtException(new Thread(threadAndMessage[0]), new IOException(threadAndMessage[1]));
                    fail("the process went on");
                } catch (SecurityException e) {
                    assertEquals("exit 1", e.getMessage());
                }
            }
        } finally {
            // Removed in finally so that later tests can never hit the exit check.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void crashReportingStartsWithEachActivityAndMainInitialisesSoLoader() {
        start();
        assertTrue(SoLoader.isInitialized());
        // A plain ACTION_MAIN intent is enough here, since only ShareActivity's creation and its
        // Fabric log matter.
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        List<ShadowLog.LogItem> started = ShadowLog.getLogsForTag("Fabric");
        assertEquals(2, started.size());
        // Each message ends with the starting context's class name, so the order shows
        // MainActivity started its kit first.
        assertTrue(started.get(0).msg.endsWith(MainActivity.class.getName()));
        assertTrue(started.get(1).msg.endsWith(ShareActivity.class.getName()));
    }
}
