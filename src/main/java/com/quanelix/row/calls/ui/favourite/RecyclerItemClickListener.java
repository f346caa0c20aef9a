/*
 * Turns single taps on RecyclerView rows into callbacks that carry the tapped item's adapter
 * position. The GestureDetector built in the constructor recognises the tap. RecyclerView calls
 * onInterceptTouchEvent for each touch event; it reports the position of the child under the touch
 * and consumes that event.
 */
package com.quanelix.row.calls.ui.favourite;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    OnItemClickListener listener;
    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener){
        this.listener = listener;
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true on the finger-up
                // of a tap, which is the condition onInterceptTouchEvent waits for.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(childView != null && RecyclerItemClickListener.this.listener != null){
                    // the position is looked up but no listener is notified on long press
                    recyclerView.getChildAdapterPosition(childView);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent( RecyclerView recyclerView,  MotionEvent motionEvent) {
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        // The detector is fed only while a listener is set and the event lies over a child.
        // Touches over empty space between rows are never passed to it.
        if(childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)){
            listener.onItemClick(recyclerView.getChildAdapterPosition(childView));
            // Returning true intercepts the event, so the child view does not also handle the tap.
            return true;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
