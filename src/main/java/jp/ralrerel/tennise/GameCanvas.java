package jp.ralrerel.tennise;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Draws into a FrameBitmap in the phone-game style: one current colour and font, strings placed by
 * their baseline, outlines that cover width + 1 by height + 1 pixels, arc angles counter-clockwise
 * from three o'clock. An image stored at double size (FrameBitmap.scaled) is drawn at its logical
 * size. The on-screen canvas maps the game's logical pixels into its surface-sized buffer through
 * setViewport and puts the buffer on its SurfaceHolder when a frame ends or flush is called. A frame
 * draws only on the game's 240x240 screen; outside frames (the control panels) nothing is clipped.
 */
class GameCanvas {
    private final FrameBitmap buffer;
    private final SurfaceHolder holder;
    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint();
    private volatile boolean inFrame;

    /** Draws off screen, one logical pixel to one pixel of the bitmap. */
    public GameCanvas(FrameBitmap buffer) {
        this(buffer, null);
    }

    public GameCanvas(FrameBitmap buffer, SurfaceHolder holder) {
        this.buffer = buffer;
        this.holder = holder;
        canvas = new Canvas(buffer.bitmap);
        paint.setStrokeWidth(1);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    /**
     * Logical (x, y) lands on buffer pixel (origX + (screenX + x) * scale, origY + (screenY + y) *
     * scale). The clip is dropped.
     */
    public void setViewport(int origX, int origY, int screenX, int screenY, float scale) {
        canvas.restoreToCount(1);
        canvas.setMatrix(null);
        canvas.translate(origX, origY);
        canvas.scale(scale, scale);
        canvas.translate(screenX, screenY);
    }

    public void beginFrame() {
        inFrame = true;
        setClip(0, 0, 240, 240);
    }

    public void endFrame() {
        inFrame = false;
        canvas.restoreToCount(1);
        flush();
    }

    /** True between beginFrame and endFrame. */
    public boolean isCanvasLocked() {
        return inFrame;
    }

    public boolean isSurfaceReady() {
        Surface surface = holder == null ? null : holder.getSurface();
        return surface != null && surface.isValid();
    }

    /** Puts the buffer on the surface now, when there is a surface that gives a canvas. */
    public void flush() {
        Canvas screen = holder == null ? null : holder.lockCanvas();
        if (screen != null) {
            screen.drawBitmap(buffer.bitmap, 0, 0, null);
            holder.unlockCanvasAndPost(screen);
        }
    }

    /** Fills the whole buffer with black, outside the viewport and the clip too. */
    public void clear() {
        buffer.bitmap.eraseColor(Color.BLACK);
    }

    /** Replaces the clip, in logical pixels. */
    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(1);
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setFontSize(int size) {
        paint.setTextSize(size);
    }

    public int getFontSize() {
        return (int) paint.getTextSize();
    }

    public int getFontHeight() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.descent - metrics.ascent;
    }

    public int getFontDescent() {
        return paint.getFontMetricsInt().descent;
    }

    public int stringWidth(String text) {
        return (int) paint.measureText(text);
    }

    public void drawString(String text, int x, int y) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, x, y, paint);
    }

    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public void drawRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, paint);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        paint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
        canvas.drawArc(oval, -startAngle, -arcAngle, false, paint);
    }

    public void drawImage(FrameBitmap image, int x, int y) {
        drawRegion(image, x, y, 0, 0, image.getWidth(), image.getHeight());
    }

    /** Draws the width x height part of image at (srcX, srcY) with its top left at (x, y). */
    public void drawRegion(FrameBitmap image, int x, int y, int srcX, int srcY, int width, int height) {
        drawRegionAlpha(image, x, y, srcX, srcY, width, height, 100);
    }

    /** alpha is a percentage: 100 draws the image as it is. */
    public void drawRegionAlpha(FrameBitmap image, int x, int y, int srcX, int srcY, int width, int height, int alpha) {
        int k = image.scaled ? 2 : 1;
        imagePaint.setAlpha(alpha * 255 / 100);
        canvas.drawBitmap(image.bitmap, new Rect(srcX * k, srcY * k, (srcX + width) * k, (srcY + height) * k),
                new Rect(x, y, x + width, y + height), imagePaint);
    }
}
