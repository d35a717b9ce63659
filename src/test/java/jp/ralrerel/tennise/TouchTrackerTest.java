/*
 * Feeds MotionEvents built in place to TouchTracker and checks what processEvent returns,
 * getSlotIndex, getPointerCount and the slot-indexed arrays that fillCoordinates fills. Going by
 * the assertions, processEvent returns 0 for a down, 1 for an up and 3 for more than four
 * pointers. A new pointer id takes the lowest free slot, keeps it while it moves, and frees it
 * when lifted. Each up here is followed by fillCoordinates before the next event.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTrackerTest {
    /**
     * Builds an event with one pointer per id, at the given index. Each y is its x plus 1, so x
     * and y can be told apart, for example x 50 gives y 51.
     */
    private static MotionEvent event(int action, int[] ids, float[] xs) {
        PointerProperties[] props = new PointerProperties[ids.length];
        PointerCoords[] coords = new PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new PointerProperties();
            props[i].id = ids[i];
            coords[i] = new PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = xs[i] + 1;
        }
        // Uses the 14-argument obtain: zero down and event times, no meta or button state,
        // precision 1, and zero device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void slotsFollowPointersThroughDownsAndUps() {
        TouchTracker tracker = new TouchTracker();
        float[] x = new float[4];
        float[] y = new float[4];

        // The first finger, id 7, is a down (0) and takes slot 0.
        assertEquals(0, tracker.processEvent(event(MotionEvent.ACTION_DOWN, new int[] {7}, new float[] {10})));
        assertEquals(0, tracker.getSlotIndex());

        // Second finger down at index 1: reported as a down, in the next free slot
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        assertEquals(0, tracker.processEvent(event(secondDown, new int[] {7, 9}, new float[] {10, 50})));
        assertEquals(1, tracker.getSlotIndex());
        assertEquals(2, tracker.getPointerCount());
        tracker.fillCoordinates(x, y);
        assertEquals(10f, x[0], 0f);
        assertEquals(50f, x[1], 0f);
        assertEquals(51f, y[1], 0f);

        // First finger up: an up, and its slot is freed while the second keeps slot 1
        int firstUp = MotionEvent.ACTION_POINTER_UP;
        // ACTION_POINTER_UP with no index bits lifts pointer index 0 (id 7). It returns 1 and
        // reports slot 0, the lifted finger's slot.
        assertEquals(1, tracker.processEvent(event(firstUp, new int[] {7, 9}, new float[] {12, 52})));
        assertEquals(0, tracker.getSlotIndex());
        tracker.fillCoordinates(x, y);

        // A new finger takes the freed slot 0
        assertEquals(0, tracker.processEvent(event(secondDown, new int[] {9, 4}, new float[] {52, 80})));
        // Id 4 comes in at pointer index 1 but takes the freed slot 0, so slots follow ids and not
        // event indices.
        assertEquals(0, tracker.getSlotIndex());

        // Last finger up frees every slot, so the next down starts in slot 0 again
        tracker.processEvent(event(MotionEvent.ACTION_UP, new int[] {9}, new float[] {52}));
        tracker.fillCoordinates(x, y);
        // After the last ACTION_UP no slot is held, so id 9 now lands in slot 0 rather than its
        // old slot 1.
        tracker.processEvent(event(MotionEvent.ACTION_DOWN, new int[] {9}, new float[] {5}));
        assertEquals(0, tracker.getSlotIndex());
    }

    @Test
    public void aFingerInAHigherSlotIsReadAndFreedAfterALowerOneLifts() {
        TouchTracker tracker = new TouchTracker();
        float[] x = new float[4];
        float[] y = new float[4];
        tracker.processEvent(event(MotionEvent.ACTION_DOWN, new int[] {7}, new float[] {10}));
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        tracker.processEvent(event(secondDown, new int[] {7, 8}, new float[] {10, 20}));
        int thirdDown = MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        tracker.processEvent(event(thirdDown, new int[] {7, 8, 9}, new float[] {10, 20, 30}));
        // Three fingers fill slots 0, 1 and 2 in the order they went down.
        assertEquals(2, tracker.getSlotIndex());
        // Lifts pointer index 0 (id 7), freeing slot 0 while ids 8 and 9 keep slots 1 and 2.
        tracker.processEvent(event(MotionEvent.ACTION_POINTER_UP, new int[] {7, 8, 9}, new float[] {10, 20, 30}));
        tracker.fillCoordinates(x, y);

        // slots 1 and 2 are held with slot 0 free: the finger in slot 2 moves and is read there
        tracker.processEvent(event(MotionEvent.ACTION_MOVE, new int[] {8, 9}, new float[] {22, 33}));
        tracker.fillCoordinates(x, y);
        // Event index 0 (id 8) is read into slot 1, and index 1 (id 9) into slot 2.
        assertEquals(22f, x[1], 0f);
        assertEquals(33f, x[2], 0f);

        // the finger in slot 2 lifts with its coordinates, and its slot is free for the next finger
        int lastIndexUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Pointer index 1 here is id 9, so the up is reported for slot 2, not slot 1.
        tracker.processEvent(event(lastIndexUp, new int[] {8, 9}, new float[] {22, 35}));
        assertEquals(2, tracker.getSlotIndex());
        tracker.fillCoordinates(x, y);
        // The lifted finger's last x (35) is still written to its slot by the fillCoordinates
        // right after the up.
        assertEquals(35f, x[2], 0f);
        tracker.processEvent(event(secondDown, new int[] {8, 5}, new float[] {22, 40}));
        // With slots 0 and 2 free, the new id 5 takes the lower one, 0.
        assertEquals(0, tracker.getSlotIndex());
        tracker.fillCoordinates(x, y);
        int thirdAgain = MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        tracker.processEvent(event(thirdAgain, new int[] {8, 5, 6}, new float[] {22, 40, 50}));
        // Id 6 then gets slot 2, which shows that the earlier up freed it.
        assertEquals(2, tracker.getSlotIndex());
    }

    @Test
    public void moreThanFourPointersIsACancel() {
        TouchTracker tracker = new TouchTracker();
        // Five pointers exceed the four slots (the arrays here are sized 4), and processEvent
        // returns 3 even for a move.
        assertEquals(3, tracker.processEvent(event(MotionEvent.ACTION_MOVE, new int[] {0, 1, 2, 3, 4}, new float[] {1, 2, 3, 4, 5})));
    }
}
