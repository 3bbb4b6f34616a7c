/*
 * Opens SettingsActivity in edit access mode, presses its test-connection menu item and compares
 * the toast shown with a string resource. StandInServerRule supplies the server. One test leaves
 * the server running, and the other stops it first so that the connectivity message appears.
 */
package abs.la.webservices.rest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import abs.la.R;
import abs.la.StandInServerRule;
import abs.la.activity.SettingsActivity;
import abs.la.db.DatabaseHelper;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test connection from the settings screen in REST mode, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TestConnectionWsTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @After
    public void tearDown() {
        // Releases the helper that getInstance() hands out after each test.
        DatabaseHelper.getInstance().releaseHelper();
    }

    private static String testConnectionFromSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                        .putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT)).setup().get();
        // Lets work posted during activity setup finish before the menu click.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(settings).clickMenuItem(R.id.action_testConnection);
        // The toast appears only after the check finishes, so the test waits for it with the
        // rule's waitFor.
        StandInServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void answersOkFromTheServer() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CODE_TEST_CONNECTION_OK), testConnectionFromSettings());
    }

    @Test
    public void reportsNoConnectionWhenTheServerIsDown() throws Exception {
        // Stopping the server before the click makes the connection attempt fail.
        server.server.stop();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CODE_DEVICE_CONNECTIVITY), testConnectionFromSettings());
    }
}
