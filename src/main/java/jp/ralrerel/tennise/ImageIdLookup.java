/*
 * Maps GIF image names and .mld sound names to ids from DrawableIds and SoundIds, and returns -1
 * for any name it does not list. It serves as the fallback of ButtonIdLookup, so that -1 reaches
 * ImageLoader.loadImage, which reads it as no scaled variant and retries with the plain name.
 */
package jp.ralrerel.tennise;

abstract class ImageIdLookup {
    /**
     * Matching is exact and case-sensitive, the first equal literal wins, and resName must not be
     * null; "Cort.gif" gives courtImage, whereas "cort.gif" returns -1.
     */
    public static int lookupImageId(String resName) {
        if (resName.equals("Title.gif")) {
            return DrawableIds.titleImage;
        }
        if (resName.equals("Ball_1.gif")) {
            return DrawableIds.ball1Image;
        }
        if (resName.equals("Ball_2.gif")) {
            return DrawableIds.ball2Image;
        }
        if (resName.equals("Cort.gif")) {
            return DrawableIds.courtImage;
        }
        if (resName.equals("CortNet.gif")) {
            return DrawableIds.courtNetImage;
        }
        if (resName.equals("Enemys.gif")) {
            return DrawableIds.enemiesImage;
        }
        // Sound names return SoundIds values from this same method, so a caller cannot tell an
        // image id from a sound id by the return value alone; "hit.mld" gives hitSound.
        if (resName.equals("hit.mld")) {
            return SoundIds.hitSound;
        }
        if (resName.equals("Logo.gif")) {
            return DrawableIds.logoImage;
        }
        if (resName.equals("MyPic.gif")) {
            return DrawableIds.myPicImage;
        }
        if (resName.equals("opening.mld")) {
            return SoundIds.openingSound;
        }
        if (resName.equals("Serifu.gif")) {
            return DrawableIds.serifuImage;
        }
        if (resName.equals("ServeJibun.gif")) {
            return DrawableIds.serveSelfImage;
        }
        if (resName.equals("ServeTeki.gif")) {
            return DrawableIds.serveEnemyImage;
        }
        if (resName.equals("Shadow.gif")) {
            return DrawableIds.shadowImage;
        }
        if (resName.equals("T2Ball_1.gif")) {
            return DrawableIds.t2Ball1Image;
        }
        if (resName.equals("T2Ball_2.gif")) {
            return DrawableIds.t2Ball2Image;
        }
        if (resName.equals("T2Cort.gif")) {
            return DrawableIds.t2CourtImage;
        }
        if (resName.equals("T2CortNet.gif")) {
            return DrawableIds.t2CourtNetImage;
        }
        if (resName.equals("T2Enemys.gif")) {
            return DrawableIds.t2EnemiesImage;
        }
        if (resName.equals("T2Hit.mld")) {
            return SoundIds.t2HitSound;
        }
        if (resName.equals("T2Logo.gif")) {
            return DrawableIds.t2LogoImage;
        }
        if (resName.equals("T2MyPic.gif")) {
            return DrawableIds.t2MyPicImage;
        }
        if (resName.equals("T2Number.gif")) {
            return DrawableIds.t2NumberImage;
        }
        if (resName.equals("T2Number2.gif")) {
            return DrawableIds.t2Number2Image;
        }
        if (resName.equals("T2Opening.mld")) {
            return SoundIds.t2OpeningSound;
        }
        if (resName.equals("T2Serifu.gif")) {
            return DrawableIds.t2SerifuImage;
        }
        if (resName.equals("T2Shadow.gif")) {
            return DrawableIds.t2ShadowImage;
        }
        if (resName.equals("T2Title.gif")) {
            return DrawableIds.t2TitleImage;
        }
        if (resName.equals("T2ServeTeki.gif")) {
            return DrawableIds.t2ServeEnemyImage;
        }
        if (resName.equals("T2ServeJibun.gif")) {
            return DrawableIds.t2ServeSelfImage;
        }
        // The "-i2x" names select the double-size ball ids, and loadImage reaches them by
        // rewriting "Ball_1.gif" to "Ball_1-i2x.gif" before it marks the frame scaled.
        if (resName.equals("Ball_1-i2x.gif")) {
            return DrawableIds.ball1ScaledImage;
        }
        if (resName.equals("Ball_2-i2x.gif")) {
            return DrawableIds.ball2ScaledImage;
        }
        if (resName.equals("ServeJibun.gif")) {
            return DrawableIds.serveSelfImage;
        }
        if (resName.equals("ServeTeki.gif")) {
            return DrawableIds.serveEnemyImage;
        }
        if (resName.equals("T2Ball_1-i2x.gif")) {
            return DrawableIds.t2Ball1ScaledImage;
        }
        if (resName.equals("T2Ball_2-i2x.gif")) {
            return DrawableIds.t2Ball2ScaledImage;
        }
        // Reached for any unlisted name, including the "-i2x" form of a name that has no scaled
        // entry, such as "Cort-i2x.gif".
        return -1;
    }
}
