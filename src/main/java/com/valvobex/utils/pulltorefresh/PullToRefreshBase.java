/*
 * Wraps a scrollable view that the subclass builds in a vertical layout, and turns a downward drag
 * at its top into a refresh request. onInterceptTouchEvent watches each gesture and takes it over
 * once it moves down past the touch slop, more down than sideways. onTouchEvent then grows the
 * header by half the drag and, on a release past the header's full height, calls startRefreshing,
 * which pins the header open and notifies the listener. The header stays shown until
 * onRefreshComplete resets it, and the shared flags mayPull, pulling and refreshing decide each
 * step.
 */
package com.valvobex.utils.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.general.ValvobexResources;

/**
 * A layout holding a scrollable view that the user can pull down, when it is
 * scrolled to its top, to ask for a refresh. A header above the content shows
 * the state: pull, release, loading.
 *
 * @param <T> the refreshable view
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header moves by the finger's distance divided by this. */
    private static final float FRICTION = 2f;

    protected final T refreshableView;

    private final View header;

    private final TextView headerText;

    private final View headerImage;

    private final View headerProgress;

    private final int headerHeight;

    private final int headerPaddingTop;

    private final int touchSlop;

    private OnRefreshListener<T> onRefreshListener;

    private boolean refreshing;

    private boolean mayPull;

    private boolean pulling;

    private float downX;

    private float downY;

    private int pulled;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = LayoutInflater.from(context).inflate(
                ValvobexResources.getResourceId("layout/valvobex_pull_to_refresh_header"), null);
        headerText = (TextView) header.findViewById(ValvobexResources.getResourceId("id/valvobexPullToRefreshText"));
        headerImage = header.findViewById(ValvobexResources.getResourceId("id/valvobexPullToRefreshImage"));
        headerProgress = header.findViewById(ValvobexResources.getResourceId("id/valvobexPullToRefreshProgress"));
        headerPaddingTop = header.getPaddingTop();
        // The header is measured unconstrained before it is attached, so its natural height is
        // known; showHeader and the release threshold both depend on headerHeight.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();

        // The subclass's createRefreshableView runs inside this constructor, before the subclass's
        // own field initialisers, so an override must not rely on those fields.
        refreshableView = createRefreshableView(context, header);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        reset();
    }

    /**
     * Creates the refreshable view and places the header at its top.
     */
    protected abstract T createRefreshableView(Context context, View header);

    /**
     * @return whether the refreshable view is scrolled to its top
     */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Hides the header again once the refresh is done.
     */
    public void onRefreshComplete() {
        // Only ends a refresh that a release started; a call while idle leaves the header as it
        // is.
        if (refreshing) {
            reset();
        }
    }

    private void reset() {
        refreshing = false;
        pulled = 0;
        showHeader(0);
        headerImage.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.GONE);
        headerText.setText(ValvobexResources.getResourceId("string/valvobex_text_pull_down_to_refresh"));
    }

    private void startRefreshing() {
        refreshing = true;
        showHeader(headerHeight);
        headerImage.setVisibility(View.GONE);
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText(ValvobexResources.getResourceId("string/valvobex_text_loading"));
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /**
     * Shows the given height of the header (it grows past its height while
     * being pulled).
     */
    private void showHeader(int height) {
        // A negative top padding slides the header up out of sight. With headerHeight 100 and
        // original padding 10, height 0 gives padding -90 (hidden), 100 gives 10 (fully shown) and
        // 150 gives 60 (stretched).
        header.setPadding(header.getPaddingLeft(), headerPaddingTop - headerHeight + height,
                header.getPaddingRight(), header.getPaddingBottom());
    }

    private void touchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        pulling = false;
        // A pull can begin only when no refresh is running and the subclass reports the view
        // scrolled to its top at the moment of the press.
        mayPull = !refreshing && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchDown(event);
            return false;
        case MotionEvent.ACTION_MOVE:
            if (mayPull && !pulling) {
                float dy = event.getY() - downY;
                // Takes the gesture only for a mostly vertical downward move beyond the slop, so
                // sideways and upward swipes still reach the child. With slop 8, dy 12 and dx 5
                // intercepts, but dy 12 and dx 20 does not.
                if (dy > touchSlop && dy > Math.abs(event.getX() - downX)) {
                    pulling = true;
                }
            }
            return pulling;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchDown(event);
            // Reached when no child consumed the press; claiming it only when a pull may start
            // leaves other touches to the parents.
            return mayPull;
        case MotionEvent.ACTION_MOVE:
            // Repeats the slop check for gestures that arrive here directly, without passing
            // through interception.
            if (mayPull && !pulling && event.getY() - downY > touchSlop) {
                pulling = true;
            }
            if (pulling) {
                // A move above the press point clamps to 0. The header shows half the drag, so
                // with headerHeight 100 a 240-pixel drag gives pulled 120, past the threshold, and
                // the text switches to release.
                pulled = (int) (Math.max(0f, event.getY() - downY) / FRICTION);
                showHeader(pulled);
                headerText.setText(ValvobexResources.getResourceId(pulled >= headerHeight
                        ? "string/valvobex_text_release_to_refresh" : "string/valvobex_text_pull_down_to_refresh"));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling) {
                pulling = false;
                // A cancel, or a release short of the full header height, collapses the header
                // without refreshing.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= headerHeight) {
                    startRefreshing();
                } else {
                    reset();
                }
            }
            // Clearing mayPull keeps any later events of the same gesture from starting another
            // pull.
            mayPull = false;
            return true;
        default:
            return true;
        }
    }
}
