/*
 * Holds a row's content view and a SwipeMenuLayout to its right, shifting both left by offset
 * pixels to uncover the menu. The owner passes touch events to processTouchEvent, which drags
 * through swipe and, on release, calls either smoothOpenMenu or close. Each of those starts one of
 * two Scrollers, which computeScroll plays back through swipe. offset is the shared state: swipe
 * clamps it to 0..menu width, onLayout reapplies it on every relayout, and close animates from it
 * back to zero. The constructor hands itself to the menu through setLayout.
 */
package swipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

import cn.com.daltalix.oxygen.swipemenulistview.SwipeMenuLayout;

/**
 * Row of a SwipeMenuListView: holds the row's content view and, to its right, the menu strip.
 * Dragging left moves both, revealing the menu; on release it settles open or closed.
 */
public class SwipeLayout extends FrameLayout {
    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;

    private View contentView;
    private SwipeMenuLayout menuView;
    private Scroller openScroller;
    private Scroller closeScroller;
    /**
     * Read by computeScroll to decide which Scroller to play, so it is set before each animation
     * starts.
     */
    private int state = STATE_CLOSE;
    /**
     * How far both views are shifted left: 0 when closed, the menu's width when fully open.
     */
    private int offset;
    /**
     * Offset at the moment close started; the close animation subtracts the Scroller's progress
     * from it.
     */
    private int baseX;
    private float downX;

    public SwipeLayout(View contentView, SwipeMenuLayout menuView, Interpolator closeInterpolator,
                       Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        menuView.setLayout(this);
        // A null interpolator falls back to the Scroller's default easing.
        closeScroller = closeInterpolator == null ? new Scroller(getContext())
                : new Scroller(getContext(), closeInterpolator);
        openScroller = openInterpolator == null ? new Scroller(getContext())
                : new Scroller(getContext(), openInterpolator);
        // AbsListView parameters, since the row is placed directly in a list.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (contentView.getLayoutParams() == null) {
            contentView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addView(contentView);
        menuView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    public void setPosition(int position) {
        menuView.setPosition(position);
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    public boolean processTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Leftward travel since down; when already open, the menu width is added so the
                // drag continues from the open position.
                int dis = (int) (downX - event.getX());
                if (state == STATE_OPEN) {
                    dis += menuView.getWidth();
                }
                swipe(dis);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens if dragged left more than half the menu width, or if already open and
                // dragged right less than half of it. With a 200-pixel menu: closed and dragged
                // left 120 opens; open and dragged right 80 stays open; open and dragged right 120
                // closes.
                if (downX - event.getX() > menuView.getWidth() / 2f
                        || (state == STATE_OPEN && event.getX() - downX < menuView.getWidth() / 2f)) {
                    smoothOpenMenu();
                } else {
                    close();
                }
                break;
        }
        return true;
    }

    private void swipe(int dis) {
        // Clamped so the content never shifts right and the menu never moves past fully shown,
        // e.g. dis 250 with a 200-wide menu gives 200.
        offset = Math.max(0, Math.min(dis, menuView.getWidth()));
        // Both views are moved by laying them out again rather than by scrolling, so onLayout must
        // apply the same offset to keep them there.
        contentView.layout(-offset, contentView.getTop(), contentView.getWidth() - offset,
                contentView.getBottom());
        menuView.layout(contentView.getWidth() - offset, menuView.getTop(),
                contentView.getWidth() + menuView.getWidth() - offset, menuView.getBottom());
    }

    private void smoothOpenMenu() {
        state = STATE_OPEN;
        // Stops a running close so computeScroll does not mix the two animations.
        closeScroller.forceFinished(true);
        // Runs from the current offset to fully open over 350 ms; computeScroll passes each value
        // straight to swipe.
        openScroller.startScroll(offset, 0, menuView.getWidth() - offset, 0, 350);
        postInvalidate();
    }

    public void close() {
        state = STATE_CLOSE;
        openScroller.forceFinished(true);
        baseX = offset;
        // The Scroller counts from 0 up to offset, and computeScroll turns that into baseX down to
        // 0.
        closeScroller.startScroll(0, 0, offset, 0, 350);
        postInvalidate();
    }

    public void reset() {
        state = STATE_CLOSE;
        openScroller.forceFinished(true);
        closeScroller.forceFinished(true);
        // Jumps straight to closed with no animation.
        swipe(0);
    }

    @Override
    public void computeScroll() {
        if (state == STATE_OPEN) {
            if (openScroller.computeScrollOffset()) {
                swipe(openScroller.getCurrX());
                postInvalidate();
            }
        } else if (closeScroller.computeScrollOffset()) {
            swipe(baseX - closeScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu takes whatever width it wants but exactly the content's height, so the strip
        // matches the row.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        // Reapplies offset so a relayout during or after a drag keeps the row where the drag left
        // it.
        contentView.layout(-offset, 0, width - offset, contentView.getMeasuredHeight());
        menuView.layout(width - offset, 0, width + menuView.getMeasuredWidth() - offset,
                contentView.getMeasuredHeight());
    }
}
