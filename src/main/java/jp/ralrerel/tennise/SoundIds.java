/*
 * Holds the integer ids that ImageIdLookup returns for the four .mld sound file names.
 */
package jp.ralrerel.tennise;

public abstract class SoundIds {
    public static int hitSound = 2131492869;
    public static int openingSound = 2131492870;
    public static int t2HitSound = 2131492871;
    public static int t2OpeningSound = 2131492872;
}
