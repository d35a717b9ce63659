/*
 * Wraps an ARGB_8888 bitmap that may be stored at twice its logical size. When scaled is true,
 * getWidth and getHeight halve the stored size so that callers work in logical pixels.
 */
package jp.ralrerel.tennise;

import android.graphics.Bitmap;

class FrameBitmap {
    public Bitmap bitmap;
    public boolean scaled = false;

    public static FrameBitmap create(int width, int height) {
        return createWithScale(width, height, false);
    }

    /**
     * For example, createWithScale(120, 80, true) allocates a 240×160 bitmap, and getWidth then
     * returns 120.
     */
    public static FrameBitmap createWithScale(int width, int height, boolean isScaled) {
        FrameBitmap frameBitmap = new FrameBitmap();
        int scaledWidth = width;
        int scaledHeight = height;
        if (isScaled) {
            scaledWidth *= 2;
            scaledHeight *= 2;
        }
        frameBitmap.bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        frameBitmap.scaled = isScaled;
        return frameBitmap;
    }

    public int getHeight() {
        // The division is integer division, so a stored height of 161 reports 80.
        return scaled ? this.bitmap.getHeight() / 2 : this.bitmap.getHeight();
    }

    public int getWidth() {
        return scaled ? this.bitmap.getWidth() / 2 : this.bitmap.getWidth();
    }

    public void recycle() {
        this.bitmap.recycle();
    }

    /** The name that the view's image release calls use. */
    public void dispose() {
        recycle();
    }
}
