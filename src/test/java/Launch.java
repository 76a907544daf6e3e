/*
 * Runs the app's own start under Robolectric as a single JUnit test that asserts nothing and only
 * prints what happened, steered by system properties. With "type" set it builds a send intent
 * carrying the optional "share" URI as its stream. Otherwise it takes the package's launcher
 * intent and adds comma-separated key=value "extras". It resolves which activity handles the
 * intent, builds that activity through resume, and prints the text of its content view's first
 * child. It then prints every activity it started for a result and the last permissions it asked
 * for.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

// The app's start: see the README.
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws ClassNotFoundException {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        // The installer's part: where SoLoader reads native libraries.
        app.getApplicationInfo().nativeLibraryDir = new File("target/native-libs").getAbsolutePath();
        Intent intent;
        String share = System.getProperty("share");
        String type = System.getProperty("type");
        // "type" alone picks the send path, and "share" counts only there; a "share" given without
        // "type" is ignored.
        if (type != null) {
            intent = new Intent(Intent.ACTION_SEND).setType(type).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, share == null ? null : Uri.parse(share));
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String extras = System.getProperty("extras", "");
            // An empty "extras" must give no pairs, since "".split(",") returns one empty string
            // and would add an extra with an empty key.
            for (String pair : extras.isEmpty() ? new String[0] : extras.split(",")) {
                // The limit of 2 keeps later '=' signs in the value: "a=b=c" gives key "a" and
                // value "b=c", and "flag" alone gives value "".
                String[] keyValue = pair.split("=", 2);
                intent.putExtra(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        // A null result means no activity in the package matches, for example a MIME type that no
        // filter takes.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            System.out.println("No activity handles " + intent);
            return;
        }
        // The intent is pinned to the resolved component, so the built activity receives an
        // explicit intent that names itself.
        intent.setClassName(app, resolved.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity; setup()
        // runs create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(
            Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), intent).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The cast holds only while the content view's first child is a TextView.
        System.out.println(((TextView) content.getChildAt(0)).getText());
        // Each call removes the entry it returns, so the loop drains the started activities in
        // order and ends on null.
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            System.out.println("asks to start: " + started.intent.toUri(0) + " (request code " + started.requestCode + ")");
        }
        // Only the last permission request is kept, so earlier requests from the same start are
        // not printed.
        PermissionsRequest permissions = shadowOf(activity).getLastRequestedPermission();
        if (permissions != null) {
            System.out.println("asks for permissions: " + Arrays.toString(permissions.requestedPermissions));
        }
    }
}
