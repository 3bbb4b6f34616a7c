package abs.la.activity.embidevice;

/**
 * Told when the EmbiVentory reader's link is lost or a connection attempt timed out.
 */
public interface EmbiDeviceListener {

    void onDeviceDisconnected();

    void connectionTimeout(long milliseconds);
}
