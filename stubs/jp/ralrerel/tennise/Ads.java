package jp.ralrerel.tennise;

/**
 * Stand-in for the ad network, which cannot be had here: it has no banner to show and no reward
 * video to deliver, so every request fails and the game's own failure paths run.
 */
final class Ads {
    private Ads() {
    }

    /** Asks for a reward video; there is none. */
    static boolean loadRewardVideo() {
        return false;
    }

    /** Asks for the banner to be shown or taken down; none is ever shown. */
    static boolean showBanner(boolean visible) {
        return false;
    }
}
