package abs.la.util;

import abs.la.R;
import abs.la.dialogs.PermissionDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * The runtime permissions the app asks for, each with its own request code. A granted permission
 * reaches the listener at once; otherwise it is requested and the host passes the result to
 * actionOnPermissionGranted.
 */
public enum PermissionsUtil {

    REQUEST_STORAGE(1, R.string.permissionStorage,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
    REQUEST_PHONE(2, R.string.permissionPhone, Manifest.permission.CALL_PHONE),
    REQUEST_CAMERA(3, R.string.permissionCamera, Manifest.permission.CAMERA),
    REQUEST_LOCATION(4, R.string.permissionLocation, Manifest.permission.ACCESS_FINE_LOCATION),
    REQUEST_BLUETOOTH_CONNECT(5, R.string.permissionBluetooth, Manifest.permission.BLUETOOTH_CONNECT),
    REQUEST_BLUETOOTH_SCAN(6, R.string.permissionBluetooth, Manifest.permission.BLUETOOTH_SCAN);

    public interface PermissionListener {
        void onPermissionGranted(PermissionsUtil permission);
    }

    private final int requestCode;
    private final int nameResId;
    private final String[] permissions;

    PermissionsUtil(int requestCode, int nameResId, String... permissions) {
        this.requestCode = requestCode;
        this.nameResId = nameResId;
        this.permissions = permissions;
    }

    /**
     * Shared storage is written through MediaStore from Android 10, and the Bluetooth runtime
     * permissions exist only from Android 12, so there is nothing to ask for.
     */
    private boolean isNeeded() {
        if (this == REQUEST_STORAGE) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        }
        if (this == REQUEST_BLUETOOTH_CONNECT || this == REQUEST_BLUETOOTH_SCAN) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        }
        return true;
    }

    public static boolean arePermissionsGranted(Context context, PermissionsUtil... perms) {
        for (PermissionsUtil perm : perms) {
            if (!perm.isNeeded()) {
                continue;
            }
            for (String permission : perm.permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static <T extends Activity & PermissionListener> void checkPermissionAndDoAction(T activity, PermissionsUtil permission) {
        if (arePermissionsGranted(activity, permission)) {
            activity.onPermissionGranted(permission);
        } else {
            ActivityCompat.requestPermissions(activity, permission.permissions, permission.requestCode);
        }
    }

    /** The fragment asks itself, so the result comes back to its onRequestPermissionsResult. */
    public static <T extends Fragment & PermissionListener> void checkPermissionAndDoAction(T fragment, PermissionsUtil permission) {
        if (arePermissionsGranted(fragment.requireContext(), permission)) {
            fragment.onPermissionGranted(permission);
        } else {
            fragment.requestPermissions(permission.permissions, permission.requestCode);
        }
    }

    /**
     * Acts only on the result of this permission's request: all granted calls the listener; a
     * refusal the system will not ask about again shows how to grant it in the system settings.
     */
    public static void actionOnPermissionGranted(int requestCode, int[] grantResults, PermissionListener listener, PermissionsUtil permission) {
        if (requestCode != permission.requestCode || grantResults.length == 0) {
            return;
        }
        boolean granted = true;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onPermissionGranted(permission);
            return;
        }

        Activity activity = listener instanceof Fragment ? ((Fragment) listener).getActivity()
                : listener instanceof Activity ? (Activity) listener : null;
        if (activity == null) {
            return;
        }
        for (String perm : permission.permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                PermissionDialog dialog = new PermissionDialog();
                Bundle args = new Bundle();
                args.putString(PermissionDialog.PARAM_PERMISSION_NAME, activity.getString(permission.nameResId));
                dialog.setArguments(args);
                dialog.show(activity.getFragmentManager(), "");
                return;
            }
        }
    }
}
