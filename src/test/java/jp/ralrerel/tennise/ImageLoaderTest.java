/*
 * Checks ImageLoader on a hand-built two-pixel GIF. The pixel using the transparent palette entry
 * decodes as clear, while the other stays opaque, even when both entries hold the same white or
 * black. loadImage is compared against the resource files under src/main/res/drawable, checking
 * which file it picked and whether its frame is marked scaled.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    /** A 2x1 GIF: pixel 0 has palette entry 0, which is the transparent one, pixel 1 entry 1. */
    private static byte[] gif(int color0, int color1) {
        // The two palette colours are split into their red, green and blue bytes, and the rest of
        // the array is fixed.
        int[] bytes = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, 0x80, 0, 0,
                color0 >> 16 & 255, color0 >> 8 & 255, color0 & 255, color1 >> 16 & 255, color1 >> 8 & 255, color1 & 255,
                0x21, 0xF9, 4, 1, 0, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0,
                2, 2, 0x44, 0x0A, 0, 0x3B};
        // Each int is narrowed to a byte, so values above 127 fit into the array.
        byte[] gif = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            gif[i] = (byte) bytes[i];
        }
        return gif;
    }

    @Test
    public void transparentPaletteColourBecomesClear() {
        Bitmap bitmap = ImageLoader.decodeGif(gif(0xFF0000, 0x0000FF)).getFrame().bitmap;
        assertEquals(0, bitmap.getPixel(0, 0));
        // Pixel 1 must come out as opaque blue, the second palette colour.
        assertEquals(0xFF0000FF, bitmap.getPixel(1, 0));
    }

    @Test
    public void whiteOrBlackTransparentColourLeavesThatColourOpaqueElsewhere() {
        // Both entries get the same colour, so only the palette index can make pixel 0 clear; the
        // test tries this with both white and black.
        for (int color : new int[] {0xFFFFFF, 0x000000}) {
            Bitmap bitmap = ImageLoader.decodeGif(gif(color, color)).getFrame().bitmap;
            assertEquals(0, bitmap.getPixel(0, 0));
            assertEquals(0xFF000000 | color, bitmap.getPixel(1, 0));
        }
    }

    private static void assertLoaded(String name, String file, boolean scaled) throws Exception {
        // The expected file is read straight from the source tree, relative to the working
        // directory the tests run in.
        byte[] expected = Files.readAllBytes(Paths.get("src/main/res/drawable/" + file));
        FrameBitmap frame = ImageLoader.loadImage(name).getFrame();
        assertEquals(scaled, frame.scaled);
        // Matching widths show which file was decoded, since an _i2x file is wider than its plain
        // counterpart.
        assertEquals(BitmapFactory.decodeByteArray(expected, 0, expected.length).getWidth(), frame.bitmap.getWidth());
    }

    @Test
    public void loadImageTakesTheI2xResourceOrFallsBackToThePlainName() throws Exception {
        // Ball_1.gif and AndSplash.png have _i2x resources and load scaled, while Cort.gif and
        // AndBase.png fall back to their plain lowercase names, unscaled.
        assertLoaded("Ball_1.gif", "ball_1_i2x.gif", true);
        assertLoaded("Cort.gif", "cort.gif", false);
        assertLoaded("AndSplash.png", "andsplash_i2x.png", true);
        assertLoaded("AndBase.png", "andbase.png", false);
    }
}
