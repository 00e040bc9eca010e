/*
 * Extends ListView with a pull-down header and a footer that opens by a pull-up or a click, both
 * handled in onTouchEvent. Each move compares the finger's raw Y with the previous event. At the
 * top of the list the difference, divided by OFFSET_RADIO, resizes the header hint. At the end of
 * the list the same scaled difference only adds up in mPullUp. On finger up or cancel, a pull past
 * mRefreshHeight starts a refresh or a load and calls the listener; otherwise the header
 * collapses. The mPullRefreshing and mPullLoading flags stay set until the owner calls stopRefresh
 * or stopLoadMore, and they block new pulls until then.
 */
package com.garnedor.mep.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.R;

/**
 * ListView with pull-to-refresh and load-more. Pulling down at the top opens the header; let go
 * past its full height and the list calls onRefresh() until stopRefresh(). Pulling up at the end,
 * or clicking the footer, calls onLoadMore() until stopLoadMore(). The header is a list header
 * (getHeaderViewsCount() is 1) that can't be clicked as a row.
 */
public class XListView extends ListView {

    /**
     * 下拉刷新/上拉加载的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The pull travels this much less than the finger. */
    private final static float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;

    private TextView mHeaderHint;
    /**
     * Pixel threshold a pull must pass, for both refresh and load, and also the height the header
     * is held at while refreshing.
     */
    private int mRefreshHeight;
    /**
     * Current header hint height in pixels. It is never negative because setHeaderHeight clamps
     * it, and zero means closed.
     */
    private int mHeaderHeight = 0;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private View mFooterView;
    private TextView mFooterHint;
    /**
     * Makes sure the footer is added once, even when setAdapter is called again with a new
     * adapter.
     */
    private boolean mIsFooterReady = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    /**
     * Raw Y of the previous touch event, or -1 between gestures. A MOVE with no DOWN before it
     * starts from its own position, so its delta is zero.
     */
    private float mLastY = -1;
    /**
     * Total scaled upward pull at the list end. It is only a number; the footer itself never
     * moves.
     */
    private float mPullUp = 0;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // 60dp converted to pixels, e.g. 180px on a screen with density 3.
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        View headerView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        mHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        // The header is added before any adapter, so position 0 is always the header, and the
        // getFirstVisiblePosition() == 0 test in onTouchEvent relies on that.
        addHeaderView(headerView, null, false);

        mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // The hint starts hidden; only setPullLoadEnable(true) shows it.
        mFooterHint.setVisibility(View.GONE);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startLoadMore itself ignores this click while loading is disabled or a load is
                // already running.
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次, as the last view of the list
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * 是否可以下拉刷新. While a refresh is running the header stays open.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // During a refresh the header is left open so the refreshing state stays visible;
        // stopRefresh closes it later.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    /**
     * 是否可以加载更多: shows or hides the footer.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // If a load is still running when loading is turned back on, the footer keeps the
            // loading text instead of resetting to idle.
            mFooterHint.setText(mPullLoading ? "正在加载..." : "查看更多");
            mFooterHint.setVisibility(View.VISIBLE);
        } else {
            mFooterHint.setVisibility(View.GONE);
        }
    }

    /**
     * 停止刷新, closing the header.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        // Does nothing when no load is running, so calling it twice is harmless.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderHint.setText("正在刷新...");
        // Snaps the header to exactly the threshold height for the whole refresh, e.g. a 250px
        // pull settles at 180px.
        setHeaderHeight(mRefreshHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Both the footer click and the release after a pull go through this check, so one load
        // never calls onLoadMore twice.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // A negative height from an upward drag is clamped to zero, which closes the header.
        mHeaderHeight = Math.max(height, 0);
        // Requires the hint's parent in xlistview_header to be a LinearLayout, otherwise this cast
        // throws.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderHint.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeaderHint.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the pull-up total, so an earlier pull that was too short
                // does not carry over.
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // A positive delta means the finger moved down since the last event.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Enters when the finger pulls down at the top, or whenever the header is already
                // open, so an upward move can push an open header closed.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    // 下拉: the header opens with the finger
                    setHeaderHeight((int) (mHeaderHeight + deltaY / OFFSET_RADIO));
                    // Example: with the header at 100px and a 36px downward move, the height
                    // becomes 100 + 36/1.8 = 120px. The text switches to release-to-refresh once
                    // the height passes mRefreshHeight.
                    mHeaderHint.setText(mHeaderHeight > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned to its first item while the header grows, so the rows
                    // don't scroll away under the finger.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mPullUp > 0 || deltaY < 0)) {
                    // 上拉
                    mPullUp = Math.max(mPullUp - deltaY / OFFSET_RADIO, 0);
                    // An upward move of 36px (delta -36) adds 20 to mPullUp. A downward move
                    // subtracts from it, but never below zero.
                    mFooterHint.setText(mPullUp > mRefreshHeight ? "松开载入更多" : "查看更多");
                }
                break;
            default:
                // ACTION_UP / ACTION_CANCEL
                mLastY = -1;
                // A release during a running refresh leaves the header as it is. Otherwise the
                // header either starts a refresh or collapses.
                if (!mPullRefreshing && mHeaderHeight > 0) {
                    // If pull refresh was turned off during the gesture, an open header just
                    // closes.
                    if (mEnablePullRefresh && mHeaderHeight > mRefreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // A short pull puts back the idle footer text, unless a running load is showing
                // its own text.
                if (mPullUp > 0) {
                    if (mPullUp > mRefreshHeight) {
                        startLoadMore();
                    } else if (!mPullLoading) {
                        mFooterHint.setText("查看更多");
                    }
                    mPullUp = 0;
                }
                break;
        }
        // The base ListView still gets every event, so normal scrolling and item clicks keep
        // working alongside the pull handling.
        return super.onTouchEvent(ev);
    }
}
