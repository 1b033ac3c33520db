/*
 * A touch listener that slides a view horizontally inside its parent and treats a gesture with
 * little movement as a click. DOWN starts a drag and records the grab point. MOVE shifts the view
 * by the finger's offset from that point, UP ends the drag and may call performClick, and CANCEL
 * returns the view to where it stood at DOWN. The state lives in the instance, so one listener
 * serves one view.
 */
package com.midevex.vistoria2.listener;

import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener {

    boolean isDragging = false;
    float lastX, lastY, deltaX, totalMoved;

    /**
     * These starting values are replaced at the first DOWN, before CANCEL can read them.
     */
    public DragTouchListener(float x, float y) {
        this.lastX = x;
        this.lastY = y;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isDragging) {
                    isDragging = true;
                    // Grab offset inside the view; because the view follows the finger,
                    // event.getX() minus this offset is how far to move.
                    deltaX = event.getX();
                    // Where the view stands before this gesture, so CANCEL can put it back.
                    lastX = view.getX();
                    lastY = view.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Sums the offset on every MOVE, not the net displacement. Example: three
                    // moves of 6 each give 18, so UP fires no click.
                    totalMoved += Math.abs(event.getX() - deltaX);

                    float x = view.getX() + event.getX() - deltaX;
                    // A position at or past either edge is rejected, not pinned, so the view stops
                    // short of the edge.
                    if(x > 0 && x < ((View)view.getParent()).getWidth() - view.getWidth()) {
                        view.setX(x);
                    }
                    view.setY(view.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;

                    if (totalMoved < 15) {
                        view.performClick();
                    }

                    totalMoved = 0;
                    // These are touch coordinates relative to the view; the next DOWN replaces
                    // them with the view's position before CANCEL can restore them.
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    view.setX(lastX);
                    view.setY(lastY);
                    isDragging = false;
                    totalMoved = 0;
                    return true;
                }
                return false;
        }
        return false;
    }

}
