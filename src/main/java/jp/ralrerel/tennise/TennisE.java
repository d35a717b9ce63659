package jp.ralrerel.tennise;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * The game's Activity: it creates TennisView, turns the screen the way the view chooses, passes
 * pause and resume on, and answers the view's requests (finish, layout, banner, reward video).
 */
public class TennisE extends Activity {
    static boolean altButtonLayout;
    static boolean largeScreen;
    static boolean overlayEnabled;
    static boolean keyModeLocked;
    static boolean skipEdgeFilter;
    static String userCode;
    static boolean isAlwaysAd;
    static boolean isAdNoVisible;
    static int adHeight;
    static int adWidth;
    static volatile boolean isWaiting;
    static boolean isEmulator;
    static boolean isDebug;

    // Set by the view when it wants a reward video; the activity answers through the other three.
    volatile boolean videoRequested;
    volatile boolean videoLoaded;
    volatile boolean videoFailed;
    volatile boolean videoPlaying;

    TennisView view;
    private volatile Thread videoWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        largeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        userCode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        view = new TennisView(this);
        view.setActivity(this);
        int orient = view.detectOrientation();
        setRequestedOrientation(orient == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        view.onOrientationChanged(orient, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        setContentView(view);
        // The settings form's Sleep ("don't": the screen kept on) and Nav bar (hidden), as the config holds them.
        if (view.displayFlags != 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if ((view.optionFlags & 0x1000) != 0) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.suspend();
        view.stopSounds();
        videoWatcher = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.resetTimers();
        videoWatcher = new Thread(this::watchVideoRequests);
        videoWatcher.start();
    }

    /**
     * The view sets videoRequested on its own thread and waits for videoLoaded or videoFailed;
     * this thread sees the request and has the UI thread ask the ad network.
     */
    private void watchVideoRequests() {
        Thread self = Thread.currentThread();
        while (videoWatcher == self) {
            if (videoRequested) {
                videoRequested = false;
                runOnUiThread(this::loadRewardVideo);
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void loadRewardVideo() {
        if (Ads.loadRewardVideo()) {
            videoLoaded = true;
        } else {
            videoFailed = true;
        }
    }

    /** Slot 0's time runs: the banner is not shown while it lasts. */
    void applyExpiry(boolean adFree) {
        isAdNoVisible = adFree;
        Ads.showBanner(isAlwaysAd && !adFree);
    }

    void applyAlternateLayout(boolean enabled) {
        altButtonLayout = enabled;
    }

    void finishGame() {
        finish();
    }

    /** The banner shows while the game is not in play. */
    void setGameActive(boolean active) {
        Ads.showBanner(isAlwaysAd && !isAdNoVisible && !active);
    }

    /** The banner is taken down while a dialog covers the screen. */
    void setOverlayVisible(boolean visible) {
        Ads.showBanner(isAlwaysAd && !isAdNoVisible && !visible);
    }

    /** time > 0 asks for an ad for that long, 0 takes any ad down. */
    void showAd(int time) {
        Ads.showBanner(time > 0 && !isAdNoVisible);
    }
}
