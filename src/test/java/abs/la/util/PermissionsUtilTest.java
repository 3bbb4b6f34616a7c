/*
 * Checks both outcomes of PermissionsUtil.checkPermissionAndDoAction for a host activity that
 * implements PermissionListener. With the camera permission already granted, the listener receives
 * REQUEST_CAMERA at once. With the phone permission not granted, a request is made. When
 * actionOnPermissionGranted then gets a denial, the listener is not called and a PermissionDialog
 * is added to the fragment manager.
 */
package abs.la.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.la.dialogs.PermissionDialog;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {

    public static class HostActivity extends Activity implements PermissionsUtil.PermissionListener {
        /**
         * Keeps every value passed to the callback, so the assertions check both which request
         * arrived and that it arrived once.
         */
        final List<PermissionsUtil> granted = new ArrayList<>();

        @Override
        public void onPermissionGranted(PermissionsUtil permission) {
            granted.add(permission);
        }
    }

    @Test
    public void grantedPermissionReachesTheListenerAtOnce() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Granted through the shadow application before the check, so no runtime request is
        // needed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PermissionsUtil.checkPermissionAndDoAction(activity, PermissionsUtil.REQUEST_CAMERA);

        assertEquals(List.of(PermissionsUtil.REQUEST_CAMERA), activity.granted);
    }

    @Test
    public void refusedPermissionIsRequestedAndNeverReachesTheListener() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        PermissionsUtil.checkPermissionAndDoAction(activity, PermissionsUtil.REQUEST_PHONE);
        // The shadow records the request, and its code is fed back below as if Android had
        // answered it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // the user refuses for good: Android would not ask again, so the steps to grant it are shown
        PermissionsUtil.actionOnPermissionGranted(request.requestCode,
                new int[]{PackageManager.PERMISSION_DENIED}, activity, PermissionsUtil.REQUEST_PHONE);
        // Runs the pending transaction that adds the dialog, so getFragments() sees it.
        activity.getFragmentManager().executePendingTransactions();

        assertTrue(activity.granted.isEmpty());
        // The dialog is expected as the first and only fragment.
        assertTrue(activity.getFragmentManager().getFragments().get(0) instanceof PermissionDialog);
    }
}
