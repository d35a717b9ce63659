/*
 * Turns an asset file name into a FrameHolder, preferring a "-i2x" double-size resource and
 * recording whether the result is scaled. Non-title GIFs are read as raw bytes and decoded by
 * decodeGif, which clears the pixels of the transparent palette color. Other names, and GIFs whose
 * read or decode throws, come from decodeResource instead. The static loadingScaled flag carries
 * the scale choice into decodeGif.
 */
package jp.ralrerel.tennise;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

abstract class ImageLoader {
    public static boolean loadingScaled = false;

    /**
     * Copies src as a mutable ARGB_8888 bitmap and sets every pixel exactly equal to color, alpha
     * included, to 0, which is fully transparent.
     */
    private static Bitmap makeColorTransparent(Bitmap src, int color) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        result.setHasAlpha(true);
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == color) {
                pixels[i] = 0;
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static FrameHolder loadImage(String filename) {
        FrameHolder holder = new FrameHolder();
        // Prefer the double-resolution "-i2x" variant when one exists
        String scaledFilename = filename.replaceAll("\\.", "-i2x\\.");
        // Every dot is replaced, so "Title.gif" becomes "Title-i2x.gif"; only that exact name
        // skips the GIF byte path, and "T2Title.gif" does not.
        boolean isTitle = scaledFilename.equals("Title-i2x.gif");
        int resourceId = ButtonIdLookup.lookupButtonId(scaledFilename);
        boolean isScaled = true;
        // A -1 here means there is no "-i2x" entry, as with "Cort-i2x.gif", so the plain name is
        // looked up and the frame stays unscaled.
        if (resourceId == -1) {
            resourceId = ButtonIdLookup.lookupButtonId(filename);
            isScaled = false;
        }
        if (filename.indexOf(".gif") >= 0 && !isTitle) {
            try {
                InputStream is = ResourceLoader.openStream(filename);
                byte[] buff = new byte[524288];
                is.read(buff);
                is.close();
                loadingScaled = isScaled;
                return decodeGif(buff);
            } catch (Exception exception) {
            }
        }
        holder.setBitmap(BitmapFactory.decodeResource(GameApp.context.getResources(), resourceId));
        holder.frame.scaled = isScaled;
        return holder;
    }

    public static FrameHolder decodeGif(byte[] buff) {
        FrameHolder holder = new FrameHolder();
        // Copies the bytes as unsigned values from 0 to 255, so byte -1 becomes 255, for the
        // header arithmetic below.
        int[] ubuff = new int[buff.length];
        for (int i = 0; i < buff.length; i++) {
            ubuff[i] = buff[i];
            if (ubuff[i] < 0) {
                ubuff[i] += 256;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
        // Size of the global color table from the logical screen descriptor
        int colorSize = ubuff[10] & 7;
        // Byte 10 is the logical screen descriptor's packed field, and the table holds 2^(n+1)
        // three-byte entries; a low value of 7 gives 256 colors and offset 768, which makes byte
        // offset+13 the first byte after the table.
        int colorCount = 2;
        for (int i = 0; i < colorSize; i++) {
            colorCount *= 2;
        }
        int offset = colorCount * 3;
        // Graphic control extension with the transparency flag set
        if (ubuff[offset + 13] == 33 && ubuff[offset + 14] == 249 && (ubuff[offset + 16] & 1) != 0) {
            // The transparent color index sits six bytes after the extension introducer, and its
            // RGB triple starts at index*3+13; index 5, for example, reads bytes 28 to 30.
            int index = offset + 19;
            int color = (ubuff[(ubuff[index] * 3) + 13] << 16) | (ubuff[(ubuff[index] * 3) + 14] << 8) | ubuff[(ubuff[index] * 3) + 15];
            if (color == 0xFFFFFF || color == 0) {
                // Replace a white or black transparent color with a unique one so opaque pixels survive
                buff[(ubuff[index] * 3) + 13] = 1;
                buff[(ubuff[index] * 3) + 14] = (byte) 254;
                buff[(ubuff[index] * 3) + 15] = 2;
                bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
                color = 0x01FE02;
            }
            // Full alpha, so the value matches opaque pixels returned by getPixels.
            bitmap = makeColorTransparent(bitmap, color | 0xFF000000);
        }
        holder.setBitmap(bitmap);
        holder.frame.scaled = loadingScaled;
        return holder;
    }

    /**
     * Returns only the id without decoding anything, and the id is -1 for an unknown name.
     */
    public static IdHolder loadIdHolder(String filename) {
        int resourceId = ButtonIdLookup.lookupButtonId(filename);
        IdHolder holder = new IdHolder();
        holder.setId(resourceId);
        return holder;
    }
}
