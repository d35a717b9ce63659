/*
 * Maps asset file names to the integer ids held in DrawableIds. Button names and three "-i2x"
 * image names are checked here, and every other name goes to ImageIdLookup. ImageLoader calls it
 * for both the scaled and the plain form of a name, and a -1 from the fallback marks a name that
 * neither table knows.
 */
package jp.ralrerel.tennise;

abstract class ButtonIdLookup {
    /**
     * Compares resName against each literal in turn with exact, case-sensitive equals and returns
     * on the first match, so resName must not be null; for example "AndUp.png" gives upButton,
     * while "andup.png" falls through to ImageIdLookup.
     */
    public static int lookupButtonId(String resName) {
        if (resName.equals("AndBase.png")) {
            return DrawableIds.baseButton;
        }
        if (resName.equals("AndYBase1.png")) {
            return DrawableIds.yBase1Button;
        }
        if (resName.equals("AndYBase2.png")) {
            return DrawableIds.yBase2Button;
        }
        if (resName.equals("AndUp.png")) {
            return DrawableIds.upButton;
        }
        if (resName.equals("AndDown.png")) {
            return DrawableIds.downButton;
        }
        if (resName.equals("AndLeft.png")) {
            return DrawableIds.leftButton;
        }
        if (resName.equals("AndRight.png")) {
            return DrawableIds.rightButton;
        }
        if (resName.equals("AndYUp.png")) {
            return DrawableIds.yUpButton;
        }
        if (resName.equals("AndYDown.png")) {
            return DrawableIds.yDownButton;
        }
        if (resName.equals("AndYLeft.png")) {
            return DrawableIds.yLeftButton;
        }
        if (resName.equals("AndYRight.png")) {
            return DrawableIds.yRightButton;
        }
        if (resName.equals("AndLabel2.png")) {
            return DrawableIds.label2Button;
        }
        if (resName.equals("AndLabel3.png")) {
            return DrawableIds.label3Button;
        }
        if (resName.equals("AndLabel4.png")) {
            return DrawableIds.label4Button;
        }
        if (resName.equals("AndEnter.png")) {
            return DrawableIds.enterButton;
        }
        if (resName.equals("AndYLabel2.png")) {
            return DrawableIds.yLabel2Button;
        }
        if (resName.equals("AndYEnter.png")) {
            return DrawableIds.yEnterButton;
        }
        if (resName.equals("AndYMini.png")) {
            return DrawableIds.yMiniButton;
        }
        if (resName.equals("AndType21.png")) {
            return DrawableIds.type21Button;
        }
        if (resName.equals("AndType22.png")) {
            return DrawableIds.type22Button;
        }
        if (resName.equals("AndType23.png")) {
            return DrawableIds.type23Button;
        }
        // Only these three names carry the "-i2x" suffix here, so
        // ImageLoader.loadImage("AndPlane.png") finds planeImage through its scaled lookup and
        // marks the frame scaled, while lookupButtonId("AndPlane.png") itself returns -1.
        if (resName.equals("AndMGames-i2x.png")) {
            return DrawableIds.mGamesImage;
        }
        if (resName.equals("AndPlane-i2x.png")) {
            return DrawableIds.planeImage;
        }
        if (resName.equals("AndSplash-i2x.png")) {
            return DrawableIds.splashImage;
        }
        return ImageIdLookup.lookupImageId(resName);
    }
}
