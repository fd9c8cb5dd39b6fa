/*
 * Adds swipe menus to a list by wrapping its adapter in SwipeMenuAdapter and splitting each touch
 * gesture between list scrolling and a horizontal swipe on one row. On a down event it picks the
 * touched row. On move events it classifies the gesture once a distance threshold is crossed. A
 * horizontal gesture then goes to the row while the list receives a cancel. A menu button click
 * reaches the listener with the row position and then closes the touched row.
 */
package cn.com.daltalix.oxygen.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;
import swipe.SwipeLayout;
import swipe.SwipeMenuCreator;

public class SwipeMenuListView extends ListView {
    /**
     * The value is 0 while a gesture is undecided, 1 once it is a horizontal swipe and 2 once it
     * is a vertical scroll. It is reset on every down event.
     */
    private int touchState;
    private float downX;
    private float downY;
    private int touchPosition;
    /**
     * This is the row that receives the current gesture. It is closed after a menu click, and
     * again on the next down event if it is still open.
     */
    private SwipeLayout touchedLayout;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private Interpolator closeInterpolator;
    private Interpolator openInterpolator;
    /**
     * Both thresholds start in dp and are turned into pixels by init. For example, at density 2.0,
     * 5dp becomes 10px and 3dp becomes 6px.
     */
    private int maxYDistance = 5;
    private int maxXDistance = 3;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter set here is wrapped. The creator and listener fields are read when each
        // call happens, so they may be set before or after setAdapter.
        super.setAdapter(new SwipeMenuAdapter(getContext(), adapter) {
            @Override
            public void createMenu(SwipeMenu menu) {
                if (menuCreator != null)
                    menuCreator.create(menu);
            }

            @Override
            public void onItemClick(SwipeMenuLayout view, SwipeMenu menu, int index) {
                if (onMenuItemClickListener != null)
                    onMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
                if (touchedLayout != null) touchedLayout.close();
            }
        });
    }

    private int dp2px(int dp) {
        // The int cast truncates fractional pixels. For example, 3dp at density 2.625 gives 7.875,
        // which is stored as 7.
        int result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
        return result;
    }

    private void init() {
        maxXDistance = dp2px(maxXDistance);
        maxYDistance = dp2px(maxYDistance);
        touchState = 0;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = 0;
                // An open row is closed and the down event is refused. Returning false means the
                // list receives no further events of this gesture, so the tap only closes the
                // menu.
                if (touchedLayout != null && touchedLayout.isOpen()) {
                    touchedLayout.close();
                    return false;
                }
                // pointToPosition returns -1 outside any row, and getChildAt then returns null,
                // which falls to the else branch.
                touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                View view = getChildAt(touchPosition - getFirstVisiblePosition());
                if (view instanceof SwipeLayout) {
                    touchedLayout = (SwipeLayout) view;
                } else {
                    // Empty space or a header: no row takes this gesture.
                    touchedLayout = null;
                }
                if (touchedLayout != null) {
                    touchedLayout.processTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs((ev.getY() - downY));
                float dx = Math.abs((ev.getX() - downX));
                // Once a gesture is horizontal, each move goes to the row and the pressed
                // highlight is cleared. The list gets a cancel, so it neither scrolls nor keeps
                // the press.
                if (touchState == 1) {
                    if (touchedLayout != null) {
                        touchedLayout.processTouchEvent(ev);
                    }
                    getSelector().setState(new int[]{0});
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                } else if (touchState != 1) {
                    // The vertical test runs first, so a move that crosses both thresholds at once
                    // counts as a scroll. For example, with 6px and 10px limits, dx 8 and dy 12
                    // gives state 2.
                    if (Math.abs(dy) > maxYDistance) {
                        touchState = 2;
                    }
                }
                // A gesture marked vertical never becomes horizontal. An undecided gesture turns
                // horizontal on the first move beyond maxXDistance.
                if (touchState != 2) {
                    if (dx > maxXDistance) {
                        touchState = 1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The row receives the real up event, while the list gets a cancel instead, so no
                // item click fires at the end of a swipe.
                if (touchState == 1) {
                    if (touchedLayout != null) {
                        touchedLayout.processTouchEvent(ev);
                    }
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        // Undecided and vertical gestures are handled by ListView in the usual way.
        return super.onTouchEvent(ev);
    }

    public void setCloseInterpolator(Interpolator closeInterpolator) {
        this.closeInterpolator = closeInterpolator;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOpenInterpolator(Interpolator openInterpolator) {
        this.openInterpolator = openInterpolator;
    }

    public static interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

}
