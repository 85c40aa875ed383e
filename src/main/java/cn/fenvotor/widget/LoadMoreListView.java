package cn.fenvotor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.fenvotor.zhantu.R;

/**
 * ListView that asks for the next page when the user scrolls to its last row. It adds no header,
 * so item positions are data positions; its footer, shown while a page loads, is not clickable.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private View mFooterContent;
	private OnLoadMoreListener mLoadMoreListener;

	private boolean mIsLoadingMore = false;
	private boolean mLoadMoreEnabled = true;
	private int mScrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(
				R.layout.widget_load_more_footer, this, false);
		mFooterContent = footer.findViewById(R.id.widget_load_more_content);
		// The footer stays in the list; only its content hides, so the list's item count never
		// changes while paging.
		mFooterContent.setVisibility(View.GONE);
		// false makes the footer neither clickable nor selectable, so taps on it reach no item
		// listener.
		addFooterView(footer, null, false);

		// Registered on the list itself; another call to setOnScrollListener would replace it and
		// stop paging.
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * Called by the owner when the page asked for by onLoadMore has come back.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mFooterContent.setVisibility(View.GONE);
	}

	/**
	 * false stops further pages (e.g. after an empty page); true allows them again on a reload.
	 */
	public void enableLoadMore(boolean enable) {
		mLoadMoreEnabled = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only a scroll by the user loads more, so a list that is being refilled does not.
		boolean dataShown = totalItemCount > getFooterViewsCount();
		// For example first 10, visible 6, total 16 (15 rows plus footer): 16 >= 16, so the footer
		// row is on screen.
		boolean lastRowVisible = firstVisibleItem + visibleItemCount >= totalItemCount;
		if (mLoadMoreListener != null && mLoadMoreEnabled && !mIsLoadingMore && dataShown
				&& lastRowVisible && mScrollState != SCROLL_STATE_IDLE) {
			// Set before the listener runs so further scroll events ask for nothing until
			// onLoadMoreComplete.
			mIsLoadingMore = true;
			mFooterContent.setVisibility(View.VISIBLE);
			mLoadMoreListener.onLoadMore();
		}
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
