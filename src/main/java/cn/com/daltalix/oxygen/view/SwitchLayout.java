/*
 * Lays its children out side by side, each sized to the whole layout, and moves between them by
 * scrolling the layout itself. onInterceptTouchEvent takes the gesture from the children once it
 * is clearly horizontal. onTouchEvent then drags the scroll position and, on release, picks a page
 * by fling speed or by the nearest page. snapToScreen animates to that page through the Scroller,
 * which computeScroll plays back frame by frame. currentScreen is the shared state: snapToScreen
 * updates and reports it, and onLayout re-aligns to it.
 */
package cn.com.daltalix.oxygen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages its children side by side, one screen wide each, and changes page by a horizontal swipe.
 * The listener gets the new page index; a swipe past the last page reports childCount.
 */
public class SwitchLayout extends ViewGroup {

    /**
     * Pixels per second, because onTouchEvent asks the VelocityTracker for velocity over 1000 ms;
     * slower releases fall back to the nearest page.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * Drives the snap animation; onLayout and onInterceptTouchEvent both check whether it is still
     * running.
     */
    private Scroller scroller;
    /**
     * Obtained lazily on the first touch event and recycled on up or cancel, so each gesture
     * starts with fresh samples.
     */
    private VelocityTracker velocityTracker;
    /**
     * Index of the page snapped to last, always clamped to 0..childCount-1 by snapToScreen.
     */
    private int currentScreen;
    /**
     * Set in onInterceptTouchEvent as well as onTouchEvent, because onTouchEvent may never see the
     * down event when a child took it first.
     */
    private float lastMotionX;
    /**
     * Down position kept for the intercept test, which measures total movement from here rather
     * than per-event deltas.
     */
    private float downX;
    private float downY;
    private int touchSlop;
    private OnViewChangeListener onViewChangeListener;

    public SwitchLayout(Context context) {
        this(context, null);
    }

    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // Distance a finger may wander before a move counts as a drag; used only by the intercept
        // test.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.onViewChangeListener = onViewChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets exactly the layout's own size, so each page is one full screen wide
            // whatever the child asks for.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i occupies the i-th page, e.g. with width 1080 the third child spans
            // 2160..3240.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Only re-aligns when no snap is animating, so a relayout mid-animation does not make the
        // page jump.
        if (scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Asks for another frame until the Scroller reports it has finished.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastMotionX = ev.getX();
                downY = ev.getY();
                // A touch landing while a snap is still animating is taken at once, so the user
                // can catch the moving page.
                return !scroller.isFinished();
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Intercepts only when the horizontal travel since down exceeds the slop and is
                // larger than the vertical travel, leaving vertical gestures to the children.
                return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int width = getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls towards later pages.
                int dx = (int) (lastMotionX - event.getX());
                // The first move after an interception still measures from the down position, so
                // the slop already travelled is applied at once.
                lastMotionX = event.getX();
                // Up to half a page of drag past the last page, so that it can be swiped away.
                int target = Math.max(0, Math.min(getScrollX() + dx,
                        (getChildCount() - 1) * width + width / 2));
                // With 3 children of width 1080, the scroll is clamped to 0..2700: 2 × 1080 for
                // the last page plus 540.
                scrollTo(target, 0);
                // Keeps ancestors from stealing the gesture once this layout has started dragging.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // A positive velocity is a rightward fling, meaning the previous page; it is
                // ignored on page 0 and falls through to the next test.
                if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
                    snapToScreen(currentScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY) {
                    snapToScreen(currentScreen + 1);
                } else if (width > 0) {
                    snapToScreen((getScrollX() + width / 2) / width);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void snapToScreen(int whichScreen) {
        // The index the scroll aims at is clamped, so an out-of-range request still lands on a
        // real page.
        int page = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = page * getWidth() - getScrollX();
        // Duration is 2 ms per pixel: a 540-pixel snap takes 1080 ms, and a zero-distance snap
        // finishes at once.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
        // Compared before currentScreen changes. The listener receives the unclamped request, so a
        // swipe past the last page reports childCount while currentScreen stays on the last page.
        boolean changed = whichScreen != currentScreen;
        currentScreen = page;
        if (changed && onViewChangeListener != null) {
            onViewChangeListener.onViewChanged(whichScreen);
        }
    }
}
