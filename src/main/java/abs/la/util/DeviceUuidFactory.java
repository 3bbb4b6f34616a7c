package abs.la.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device id that stays the same across calls and restarts: made once from ANDROID_ID (a random
 * UUID where there is none, or the one many old devices share) and kept in shared preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** The ANDROID_ID that a batch of Android 2.2 devices all report. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                UUID made = (androidId == null || androidId.isEmpty() || SHARED_ANDROID_ID.equals(androidId))
                        ? UUID.randomUUID()
                        : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                id = made.toString();
                prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
            }
            uuid = UUID.fromString(id);
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
