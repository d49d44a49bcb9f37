package com.valvobex.utils.slidingmenu;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu that slides in over an activity's content from the left or the
 * right edge. attachToActivity moves the activity's content views into this
 * layout; the menu view lies on top of them and is moved in and out, either by
 * showMenu/showContent or by a horizontal swipe that starts at the menu's edge
 * of the screen. While the menu is shown, a tap on the content closes it.
 */
public class ValvobexSlidingMenu extends FrameLayout {

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /** setMode value: the menu is at the left edge. 1 puts it at the right edge. */
    private static final int MODE_LEFT = 0;

    /** setTouchModeAbove value: a swipe from the menu's edge opens the menu. */
    private static final int TOUCHMODE_SWIPE = 1;

    /** Width of the screen edge where an opening swipe may start. */
    private static final int EDGE_DP = 32;

    /** Duration of a full open or close. */
    private static final int SLIDE_MS = 250;

    private static final int FRAME_MS = 16;

    /** Duration of one shake; the panel counts repeats in these units. */
    private static final int SHAKE_MS = 600;

    /** How far the menu peeks in during a shake. */
    private static final int SHAKE_PEEK_DP = 20;

    private final FrameLayout above;

    private View menu;

    private int mode = MODE_LEFT;

    private int touchModeAbove = TOUCHMODE_SWIPE;

    private int behindWidth;

    private float behindScrollScale;

    private int shadowWidth;

    private Drawable shadow;

    private OnOpenedListener onOpenedListener;

    private OnClosedListener onClosedListener;

    /** How far the menu is in: 0 hidden, 1 fully shown. */
    private float offset;

    /** Whether the menu is shown or being shown. */
    private boolean showing;

    /** Whether the listeners were last told that the menu is open. */
    private boolean open;

    /** Pixels of the menu shown by a shake. */
    private int peek;

    private final int touchSlop;

    private final int edgeSize;

    private final int shakePeek;

    private float downX;

    private float downY;

    private float dragStartOffset;

    private boolean tracking;

    private boolean dragging;

    private float slideFrom;

    private float slideTarget;

    private long slideStart;

    private long slideDuration;

    private long shakeStart;

    private int shakeCount;

    private final Runnable slideStep = new Runnable() {
        @Override
        public void run() {
            float t = Math.min(1f, (SystemClock.uptimeMillis() - slideStart) / (float) slideDuration);
            float eased = 1f - (1f - t) * (1f - t);
            setOffset(slideFrom + (slideTarget - slideFrom) * eased);
            if (t < 1f) {
                postDelayed(this, FRAME_MS);
            } else {
                slideEnded();
            }
        }
    };

