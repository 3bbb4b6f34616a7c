package abs.la.reading.exceptions;

/**
 * The reader could not be connected.
 */
public class DeviceNotConnectedException extends Exception {
}
