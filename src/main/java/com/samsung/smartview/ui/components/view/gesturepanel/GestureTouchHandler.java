/*
 * Turns touches on one view into remote-control input events and hands them to an
 * RCEventSenderProvider. The constructor installs an inner listener that maps each point into a
 * 640x480 area, multiplied by a further scale factor. A GestureDetector first sends single taps as
 * key press and release. A switch then sends press, throttled move and release events for drags.
 * Events are dropped while no sender is set, and detach removes both the listener and the sender.
 */
package com.samsung.smartview.ui.components.view.gesturepanel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.samsung.smartview.service.input.EventType;
import com.samsung.smartview.service.input.Region;

import java.util.logging.Logger;

public class GestureTouchHandler {

    private static final String logTag = GestureTouchHandler.class.getSimpleName();

    private RCEventSenderProvider eventSender;
    /**
     * This is the shortest gap between dispatched drag MOVE events, 100 ms unless setMoveInterval
     * changes it.
     */
    private long moveIntervalMs = 100;
    /**
     * It starts at 0, so the first drag move always passes the interval check.
     */
    private long lastMoveTime;
    /**
     * This factor is applied on top of the 640x480 mapping, so 1.5 turns a mapped x of 200 into
     * 300.
     */
    private float scale = 1.0f;
    private TouchHandler touchListener;
    private final Logger logger = Logger.getLogger(GestureTouchHandler.class.getName());

    public GestureTouchHandler(View view) {
        super();
        touchListener = new TouchHandler(view.getContext());
        view.setOnTouchListener(touchListener);
    }

    public void setEventSender(RCEventSenderProvider eventSender) {
        this.eventSender = eventSender;
    }

    public void detach(View view) {
        // Pass the same view that was given to the constructor. setEventSender can restore the
        // sender later, but not the listener.
        view.setOnTouchListener(null);
        this.eventSender = null;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setMoveInterval(int interval) {
        moveIntervalMs = interval;
    }

    private class TouchHandler implements View.OnTouchListener {

        GestureDetector gestureDetector;
        private boolean initialized;
        private float touchX;
        private float touchY;
        /**
         * This is the last point sent. Each MOVE and RELEASE delta is measured from it.
         */
        private float downX = 0;
        private float downY = 0;
        /**
         * This is the first point of the gesture, and zero means it is not set yet. If the first
         * point has an x of 0, the next event's point becomes the start.
         */
        private float startX = 0;
        private float startY = 0;
        private float scaleX;
        private float scaleY;
        private float touchSlop;
        private GestureDetector.SimpleOnGestureListener gestureListener = new TapListener();

        public TouchHandler(Context context) {
            super();
            gestureDetector = new GestureDetector(context, gestureListener);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // This keeps a scrolling parent from taking over the gesture once it has begun here.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (!this.initialized) {
                // map view coordinates onto a 640x480 touch area
                this.scaleX = 640.0f / v.getWidth();
                this.scaleY = 480.0f / v.getHeight();
                this.initialized = true;
                this.touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            }
            this.touchX = event.getX() * this.scaleX * scale;
            this.touchY = event.getY() * this.scaleY * scale;
            if (!this.gestureDetector.onTouchEvent(event)) {
                if (startX == 0) {
                    startX = touchX;
                    startY = touchY;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Region downRegion = new Region(touchX, touchY, 0, 0);
                        dispatch(EventType.PRESS, downRegion);
                        dispatch(EventType.MOVE, downRegion);
                        downX = touchX;
                        downY = touchY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((System.currentTimeMillis() - lastMoveTime) >= moveIntervalMs) {
                            lastMoveTime = System.currentTimeMillis();
                            // Slop is measured from the gesture's start, not from the last point
                            // sent. lastMoveTime is updated even when this check fails, so the
                            // next move waits a full interval. For example, a point sent at
                            // (100,100) followed by a move to (130,110) sends a delta of (30,10).
                            if (Math.abs(startX - touchX) > touchSlop || Math.abs(startY - touchY) > touchSlop) {
                                Region moveRegion = new Region(touchX, touchY, touchX - downX, touchY - downY);
                                dispatch(EventType.MOVE, moveRegion);
                                downX = touchX;
                                downY = touchY;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Region upRegion = new Region(touchX, touchY, touchX - downX, touchY - downY);
                        // A final MOVE goes out only if the lift is beyond slop from the last
                        // point sent; the RELEASE is always sent.
                        if (Math.abs(touchX - downX) > touchSlop || Math.abs(touchY - downY) > touchSlop) {
                            dispatch(EventType.MOVE, upRegion);
                        }

                        dispatch(EventType.RELEASE, upRegion);
                        // These are cleared so that the next gesture's first event sets a new
                        // start point.
                        startX = 0;
                        downX = 0;
                        startY = 0;
                        downY = 0;
                        break;
                    default:
                        break;
                }
            }

            return true;
        }

        private void dispatch(EventType eventType, Region region) {
            // With no sender attached, the event is dropped without notice.
            if (eventSender != null) {
                eventSender.processTouchDevice(eventType, region);
            }
        }

        class TapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent tapEvent) {
                // Tap coordinates are raw view pixels. They do not pass through scaleX, scaleY or
                // scale as the drag events do.
                dispatch(EventType.KEY_PRESS, new Region(tapEvent.getX(), tapEvent.getY(), 0, 0));
                dispatch(EventType.KEY_RELEASE, new Region(tapEvent.getX(), tapEvent.getY(), 0, 0));
                // Not consumed, so the lift also sends the release of the press sent on down.
                return false;
            }
        }
    }
}
