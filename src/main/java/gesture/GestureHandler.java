package gesture;

import android.view.MotionEvent;

/**
 * Turns the touches of one gesture into a code: a swipe is its pointer count times 10 plus its
 * direction (1 up, 2 down, 3 left, 4 right), a press held in place is LONG_PRESS, else NONE.
 */
public class GestureHandler {

    public static final int NONE = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    /**
     * Swipe codes end in 1 to 4, so 107 can never come out of the swipe formula.
     */
    public static final int LONG_PRESS = 107;
    static final float MIN_SWIPE = 100f;
    static final long LONG_PRESS_MS = 600;

    private int pointerCount;
    private float downX;
    private float downY;

    /** Records where the gesture starts and how many pointers it has used. */
    public void track(MotionEvent event) {
        // The start point is taken only from the first event after a reset; later events only
        // raise the pointer count.
        if (pointerCount == 0) {
            downX = event.getX(0);
            downY = event.getY(0);
        }
        // A maximum, so lifting a finger mid-gesture does not lower the count.
        pointerCount = Math.max(pointerCount, event.getPointerCount());
    }

    public GestureEvent detect(MotionEvent event) {
        // Nothing tracked since the last reset.
        if (pointerCount == 0) {
            return new GestureEvent(NONE);
        }
        float dx = event.getX(0) - downX;
        float dy = event.getY(0) - downY;
        // Under 100 px on both axes is no swipe; it is a long press if at least 600 ms passed
        // since the down event.
        if (Math.abs(dx) < MIN_SWIPE && Math.abs(dy) < MIN_SWIPE) {
            boolean held = event.getEventTime() - event.getDownTime() >= LONG_PRESS_MS;
            return new GestureEvent(held ? LONG_PRESS : NONE);
        }
        // The larger offset wins and a tie counts as vertical. Two pointers moving 150 px left
        // give 2 * 10 + 3 = 23.
        int direction = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? UP : DOWN);
        return new GestureEvent(pointerCount * 10 + direction);
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public void reset() {
        // Only the count is cleared; the next track call takes a new start point.
        pointerCount = 0;
    }

    public static class GestureEvent {
        private final int type;

        public GestureEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
