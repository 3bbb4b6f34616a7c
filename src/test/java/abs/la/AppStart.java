package abs.la;

import abs.la.dao.DevicePreferences;
import abs.la.host.StandInServer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would (README: start): the server stand-in on 127.0.0.1 (port from
 * the property stubs.server.port, default any free one) with the app's settings pointed at it, and
 * the manifest's launcher activity with its Application class, in Robolectric. Writes
 * target/start-screen.png and prints the activity and the texts it shows. Not named like a test,
 * so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(Integer.getInteger("stubs.server.port", 0));
        DevicePreferences preferences = LinenAssistantApp.getDevicePreferences();
        preferences.setCustomURL(true);
        preferences.setHostIP("127.0.0.1");
        // getPort gives the port actually bound, which differs from the requested one when 0 was
        // asked for.
        preferences.setPortNumber(server.getPort());
        LinenAssistantApp.setDevicePreferences(preferences);
        System.out.println("Server stand-in: http://127.0.0.1:" + server.getPort() + "/");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Taking the class from the manifest's launch intent keeps this working if the launcher
        // activity changes.
        Class<? extends Activity> launcher =
            Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Posted work such as first data loads runs now, so the drawing below shows the settled
        // screen.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // Each side is raised to at least 1 because createBitmap rejects a zero size, which a view
        // that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
            Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity shown: " + activity.getClass().getName());
        printTexts(root);
        System.out.println("Screen: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children, since none of their
        // texts is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so input placeholders are printed as well.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  text: " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
