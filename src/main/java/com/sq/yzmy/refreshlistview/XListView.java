/*
 * Extends ListView so that finger moves at the top grow a header row, and fires refresh or
 * load-more callbacks. onTouchEvent tracks movement through mLastY and resizes the header with
 * setHeaderHeight. On release it either collapses the header or pins it at mRefreshHeight and
 * calls onRefresh. onScroll and the footer's click both go through startLoadMore, where the
 * mLoading flag keeps a load from starting twice. The owner must set a listener before enabling
 * pulls or loads, and must call stopRefresh and stopLoadMore when its work ends so the flags
 * clear.
 */
package com.sq.yzmy.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sq.yzmy.R;

/**
 * ListView with a pull-down refresh header and a load-more footer, both added as rows.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    // Header height in dp that a released pull must reach to refresh.
    private static final int REFRESH_HEIGHT = 60;
    // The header opens this many times slower than the finger moves.
    private static final float OFFSET_RATIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private View mHeader;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private View mFooter;
    /**
     * Release threshold in pixels, converted from REFRESH_HEIGHT dp in the constructor.
     */
    private int mRefreshHeight;
    /**
     * Off by default: until the owner enables them, pulls and loads do nothing.
     */
    private boolean mPullRefresh;
    private boolean mPullLoad;
    private boolean mAutoLoad;
    /**
     * True from a released pull until stopRefresh; while set, moves leave the header alone and
     * releases are ignored.
     */
    private boolean mRefreshing;
    /**
     * Set only through setFooterLoading; blocks startLoadMore until stopLoadMore or
     * setPullLoadEnable clears it.
     */
    private boolean mLoading;
    /**
     * Raw Y of the previous event, so each move adds only its own distance.
     */
    private float mLastY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent; addView below gives it the LinearLayout params that
        // setHeaderHeight later edits.
        mHeader = LayoutInflater.from(context).inflate(R.layout.vw_list_header, null);
        mHeaderHint = mHeader.findViewById(R.id.header_hint_text);
        mHeaderTime = mHeader.findViewById(R.id.header_time);
        // Wrapped, as a ListView measures a row of height 0 at its full height.
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as a header, the row always sits at list position 0, ahead of every message.
        addHeaderView(headerRow);
        mFooter = LayoutInflater.from(context).inflate(R.layout.vw_list_footer, this, false);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Starts the footer idle, with the spinner hidden and the load-more hint shown.
        setFooterLoading(false);
        // Example: at density 2.0 the threshold is 60 × 2 = 120 px.
        mRefreshHeight = (int) (REFRESH_HEIGHT * getResources().getDisplayMetrics().density);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
    }

    // Shows or hides the footer; either way a load in progress ends.
    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
        setFooterLoading(false);
        if (!enable) {
            removeFooterView(mFooter);
        } else if (getFooterViewsCount() == 0) {
            addFooterView(mFooter);
        }
    }

    // On, the footer coming into view loads; a tap on it loads either way.
    public void setAutoLoadEnable(boolean enable) {
        mAutoLoad = enable;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        setFooterLoading(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The header's current layout height is the whole pull state; it starts at 0 from the
        // params set in the constructor.
        int height = mHeader.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top, a pull down opens the header instead of scrolling.
                if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    // Example: a 90 px move down adds 90 / 1.8 = 50 px. Moving up gives a negative
                    // delta that shrinks the header, and setHeaderHeight stops it at 0.
                    height += (int) (deltaY / OFFSET_RATIO);
                    setHeaderHeight(height);
                    mHeaderHint.setText(height < mRefreshHeight ? R.string.pull_to_refresh : R.string.release_to_refresh);
                    // Consuming the move keeps ListView from scrolling under the pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A height of 0 means no pull happened, so ordinary taps and flings pass through
                // unchanged.
                if (!mRefreshing && height > 0) {
                    // The end of a pull clicks no row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    // Example at density 2.0: a release at 119 px collapses the header, and one at
                    // 120 px starts a refresh.
                    if (height < mRefreshHeight) {
                        setHeaderHeight(0);
                    } else {
                        mRefreshing = true;
                        // The header stays at exactly the threshold height until stopRefresh sets
                        // it back to 0.
                        setHeaderHeight(mRefreshHeight);
                        mHeaderHint.setText(R.string.refreshing);
                        mListener.onRefresh();
                    }
                }
                break;
        }
        // Every event, including the rewritten cancel, still reaches ListView for its own
        // scrolling and click handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last visible row is the footer, below at least one message.
        if (mAutoLoad && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            // This can fire on every scroll callback while the footer is visible; the mLoading
            // check in startLoadMore keeps it to one load.
            startLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void startLoadMore() {
        // Does nothing while loading is disabled or a load is already running.
        if (mPullLoad && !mLoading) {
            setFooterLoading(true);
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        params.height = Math.max(height, 0);
        mHeader.setLayoutParams(params);
    }

    private void setFooterLoading(boolean loading) {
        mLoading = loading;
        mFooter.findViewById(R.id.footer_progressbar).setVisibility(loading ? VISIBLE : GONE);
        ((TextView) mFooter.findViewById(R.id.footer_hint_text)).setText(loading ? R.string.loading : R.string.load_more);
    }
}
