/*
 * Runs pull gestures as a small state machine shared by the two touch handlers.
 * onInterceptTouchEvent records the down position and takes the gesture from the child as soon as
 * pullState picks a direction. onTouchEvent then updates the header or footer text as the distance
 * grows. On release it starts a refresh, which sets a flag that blocks any new pull until the
 * matching complete call. setFooterText adds a persistent hint that the next pull up replaces.
 */
package com.altenor.mobile.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altenor.mobile.mall.R;

/**
 * 下拉刷新、上拉加载更多的容器
 * <p/>
 * Wraps one scrolling child (ListView, GridView or ScrollView) given in the layout. A header above
 * and a footer below it appear while the user pulls: pulling down at the top past the refresh
 * distance calls the header listener, pulling up at the bottom calls the footer listener. The
 * header or footer then shows its loading text until the matching *RefreshComplete call.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Direction of the gesture in progress; it is reset on every down and every release.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private View mContentView;
    private View mHeaderView;
    private View mFooterView;
    private TextView mHeaderText;
    private TextView mFooterText;

    private boolean mEnablePullDown = true;
    private boolean mEnablePullUp = true;
    /**
     * While either flag is true, pullState returns PULL_NONE, so no second pull can start.
     */
    private boolean mHeaderRefreshing;
    private boolean mFooterRefreshing;
    /** 底部显示的是 setFooterText 设置的提示 */
    private boolean mFooterHint;

    private int mPullState = PULL_NONE;
    /**
     * Y of the last ACTION_DOWN. Both handlers measure dy from it.
     */
    private float mDownY;
    private final int mTouchSlop;
    /** 松开即刷新的拉动距离 */
    private final int mRefreshDistance;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels: at density 2 that is 120px.
        mRefreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // the scrolling child takes the room the header and footer leave
        mContentView = getChildAt(0);
        // The layout must supply at least one child. The first child gets zero height and weight
        // 1, so it fills whatever room the header and footer leave.
        mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        mHeaderView = inflater.inflate(R.layout.pull_refresh_item, this, false);
        mFooterView = inflater.inflate(R.layout.pull_refresh_item, this, false);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_refresh_text);
        mFooterText = (TextView) mFooterView.findViewById(R.id.pull_refresh_text);
        mHeaderView.setVisibility(GONE);
        mFooterView.setVisibility(GONE);
        // Inserted at index 0 after the content has been taken, so the order is header, content,
        // footer.
        addView(mHeaderView, 0);
        addView(mFooterView);
    }

    private boolean canPullDown() {
        // canScrollVertically(-1) is false only when the child is scrolled to its top.
        return mEnablePullDown && mOnHeaderRefreshListener != null && !mContentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        // canScrollVertically(1) is false only when the child is at its bottom.
        return mEnablePullUp && mOnFooterRefreshListener != null && !mContentView.canScrollVertically(1);
    }

    /**
     * Picks the pull direction once the finger has moved past the touch slop.
     */
    private int pullState(float dy) {
        if (mHeaderRefreshing || mFooterRefreshing) {
            return PULL_NONE;
        }
        // A positive dy means the finger moved down. With a slop of 16px, dy 20 at the top gives
        // PULL_DOWN.
        if (dy > mTouchSlop && canPullDown()) {
            return PULL_DOWN;
        }
        if (dy < -mTouchSlop && canPullUp()) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true steals the rest of the gesture from the child, which gets a
                // cancel event. Later events go to onTouchEvent.
                mPullState = pullState(event.getY() - mDownY);
                return mPullState != PULL_NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN this value is stale, but it is not used there.
        float dy = event.getY() - mDownY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPullState = PULL_NONE;
                // Reached when no child took the down event. Returning true keeps the rest of the
                // gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once a direction is chosen it stays fixed until release.
                if (mPullState == PULL_NONE) {
                    mPullState = pullState(dy);
                }
                if (mPullState == PULL_DOWN) {
                    mHeaderView.setVisibility(VISIBLE);
                    // With a 120px refresh distance, dy 100 shows the pull-down text and dy 130
                    // shows the release text.
                    mHeaderText.setText(dy > mRefreshDistance ? R.string.pull_refresh_release : R.string.pull_refresh_down);
                } else if (mPullState == PULL_UP) {
                    showFooter(-dy > mRefreshDistance ? R.string.pull_refresh_release_more : R.string.pull_refresh_up, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never starts a refresh, whatever its distance.
                boolean release = event.getAction() == MotionEvent.ACTION_UP;
                if (mPullState == PULL_DOWN) {
                    if (release && dy > mRefreshDistance) {
                        headerRefreshing();
                    } else {
                        mHeaderView.setVisibility(GONE);
                    }
                } else if (mPullState == PULL_UP) {
                    if (release && -dy > mRefreshDistance) {
                        footerRefreshing();
                    } else {
                        mFooterView.setVisibility(GONE);
                    }
                }
                // Resets the direction so the next gesture starts fresh.
                mPullState = PULL_NONE;
                return true;
            default:
                return true;
        }
    }

    private void showFooter(int textId, boolean loading) {
        // Any pull up replaces a setFooterText hint.
        mFooterHint = false;
        mFooterView.setVisibility(VISIBLE);
        mFooterText.setText(textId);
        // The spinner shows only while loading.
        mFooterView.findViewById(R.id.pull_refresh_progress).setVisibility(loading ? VISIBLE : GONE);
    }

    private void headerRefreshing() {
        mHeaderRefreshing = true;
        mHeaderView.setVisibility(VISIBLE);
        mHeaderText.setText(R.string.pull_refresh_refreshing);
        mHeaderView.findViewById(R.id.pull_refresh_progress).setVisibility(VISIBLE);
        // canPullDown has already required a non-null listener.
        mOnHeaderRefreshListener.onHeaderRefresh(this);
    }

    private void footerRefreshing() {
        mFooterRefreshing = true;
        showFooter(R.string.pull_refresh_loading, true);
        mOnFooterRefreshListener.onFooterRefresh(this);
    }

    /**
     * 头部刷新结束，隐藏头部
     */
    public void onHeaderRefreshComplete() {
        mHeaderRefreshing = false;
        mHeaderView.setVisibility(GONE);
        mHeaderView.findViewById(R.id.pull_refresh_progress).setVisibility(GONE);
    }

    /**
     * 底部加载结束；底部在显示 setFooterText 的提示时保留提示，否则隐藏
     */
    public void onFooterRefreshComplete() {
        mFooterRefreshing = false;
        mFooterView.findViewById(R.id.pull_refresh_progress).setVisibility(GONE);
        // A hint set by setFooterText while loading stays on screen.
        if (!mFooterHint) {
            mFooterView.setVisibility(GONE);
        }
    }

    /**
     * 在底部显示提示文字（如没有更多数据），直到下一次上拉
     */
    public void setFooterText(String text) {
        mFooterHint = true;
        mFooterText.setText(text);
        mFooterView.setVisibility(VISIBLE);
    }

    public void setEnablePullDown(boolean enable) {
        mEnablePullDown = enable;
    }

    public void setEnablePullUp(boolean enable) {
        mEnablePullUp = enable;
    }

    /**
     * Without this listener, pulling down never starts.
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    /**
     * Without this listener, pulling up never starts.
     */
    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    /**
     * 下拉刷新监听
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * 上拉加载更多监听
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
