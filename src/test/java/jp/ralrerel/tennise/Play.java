package jp.ralrerel.tennise;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command: runs the game in its host, Robolectric, with real pixels, and plays the
 * commands of -Dplay (separated by ';'): size W H, keyboard QUALIFIERS (the device's keys, e.g. 12key), wait MS, key NAME, pad NAME (a game pad's key),
 * down NAME, up NAME, tap X Y, press X Y, move X Y, release, press2 X Y / release2 (a second finger
 * while the first is held), shot NAME, sound (the sound players), pause /
 * resume (the activity), restart (the game starts again with what it saved); server on / off / show
 * (the ranking stand-in RankServer), type
 * TEXT and button OK / CANCEL (the dialog the game shows). Plain `mvn test` does not run it; `mvn -q test -Dtest=Play
 * -Dplay="wait 4000; shot title"` does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    ActivityController<TennisE> controller;
    TennisE activity;
    TennisView view;
    int width = 480;
    int height = 736;
    /** The device's keys as resource qualifiers, e.g. "-12key" or "-12key-dpad" (command keyboard). */
    String keyboard = "";

    @Test
    public void play() throws Exception {
        String[] commands = System.getProperty("play", "wait 4000; shot title").split(";");
        keepSaves = true;
        for (String command : commands) {
            run(command.trim());
        }
        stop();
    }

    /** Builds TennisE and does the host's part that Robolectric leaves out: the surface callbacks. */
    void start() {
        // Robolectric's MediaPlayer plays only sources it has been told about: all of them here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The display is the surface's size, as on a phone, so the view is laid out at that size too
        RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-mdpi" + keyboard);
        if (keepSaves) {
            try {
                copyFiles(SAVES, RuntimeEnvironment.getApplication().getFilesDir());
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        controller = Robolectric.buildActivity(TennisE.class).setup();
        activity = controller.get();
        view = activity.view;
        view.requestFocus();
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, width, height);
    }

    void stop() {
        RankServer.stop();
        if (keepSaves && activity != null) {
            try {
                copyFiles(activity.getFilesDir(), SAVES);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        if (activity != null && !activity.isFinishing()) {
            controller.pause().stop().destroy();
        }
        if (view != null) {
            view.surfaceDestroyed(view.getHolder());
        }
    }

    void run(String command) throws Exception {
        if (command.isEmpty()) {
            return;
        }
        System.out.println("> " + command);
        String[] w = command.split("\\s+");
        if (w[0].equals("server")) {
            server(w[1]);
            return;
        }
        if (w[0].equals("size") && activity == null) {
            width = Integer.parseInt(w[1]);
            height = Integer.parseInt(w[2]);
            return;
        }
        if (w[0].equals("keyboard") && activity == null) {
            keyboard = "-" + w[1];
            return;
        }
        if (activity == null) {
            start();
        }
        long now = SystemClock.uptimeMillis();
        switch (w[0]) {
            case "wait":
                waitFor(Integer.parseInt(w[1]));
                break;
            case "key":
                key(KeyEvent.ACTION_DOWN, w[1]);
                waitFor(100);
                key(KeyEvent.ACTION_UP, w[1]);
                break;
            case "pad":
                // a game pad's key: pressed and let go from a game-pad source
                key(KeyEvent.ACTION_DOWN, w[1], android.view.InputDevice.SOURCE_GAMEPAD);
                waitFor(100);
                key(KeyEvent.ACTION_UP, w[1], android.view.InputDevice.SOURCE_GAMEPAD);
                break;
            case "down":
                key(KeyEvent.ACTION_DOWN, w[1]);
                break;
            case "up":
                key(KeyEvent.ACTION_UP, w[1]);
                break;
            case "tap":
                touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                waitFor(100);
                touch(MotionEvent.ACTION_UP, w[1], w[2]);
                break;
            case "press":
                pressX = w[1];
                pressY = w[2];
                touch(MotionEvent.ACTION_DOWN, pressX, pressY);
                break;
            case "release":
                touch(MotionEvent.ACTION_UP, pressX, pressY);
                break;
            case "move":
                // the held finger (and the second one, if down) slides to X Y
                pressX = w[1];
                pressY = w[2];
                touch(MotionEvent.ACTION_MOVE, second ? 2 : 1);
                break;
            case "press2":
                // a second finger goes down at X Y while the first is held
                pressX2 = w[1];
                pressY2 = w[2];
                second = true;
                touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
                break;
            case "release2":
                touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
                second = false;
                break;
            case "restart":
                // the game ends and starts again in the same app, with the records it saved
                stop();
                activity = null;
                view = null;
                start();
                break;
            case "shot":
                shot(w[1]);
                break;
            case "type":
                type(command.substring(4).trim());
                break;
            case "button":
                button(w[1]);
                break;
            case "sound":
                sound();
                break;
            case "pause":
                controller.pause();
                idle();
                break;
            case "resume":
                controller.resume();
                idle();
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + command);
        }
        report();
    }

    /**
     * The start command keeps the game's records ("0", "1", "config") in target/play/saves from one
     * run to the next, as a phone keeps them; delete that directory to start without a save. The
     * tests start without one.
     */
    static final File SAVES = new File("target/play/saves");
    boolean keepSaves;

    static void copyFiles(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private String pressX = "0";
    private String pressY = "0";
    private String pressX2 = "0";
    private String pressY2 = "0";
    private boolean second;

    void key(int action, String name) {
        key(action, name, 0);
    }

    /** source 0 is a plain keyboard key; InputDevice.SOURCE_GAMEPAD a game pad's. */
    void key(int action, String name, int source) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        KeyEvent event = new KeyEvent(action, code);
        if (source != 0) {
            event.setSource(source);
        }
        activity.runOnUiThread(() -> activity.dispatchKeyEvent(event));
        idle();
    }

    void touch(int action, String x, String y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, Float.parseFloat(x), Float.parseFloat(y), 0);
        activity.runOnUiThread(() -> view.dispatchTouchEvent(event));
        idle();
    }

    /** An event of the held finger (pointer id 0) and, for count 2, the second one (id 1). */
    void touch(int action, int count) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = Float.parseFloat(i == 0 ? pressX : pressX2);
            coords[i].y = Float.parseFloat(i == 0 ? pressY : pressY2);
        }
        MotionEvent event = MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.runOnUiThread(() -> view.dispatchTouchEvent(event));
        idle();
    }

    /** Lets the game thread run for ms milliseconds while the main thread's queue runs too. */
    void waitFor(int ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
            report();
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean finishedReported;
    /** The Intents the app has started, in order. */
    final java.util.List<Intent> started = new java.util.ArrayList<>();

    /** Prints each Intent the app starts and when the activity finishes. */
    void report() {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("intent " + intent.getAction() + " " + intent.getData());
            started.add(intent);
        }
        if (activity.isFinishing() && !finishedReported) {
            finishedReported = true;
            System.out.println("activity finished");
        }
    }

    /** Starts, stops or lists the ranking stand-in. */
    void server(String what) throws Exception {
        if (what.equals("on")) {
            System.out.println("rank server at " + RankServer.start().url());
        } else if (what.equals("off")) {
            RankServer.stop();
        } else if (RankServer.get() != null) {
            for (String app : new String[] {"TennisE", "Tennis2E"}) {
                for (RankServer.Entry entry : RankServer.get().entries(app)) {
                    System.out.println("rank server holds " + app + " " + entry);
                }
            }
        }
    }

    /** The dialog the game shows last, if it is still up. */
    AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog is showing");
        }
        return dialog;
    }

    /** Types text into the dialog's text field, as the keyboard would (its filters apply). */
    void type(String text) {
        EditText field = editText(dialog().getWindow().getDecorView());
        field.setText(text);
        System.out.println("field holds \"" + field.getText() + "\"");
        idle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the dialog's OK or CANCEL button. */
    void button(String name) {
        dialog().getButton(name.equals("OK") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** A field of TennisView, readable and writable from the tests. */
    static Field field(String name) throws NoSuchFieldException {
        Field field = TennisView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Prints each sound player of the game: its sound, whether it plays, and its volume. */
    void sound() throws Exception {
        for (String name : new String[] {"hitSound", "openingMusic", "bgmPlayer", "sePlayer"}) {
            Field field = Play.field(name);
            Audio audio = (Audio) field.get(view);
            System.out.println("sound " + name + (audio == null ? " none" : " " + sound(audio)));
        }
    }

    static String sound(Audio audio) {
        org.robolectric.shadows.ShadowMediaPlayer player = shadowOf(audio.player);
        return "#" + System.identityHashCode(audio) + " " + (audio.player.isPlaying() ? "playing" : "stopped")
                + " volume " + Math.round(player.getLeftVolume() * 100);
    }

    /** The game's screen as it goes to the surface. */
    Bitmap screen() throws Exception {
        Field field = Play.field("buffer");
        return ((FrameBitmap) field.get(view)).bitmap;
    }

    void shot(String name) throws Exception {
        File dir = new File("target/play");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        Bitmap copy;
        synchronized (SyncLock.lock) {
            copy = screen().copy(Bitmap.Config.ARGB_8888, false);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            copy.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot " + file.getPath());
    }
}
