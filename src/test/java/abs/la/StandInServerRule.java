package abs.la;

import abs.la.dao.DevicePreferences;
import abs.la.host.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in on a free port for one test and points the app's settings at it
 * (custom URL, 127.0.0.1, its port, REST); stops it afterwards.
 */
public class StandInServerRule extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer(0);
        DevicePreferences preferences = LinenAssistantApp.getDevicePreferences();
        preferences.setRestWebService(true);
        preferences.setCustomURL(true);
        preferences.setHostIP("127.0.0.1");
        preferences.setPortNumber(server.getPort());
        LinenAssistantApp.setDevicePreferences(preferences);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until done holds (network answers arrive there), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
