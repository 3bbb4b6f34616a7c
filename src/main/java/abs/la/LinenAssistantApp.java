package abs.la;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app-wide state that the screens read and write through its statics.
 */
public class LinenAssistantApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
