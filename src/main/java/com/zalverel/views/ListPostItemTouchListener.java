/*
 * Feeds each touch on a RecyclerView to a GestureDetector that reports only single taps. On a tap
 * over a row, it asks the listener to select that row's adapter position. The listener's answer
 * decides whether the touch is consumed, and nothing happens until setListener has been called.
 */
package com.zalverel.views;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalverel.listener.OnPostSelectedListener;

/** Turns a tap on a row of a post list into onPostSelected with the row's adapter position. */
public class ListPostItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector detector;
    private OnPostSelectedListener listener;

    public ListPostItemTouchListener(Activity activity) {
        detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes detector.onTouchEvent report true for the up event
                // that completes a single tap.
                return true;
            }
        });
    }

    public void setListener(OnPostSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child != null && listener != null && detector.onTouchEvent(event)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A row being removed or not yet laid out has NO_POSITION and is ignored rather than
            // passed to the listener.
            return position != RecyclerView.NO_POSITION && listener.onPostSelected(position);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
