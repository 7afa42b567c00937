package es.lorroto.asthma_info;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no activity at hand, such as work on a
 * background thread.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