    private final Runnable shakeStep = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - shakeStart;
            if (elapsed >= (long) shakeCount * SHAKE_MS) {
                stopShake();
                return;
            }
            float phase = (elapsed % SHAKE_MS) / (float) SHAKE_MS;
            peek = (int) (shakePeek * Math.sin(Math.PI * phase));
            applyOffset();
            postDelayed(this, FRAME_MS);
        }
    };

    public ValvobexSlidingMenu(Activity activity) {
        super(activity);
        above = new FrameLayout(activity);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        edgeSize = (int) (EDGE_DP * density);
        shakePeek = (int) (SHAKE_PEEK_DP * density);
        behindWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    /**
     * Moves the activity's content views into this layout and puts this
     * layout in their place.
     *
     * @param slideStyle 1: the content below the title/action bar slides
     *        (the only style the SDK uses)
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, menuGravity()));
        applyOffset();
    }

    /**
     * @param mode 0: the menu is at the left edge; 1: at the right edge
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (menu != null) {
            LayoutParams params = (LayoutParams) menu.getLayoutParams();
            params.gravity = menuGravity();
            menu.setLayoutParams(params);
        }
    }

    private int menuGravity() {
        return mode == MODE_LEFT ? Gravity.LEFT : Gravity.RIGHT;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null) {
            ViewGroup.LayoutParams params = menu.getLayoutParams();
            params.width = width;
            menu.setLayoutParams(params);
        }
    }

    /**
     * @param scale how far the content moves away from the menu, as a part of
     *        the menu's visible width
     */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
        applyOffset();
    }

    /**
     * @param mode 1: a swipe from the menu's edge opens the menu; 2: only
     *        showMenu does
     */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
        invalidate();
    }

    /**
     * @param resId the drawable drawn over the content along the menu's inner
     *        edge
     */
    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public void showMenu() {
        stopShake();
        slideTo(1f);
    }

    public void showContent() {
        slideTo(0f);
    }

    public boolean isMenuShowing() {
        return showing;
    }

    /**
     * Lets the menu peek in and out repeatedly to show where it is.
     *
     * @param opensRight whether the menu is at the left edge (the content
     *        opens to the right)
     * @param repeatCount the number of shakes
     */
    public void shake(boolean opensRight, int repeatCount) {
        if (showing || dragging) {
            return;
        }
        setMode(opensRight ? MODE_LEFT : 1);
        removeCallbacks(shakeStep);
        shakeStart = SystemClock.uptimeMillis();
        shakeCount = Math.max(1, repeatCount);
        post(shakeStep);
    }

    public void stopShake() {
        removeCallbacks(shakeStep);
        if (peek != 0) {
            peek = 0;
            applyOffset();
        }
    }

    private void slideTo(float target) {
        removeCallbacks(slideStep);
        showing = target == 1f;
        slideFrom = offset;
        slideTarget = target;
        slideDuration = (long) (SLIDE_MS * Math.abs(target - offset));
        if (slideDuration == 0) {
            setOffset(target);
            slideEnded();
        } else {
            slideStart = SystemClock.uptimeMillis();
            post(slideStep);
        }
    }

    private void slideEnded() {
        if (offset == 1f && !open) {
            open = true;
            if (onOpenedListener != null) {
                onOpenedListener.onOpened();
            }
        } else if (offset == 0f && open) {
            open = false;
            if (onClosedListener != null) {
                onClosedListener.onClosed();
            }
        }
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
    }

    /**
     * Places the menu and the content for the current offset and peek.
     */
    private void applyOffset() {
        if (menu == null) {
            return;
        }
        int visible = (int) (offset * behindWidth) + peek;
        menu.setVisibility(visible > 0 ? View.VISIBLE : View.INVISIBLE);
        int menuLeft = mode == MODE_LEFT ? visible - behindWidth : getWidth() - visible;
        menu.offsetLeftAndRight(menuLeft - menu.getLeft());
        int contentLeft = (int) (visible * behindScrollScale) * (mode == MODE_LEFT ? 1 : -1);
        above.offsetLeftAndRight(contentLeft - above.getLeft());
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && shadowWidth > 0 && menu != null && menu.getVisibility() == View.VISIBLE) {
            if (mode == MODE_LEFT) {
                shadow.setBounds(menu.getRight(), 0, menu.getRight() + shadowWidth, getHeight());
            } else {
                shadow.setBounds(menu.getLeft() - shadowWidth, 0, menu.getLeft(), getHeight());
            }
            shadow.draw(canvas);
        }
    }

    private boolean isOverMenu(float x) {
        return menu.getVisibility() == View.VISIBLE && x >= menu.getLeft() && x < menu.getRight();
    }

    /**
     * Whether a drag starting at x may move the menu: any drag while it is
     * shown, one from the menu's screen edge while it is hidden and swiping is
     * on.
     */
    private boolean canStartDrag(float x) {
        if (menu == null) {
            return false;
        }
        if (showing) {
            return true;
        }
        return touchModeAbove == TOUCHMODE_SWIPE
                && (mode == MODE_LEFT ? x <= edgeSize : x >= getWidth() - edgeSize);
    }

    private void startDragIfHorizontal(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        boolean opening = (mode == MODE_LEFT) == (dx > 0);
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (showing || opening)) {
            dragging = true;
            removeCallbacks(slideStep);
            stopShake();
            dragStartOffset = offset;
            downX = event.getX();
        }
    }

    private void touchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        dragging = false;
        tracking = canStartDrag(downX);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchDown(event);
            // while the menu is shown, touches on the content belong to the menu
            return menu != null && showing && !isOverMenu(downX);
        case MotionEvent.ACTION_MOVE:
            if (tracking && !dragging) {
                startDragIfHorizontal(event);
            }
            return dragging;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchDown(event);
            return tracking;
        case MotionEvent.ACTION_MOVE:
            if (tracking && !dragging) {
                startDragIfHorizontal(event);
            }
            if (dragging) {
                float delta = (event.getX() - downX) / behindWidth;
                float value = dragStartOffset + (mode == MODE_LEFT ? delta : -delta);
                setOffset(Math.max(0f, Math.min(1f, value)));
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                slideTo(offset > 0.5f ? 1f : 0f);
            } else if (showing && !isOverMenu(event.getX())) {
                showContent();
            }
            dragging = false;
            tracking = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                slideTo(offset > 0.5f ? 1f : 0f);
            }
            dragging = false;
            tracking = false;
            return true;
        default:
            return true;
        }
    }
}
