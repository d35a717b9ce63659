/*
 * Checks that ResourceLoader.openStream resolves a game resource name to a file under src/main/res
 * by comparing every byte with that file read directly from disk.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {
    @Test
    public void namedGifAndSoundOpenAsTheirFiles() throws Exception {
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/drawable/cort.gif")),
                ResourceLoader.openStream("Cort.gif").readAllBytes());
        // A ".mld" name must open raw/hit.wav, just as "Cort.gif" must open the lower-case
        // drawable/cort.gif.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/hit.wav")),
                ResourceLoader.openStream("hit.mld").readAllBytes());
    }
}
