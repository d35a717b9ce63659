/*
 * Checks GameCanvas drawing by reading back pixels on, and just outside, each expected edge. One
 * test covers a filled rectangle and a region copied from a scaled image onto a 10x10 FrameBitmap.
 * The other covers a viewport that shifts and scales logical coordinates on a 20x20 buffer.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCanvasTest {
    @Test
    public void colourAndScaledImageRegionLandWhereAsked() {
        // Logical 4x2 image stored at 8x4: red left half, green right half
        FrameBitmap image = FrameBitmap.createWithScale(4, 2, true);
        image.bitmap.eraseColor(Color.RED);
        for (int x = 4; x < 8; x++) {
            for (int y = 0; y < 4; y++) {
                image.bitmap.setPixel(x, y, Color.GREEN);
            }
        }
        FrameBitmap target = FrameBitmap.create(10, 10);
        GameCanvas canvas = new GameCanvas(target);
        canvas.setColor(Color.BLUE);
        // Fills x 1 to 2 and y 1 to 3, so (3, 1) and (2, 4) must stay 0, the untouched transparent
        // colour.
        canvas.fillRect(1, 1, 2, 3);
        // The asserts expect the green half to land at x 5 to 6 and y 6 to 7, with (7, 7) and (6,
        // 8) empty: stored pixels are drawn back at logical size.
        canvas.drawRegion(image, 5, 6, 2, 0, 2, 2);

        assertEquals(Color.BLUE, target.bitmap.getPixel(1, 1));
        assertEquals(Color.BLUE, target.bitmap.getPixel(2, 3));
        assertEquals(0, target.bitmap.getPixel(3, 1));
        assertEquals(0, target.bitmap.getPixel(2, 4));
        assertEquals(Color.GREEN, target.bitmap.getPixel(5, 6));
        assertEquals(Color.GREEN, target.bitmap.getPixel(6, 7));
        assertEquals(0, target.bitmap.getPixel(7, 7));
        assertEquals(0, target.bitmap.getPixel(6, 8));
    }

    @Test
    public void viewportShiftsAndScalesLogicalPixels() {
        FrameBitmap buffer = FrameBitmap.create(20, 20);
        GameCanvas canvas = new GameCanvas(buffer, null);
        canvas.setViewport(3, 4, 2, 1, 2f);
        canvas.setColor(Color.BLUE);
        canvas.fillRect(0, 0, 1, 1);

        // logical (0, 0) is buffer (3 + 2 * 2, 4 + 1 * 2), two pixels wide and high
        assertEquals(Color.BLUE, buffer.bitmap.getPixel(7, 6));
        assertEquals(Color.BLUE, buffer.bitmap.getPixel(8, 7));
        // (9, 7) and (6, 6) sit just right and just left of the 2x2 block, so the fill covers
        // nothing more.
        assertEquals(0, buffer.bitmap.getPixel(9, 7));
        assertEquals(0, buffer.bitmap.getPixel(6, 6));
    }
}
