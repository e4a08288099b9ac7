/*
 * Passes every touch on a view to a GestureDetector. Its listener turns scrolls into
 * verticalUpdate calls, flings past both thresholds into one of four swipe calls, and single taps
 * into performClick. onTouch records the view so the tap handler can click it, and returns true so
 * the view consumes the whole gesture.
 */
package br.garleno.dist.bonafont.hod.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on a view into drags (verticalUpdate) and flings (onSwipe*). A single tap
 * is handed back to the view as a click.
 */
public class OnSwipeTouchHandler implements View.OnTouchListener {

    /**
     * Minimum travel in pixels along the fling's main axis.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Minimum speed in pixels per second along the same axis, as GestureDetector reports
     * velocities.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;
    private final OnSwipeListener listener;
    private View view;

    public OnSwipeTouchHandler(Context context, OnSwipeListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view = v;
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the move and up events of the gesture coming to this handler.
        return true;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets GestureDetector report the scroll, fling and
            // tap that follow.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return view.performClick();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous minus the current position, so it is negative while the
            // finger moves down.
            listener.verticalUpdate(distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The axis with the larger travel decides the direction, and a tie goes to the
            // vertical branch. Example: 150 px right and 40 px down at 300 px/s calls
            // onSwipeRight(150); 80 px right fails the 100 px threshold and returns false.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        // Values are signed distances, so onSwipeLeft and onSwipeUp receive
                        // negative numbers.
                        listener.onSwipeRight(diffX);
                    } else {
                        listener.onSwipeLeft(diffX);
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    listener.onSwipeDown(diffY);
                } else {
                    listener.onSwipeUp(diffY);
                }
                return true;
            }
            return false;
        }
    }

    public interface OnSwipeListener {
        void onSwipeUp(float value);

        void onSwipeDown(float value);

        void onSwipeLeft(float value);

        void onSwipeRight(float value);

        void verticalUpdate(float value);
    }
}
