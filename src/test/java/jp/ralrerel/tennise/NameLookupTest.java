/*
 * Checks that ButtonIdLookup and ImageIdLookup turn asset file names into drawable and sound ids,
 * matching the exact spelling and case, and give -1 for any name they do not hold.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameLookupTest {
    @Test
    public void scaledNameMatchesOnlyItsOwnEntry() {
        assertEquals(DrawableIds.ball1ScaledImage, ButtonIdLookup.lookupButtonId("Ball_1-i2x.gif"));
        assertEquals(DrawableIds.ball1Image, ButtonIdLookup.lookupButtonId("Ball_1.gif"));
        assertEquals(DrawableIds.splashImage, ButtonIdLookup.lookupButtonId("AndSplash-i2x.png"));
        // The scaled name AndSplash-i2x.png maps to splashImage, but AndSplash.png without the
        // suffix gives -1; a scaled name and its plain name are separate entries.
        assertEquals(-1, ButtonIdLookup.lookupButtonId("AndSplash.png"));
    }

    @Test
    public void buttonNamesFallThroughToImageNamesAndSounds() {
        // lookupButtonId also answers image names such as T2Cort.gif, and lookupImageId answers
        // sound names such as hit.mld.
        assertEquals(DrawableIds.baseButton, ButtonIdLookup.lookupButtonId("AndBase.png"));
        assertEquals(DrawableIds.t2CourtImage, ButtonIdLookup.lookupButtonId("T2Cort.gif"));
        assertEquals(SoundIds.hitSound, ImageIdLookup.lookupImageId("hit.mld"));
    }

    @Test
    public void unknownAndWrongCaseNamesGiveMinusOne() {
        assertEquals(-1, ButtonIdLookup.lookupButtonId("Title-i2x.gif"));
        assertEquals(-1, ImageIdLookup.lookupImageId("ball_1.gif"));
        // AndBase.png matches, but AndBase-i2x.png does not.
        assertEquals(-1, ButtonIdLookup.lookupButtonId("AndBase-i2x.png"));
    }
}
