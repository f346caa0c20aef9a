/*
 * Lays out a main view and a sliding panel from a single slide offset between 0 and 1. The offset
 * changes either through setPanelState or through vertical drags on the panel. Both paths go
 * through setSlideOffset, which notifies the parallax listeners, and then through placeChildren.
 * placeChildren positions the main view by getCurrentParallaxOffset and the panel by getPanelTop,
 * using the sizes onMeasure computed. Touches are watched in onInterceptTouchEvent so children get
 * the down event first; once a vertical drag passes the touch slop, onTouchEvent tracks it and
 * settles the panel on release.
 */
package com.quanelix.row.calls.utils.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content (first) and a panel (second) that slides up over it. Collapsed,
 * only the top COLLAPSED_HEIGHT_DP of the panel shows, below the main content. Expanded, the
 * panel's top sits at its full height from the bottom and the main content is shifted up by up to
 * PARALLAX_DP. Once expanded, the panel is dragged by its top strip only, so lists inside it
 * still scroll.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING is only ever set inside onTouchEvent. HIDDEN keeps offset 0 but moves the panel's
     * top to the bottom edge.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface ParallaxListener {
        void onParallaxChanged();
    }

    private static final int COLLAPSED_HEIGHT_DP = 60;
    private static final int PARALLAX_DP = 100;
    private static final float ANCHOR_OFFSET = 0.5f;

    /**
     * Each listener is called in insertion order whenever the offset really changes. Setting the
     * current offset again calls none.
     */
    public final List<ParallaxListener> parallaxListeners = new ArrayList<ParallaxListener>();

    private PanelState state = PanelState.COLLAPSED;
    // 0 when collapsed, 1 when expanded
    private float slideOffset;
    private boolean touchEnabled = true;
    private final int collapsedHeight;
    private final int parallaxMax;
    private final int touchSlop;

    /**
     * Set once a vertical move passes the slop; from then on the layout, not its children, gets
     * the rest of the gesture.
     */
    private boolean dragging;
    /**
     * Whether the current gesture began where canStartDrag allowed a drag; while false, moves are
     * ignored.
     */
    private boolean downInPanel;
    private float downX;
    private float downY;
    /**
     * The offset at the down event, so a drag moves the panel relative to where it was rather than
     * from 0.
     */
    private float downOffset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds dp to the nearest pixel: at density 1.5 the collapsed strip is 90 px and the
        // parallax limit 150 px; at 2.0 they are 120 and 200.
        collapsedHeight = (int) (COLLAPSED_HEIGHT_DP * density + 0.5f);
        parallaxMax = (int) (PARALLAX_DP * density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PanelState getPanelState() {
        return state;
    }

    /**
     * Null and DRAGGING are rejected, so callers can only pick a resting position. The state is
     * set before the offset so listeners reading getPanelState see the new one.
     */
    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING) {
            return;
        }
        state = newState;
        switch (newState) {
            case EXPANDED:
                setSlideOffset(1f);
                break;
            case ANCHORED:
                setSlideOffset(ANCHOR_OFFSET);
                break;
            default:
                setSlideOffset(0f);
                break;
        }
        // Repositions even when the offset is unchanged, because switching between COLLAPSED and
        // HIDDEN changes only the panel's top.
        placeChildren();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public float getCurrentParallaxOffset() {
        // Negative so the main view moves up: with a 200 px limit and offset 0.5 it returns -100.
        return slideOffset > 0f ? -parallaxMax * slideOffset : 0f;
    }

    private void setSlideOffset(float offset) {
        if (offset == slideOffset) {
            return;
        }
        slideOffset = offset;
        synchronized (parallaxListeners) {
            // Iterates a copy so a listener can add or remove listeners from its callback without
            // breaking the loop.
            for (ParallaxListener listener : new ArrayList<ParallaxListener>(parallaxListeners)) {
                listener.onParallaxChanged();
            }
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getSlideRange() {
        View panel = getPanel();
        // The distance the panel's top travels between collapsed and expanded. An 800 px panel
        // with a 120 px strip gives 680; a panel no taller than the strip gives 0, which turns
        // dragging off.
        return panel == null ? 0 : Math.max(panel.getMeasuredHeight() - collapsedHeight, 0);
    }

    private int getPanelTop() {
        int bottom = getHeight() - getPaddingBottom();
        if (state == PanelState.HIDDEN) {
            return bottom;
        }
        // Example: height 1000, no padding, strip 120, range 680 and offset 0.5 give 1000 - 120 -
        // 340 = 540.
        return bottom - collapsedHeight - (int) (slideOffset * getSlideRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeightSpec;
            if (i == 0) {
                // The main view is left one strip short, so with no parallax it ends where the
                // collapsed panel begins.
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(innerHeight - collapsedHeight, 0), MeasureSpec.EXACTLY);
            } else {
                // The panel's height follows its layout params but never exceeds the inner height,
                // so an expanded panel stays inside the padding.
                int lpHeight = child.getLayoutParams().height;
                if (lpHeight == LayoutParams.MATCH_PARENT) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
                } else if (lpHeight == LayoutParams.WRAP_CONTENT) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
                } else {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(Math.min(lpHeight, innerHeight), MeasureSpec.EXACTLY);
                }
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores the given bounds; positions come only from padding, measured sizes, the offset
        // and the state.
        placeChildren();
    }

    private void placeChildren() {
        if (getChildCount() == 0) {
            return;
        }
        int left = getPaddingLeft();
        View main = getChildAt(0);
        int mainTop = getPaddingTop() + (int) getCurrentParallaxOffset();
        main.layout(left, mainTop, left + main.getMeasuredWidth(), mainTop + main.getMeasuredHeight());
        View panel = getPanel();
        if (panel != null) {
            int panelTop = getPanelTop();
            panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
        // Redraws so each move during a drag shows without a new layout pass.
        invalidate();
    }

    private boolean canStartDrag(float y) {
        View panel = getPanel();
        // Refuses when the range is 0, which also keeps the division by the range in onTouchEvent
        // away from zero for this gesture.
        if (!touchEnabled || panel == null || state == PanelState.HIDDEN || getSlideRange() == 0) {
            return false;
        }
        int top = panel.getTop();
        if (y < top) {
            return false;
        }
        // Collapsed or anchored, the whole panel is a handle; expanded, only its top strip is, so
        // content below it can scroll.
        return state != PanelState.EXPANDED || y < top + collapsedHeight;
    }

    /** Records where a touch starts; true when it may drag the panel. */
    private boolean touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = slideOffset;
        downInPanel = canStartDrag(downY);
        return downInPanel;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchDown(ev);
                // Never intercepts the down event, so children can still take taps and start their
                // own scrolls.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downInPanel && touchEnabled && !dragging) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // Takes over only for a mostly vertical move beyond the slop; a horizontal
                    // swipe stays with the child.
                    if (dy > touchSlop && dy > dx) {
                        dragging = true;
                        // Stops ancestors from stealing the gesture once the panel is being
                        // dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch
                return touchDown(ev);
            case MotionEvent.ACTION_MOVE:
                if (!downInPanel || !touchEnabled) {
                    return false;
                }
                // Only vertical distance counts here, since no child is competing for the gesture.
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving up raises the offset. A down at y 900 with offset 0 and a move to 560
                    // with range 680 give 0 + 340/680 = 0.5; the result is then clamped to 0..1.
                    float offset = downOffset + (downY - ev.getY()) / getSlideRange();
                    // Set directly because setPanelState rejects DRAGGING.
                    state = PanelState.DRAGGING;
                    setSlideOffset(Math.max(0f, Math.min(1f, offset)));
                    placeChildren();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Settles at the midpoint: 0.5 or more expands, less collapses, so a drag
                    // never ends anchored.
                    setPanelState(slideOffset >= ANCHOR_OFFSET ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                downInPanel = false;
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while the gesture began
                // in the panel.
                return downInPanel;
        }
    }
}
