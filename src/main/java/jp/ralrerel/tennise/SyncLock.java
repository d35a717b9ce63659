package jp.ralrerel.tennise;

/**
 * The one lock that the game thread and the input thread hold while they draw buttons or change
 * what the touch handlers read.
 */
abstract class SyncLock {
    public static final Object lock = new Object();
}
