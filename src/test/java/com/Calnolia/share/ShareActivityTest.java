/*
 * Tests ShareActivity under Robolectric: that the app's manifest sends an image ACTION_SEND to it,
 * and which launch props its React view shows for a given intent. The test builds each activity
 * through resume and reads the text of its content view's first child. Only ACTION_SEND with an
 * image type and a stream adds share_file and share_type. Every other intent shows just appname,
 * project and tenant, in key order.
 */
package com.Calnolia.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The component name comes first, then appname and project, which sort ahead of the share_ and
     * tenant keys.
     */
    private static final String BASE = "CalnoliaShare\nappname: IN Social Network\nproject: calnolia\n";
    private final Application app = RuntimeEnvironment.getApplication();

    private String shown(Intent intent) {
        Activity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private Intent send(String type) {
        return new Intent(Intent.ACTION_SEND).setType(type)
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/7"));
    }

    @Test
    public void sharedImageReachesShareActivityWithItsUri() {
        // setPackage limits the resolution to this app's own activities.
        Intent image = send("image/jpeg").setPackage(app.getPackageName());
        assertEquals(ShareActivity.class.getName(),
            app.getPackageManager().resolveActivity(image, 0).activityInfo.name);
        // "image/jpeg" shows as share_type "image", and the stream URI is shown as given.
        assertEquals(BASE + "share_file: content://media/external/images/7\nshare_type: image\n"
            + "tenant: [interattivaeditore]", shown(image));
    }

    @Test
    public void otherSharesGiveOnlyTenantProjectAndAppname() {
        String plain = BASE + "tenant: [interattivaeditore]";
        assertEquals(plain, shown(send("text/plain")));
        // Each remaining intent lacks one part (a type, the stream, or ACTION_SEND), and each
        // falls back to the plain props.
        assertEquals(plain, shown(send(null)));
        assertEquals(plain, shown(new Intent(Intent.ACTION_SEND).setType("image/png")));
        assertEquals(plain, shown(send("image/png").setAction(Intent.ACTION_VIEW)));
    }
}
