package jp.ralrerel.tennise;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int courtCenterX;
    private boolean autoPlay;
    private int rankTotal;
    private int buttonState;
    private int controlMode;
    private int state = -10341;
    private int[] bestScores3 = new int[10];
    private boolean[] buttonHeld2;

    /**
     * Returns the 1-based rank written, or 0 when value ranks below all ten or the output can't be
     * opened.
     */
    private int insertScore(int value) {
        int rank = 0;
        DataOutputStream out;
        try {
            out = SaveStore.openOutput("0", 8);
        } catch (Exception e) {
            return 0;
        }
        try {
            boolean inserted = false;
            int src = 0;
            for (int i = 0; i < 10; i++) {
                // Ties rank above older equal scores; after insertion src lags i, so the old tenth
                // score drops off.
                if (value >= bestScores3[i] && !inserted) {
                    out.writeInt(value);
                    rank = i + 1;
                    inserted = true;
                } else {
                    out.writeInt(bestScores3[src]);
                    src++;
                }
            }

            out.close();
            // Skipped if a write or close throws; the rank is still returned.
            SaveStore.commitOutput();
        } catch (Exception e) {
            // keep the rank found so far
        }

        return rank;
    }

    private void clearFlag(int index) {
        buttonHeld2[index] = false;
    }

    private int remapKey(int key) {
        if (controlMode == 1) {
            return adjustStroke(key);
        }

        switch (state) {
        case 0:
            if (key == 20) {
                key = 19; // DPAD_DOWN -> DPAD_UP
            }
            break;
        case 110:
            if (key == 20 || key == 22) { // DPAD_DOWN / DPAD_RIGHT
                key = 10; // KEYCODE_3
            }
            break;
        default:
            break;
        }
        return key;
    }

}
