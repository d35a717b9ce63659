/*
 * Holds one FrameBitmap, created with the holder; setBitmap swaps its bitmap, and reset does
 * nothing.
 */
package jp.ralrerel.tennise;

import android.graphics.Bitmap;

class FrameHolder {
    public FrameBitmap frame = new FrameBitmap();

    public FrameBitmap getFrame() {
        return frame;
    }

    public void reset() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.frame.bitmap = bitmap;
    }
}
