package abs.la.activity.embidevice;

import com.dravevan.api.core.dto.EmbiNotificationDTO;

/**
 * Receives each notification of the EmbiVentory reader (one tag per inventory notification).
 */
public interface EmbiNotificationListener {

    void onMessageReceived(EmbiNotificationDTO embiNotificationDTO);
}
