/*
 * Intercepts a downward drag on its first child only when that child is scrolled to its top. It
 * then shifts the child down by half the drag and, on release past the threshold, marks itself
 * refreshing and calls the handler. onInterceptTouchEvent decides from the gesture's start point
 * whether to take over; once pulling, onTouchEvent handles the rest of the gesture. The refreshing
 * flag blocks new pulls until refreshComplete clears it.
 */
package com.valtabex.android.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around one content view: pulling down, while enabled and while the content is
 * scrolled to its top, further than {@link #REFRESH_DISTANCE_DP} and letting go starts a refresh.
 * {@link #autoRefresh()} starts one from code. Either calls the {@link PtrHandler}; the handler's
 * owner ends it with {@link #refreshComplete()}.
 */
public class PtrFrameLayout extends FrameLayout {
    /**
     * In dp, and compared with the full drag while the content moves by half. At density 2 the
     * release must come after more than 120 px of drag, with the content then about 60 px down.
     */
    private static final int REFRESH_DISTANCE_DP = 60;

    private PtrHandler ptrHandler;
    private boolean refreshing;
    private float downY;
    private boolean pulling;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void autoRefresh() {
        // Set even with no handler, so pulls stay blocked until refreshComplete.
        refreshing = true;
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    private View content() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // canScrollVertically(-1) is false only at the content's top. The drag must also
                // pass the touch slop, so taps and small moves still reach the children.
                pulling = isEnabled() && !refreshing && content() != null && !content().canScrollVertically(-1)
                        && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        // Clamped at 0, so dragging back above the start point never lifts the content.
        float distance = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half of the finger's travel: a 100 px drag shifts the content 50 px.
                content().setTranslationY(distance / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content().setTranslationY(0);
                pulling = false;
                // A cancel also resets the content, but only an up past the threshold refreshes.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && distance > REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    autoRefresh();
                }
                break;
        }
        // Once pulling, the whole gesture is consumed here and the children get none of it.
        return true;
    }
}
