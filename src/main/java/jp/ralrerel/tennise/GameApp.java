package jp.ralrerel.tennise;

import android.app.Application;
import android.content.Context;

/**
 * The application. context is set in onCreate, so the resource and record helpers can be used from
 * any thread once the app has started.
 */
public class GameApp extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
