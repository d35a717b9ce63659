package jp.ralrerel.tennise;

import android.view.MotionEvent;

/**
 * Tracks up to four pointers by id in fixed slots, where -1 marks a free slot.
 */
class TouchTracker {
    private int action;
    private int actionIndex;
    private MotionEvent event;
    private int[] pointerIds = new int[4];
    private int pointerCount;
    private int pointerId;

    public TouchTracker() {
        for (int i = 0; i < 4; i++) {
            this.pointerIds[i] = -1;
        }
    }

    /**
     * Maps a slot to the pointer's index in the current event, falling back to 0 when the id is
     * absent.
     */
    private int findPointerIndex(int slot) {
        for (int i = 0; i < this.pointerCount; i++) {
            if (this.event.getPointerId(i) == this.pointerIds[slot]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * x and y must hold at least getPointerCount() entries, one a slot. After an up, the lifted
     * pointer's slot is freed, and every slot is freed when the last pointer lifts or the gesture
     * is cancelled.
     */
    public void fillCoordinates(float[] x, float[] y) {
        for (int i = 0; i < getPointerCount(); i++) {
            x[i] = this.event.getX(findPointerIndex(i));
            y[i] = this.event.getY(findPointerIndex(i));
        }
        if (this.action != MotionEvent.ACTION_UP && this.action != MotionEvent.ACTION_CANCEL) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            if (this.pointerIds[i] == this.pointerId) {
                this.pointerIds[i] = -1;
                break;
            }
        }
        if (this.pointerCount == 1 || this.action == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < 4; i++) {
                this.pointerIds[i] = -1;
            }
        }
    }

    /** The slots to read: the pointers down, or up to the highest taken slot when a lower one is free. */
    public int getPointerCount() {
        int count = this.pointerCount;
        for (int i = count; i < 4; i++) {
            if (this.pointerIds[i] != -1) {
                count = i + 1;
            }
        }
        return count;
    }

    public int getSlotIndex() {
        for (int i = 0; i < 4; i++) {
            if (this.pointerId == this.pointerIds[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns 3 (cancel) for more than four pointers without updating state. A down that arrives
     * while all slots are taken is not recorded.
     */
    public int processEvent(MotionEvent motionEvent) {
        this.event = motionEvent;
        this.actionIndex = this.event.getActionIndex();
        this.action = this.event.getActionMasked();
        // Pointer down/up are treated like the primary down/up
        if (this.action == MotionEvent.ACTION_POINTER_DOWN) {
            this.action = MotionEvent.ACTION_DOWN;
        }
        if (this.action == MotionEvent.ACTION_POINTER_UP) {
            this.action = MotionEvent.ACTION_UP;
        }
        if (this.event.getPointerCount() > 4) {
            return MotionEvent.ACTION_CANCEL;
        }
        this.pointerCount = this.event.getPointerCount();
        this.pointerId = this.event.getPointerId(this.actionIndex);
        if (this.action == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < 4; i++) {
                if (this.pointerIds[i] == -1) {
                    this.pointerIds[i] = this.pointerId;
                    return this.action;
                }
            }
        }
        return this.action;
    }
}
