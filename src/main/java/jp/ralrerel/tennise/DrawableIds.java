/*
 * Holds the integer resource ids that the lookup classes return and that ImageLoader passes to
 * BitmapFactory.decodeResource. The fields are public, static and not final, so any code can
 * reassign them, and each lookup reads the current value at call time.
 */
package jp.ralrerel.tennise;

public abstract class DrawableIds {
    /**
     * Each ball image has a paired Scaled id, and ImageIdLookup returns the Scaled one only for
     * the "-i2x" file name; for example "Ball_1-i2x.gif" gives ball1ScaledImage and "Ball_1.gif"
     * gives ball1Image.
     */
    public static int ball1Image = 2131165211;
    public static int ball1ScaledImage = 2131165212;
    public static int ball2Image = 2131165213;
    public static int ball2ScaledImage = 2131165214;
    /**
     * The Button ids, together with mGamesImage, planeImage and splashImage, are returned only by
     * ButtonIdLookup, and the rest come from ImageIdLookup.
     */
    public static int baseButton = 2131165187;
    public static int courtImage = 2131165234;
    public static int courtNetImage = 2131165235;
    public static int downButton = 2131165188;
    public static int enemiesImage = 2131165236;
    public static int enterButton = 2131165189;
    public static int label2Button = 2131165190;
    public static int label3Button = 2131165191;
    public static int label4Button = 2131165192;
    public static int leftButton = 2131165193;
    public static int logoImage = 2131165240;
    public static int mGamesImage = 2131165194;
    public static int myPicImage = 2131165241;
    public static int planeImage = 2131165195;
    public static int rightButton = 2131165196;
    public static int serifuImage = 2131165256;
    public static int serveEnemyImage = 2131165258;
    public static int serveSelfImage = 2131165257;
    public static int shadowImage = 2131165259;
    public static int splashImage = 2131165197;
    /**
     * The T2-prefixed ids are selected only by file names that start with "T2", such as
     * "T2Cort.gif" for t2CourtImage; t2NumberImage and t2Number2Image have no unprefixed
     * counterpart.
     */
    public static int t2Ball1Image = 2131165260;
    public static int t2Ball1ScaledImage = 2131165261;
    public static int t2Ball2Image = 2131165262;
    public static int t2Ball2ScaledImage = 2131165263;
    public static int t2CourtImage = 2131165264;
    public static int t2CourtNetImage = 2131165265;
    public static int t2EnemiesImage = 2131165266;
    public static int t2LogoImage = 2131165267;
    public static int t2MyPicImage = 2131165268;
    public static int t2Number2Image = 2131165270;
    public static int t2NumberImage = 2131165269;
    public static int t2SerifuImage = 2131165271;
    public static int t2ServeEnemyImage = 2131165273;
    public static int t2ServeSelfImage = 2131165272;
    public static int t2ShadowImage = 2131165274;
    public static int t2TitleImage = 2131165275;
    public static int titleImage = 2131165276;
    public static int type21Button = 2131165198;
    public static int type22Button = 2131165199;
    public static int type23Button = 2131165200;
    public static int upButton = 2131165201;
    public static int yBase1Button = 2131165202;
    public static int yBase2Button = 2131165203;
    public static int yDownButton = 2131165204;
    public static int yEnterButton = 2131165205;
    public static int yLabel2Button = 2131165206;
    public static int yLeftButton = 2131165207;
    public static int yMiniButton = 2131165208;
    public static int yRightButton = 2131165209;
    public static int yUpButton = 2131165210;
}
