/*
 * Wraps a pull-to-refresh, load-more list found in an Activity's window or a Fragment's view,
 * giving it a linear layout, a grey divider and a data-binding RecyclerViewAdapter. The adapter
 * renders the same list object held in items, so changing items here changes what is shown. This
 * object listens both to the adapter's clicks and to the list's pull and load gestures, and
 * forwards each of them to one OnRecyclerViewListener. That listener fetches data and reports back
 * through refreshCompleted or loadMoreCompleted, which replace or append rows, count loaded pages
 * in pageIndex and stop the loading indicator.
 */
package com.galnelia.autils.recyclerview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galnelia.autils.R;
import com.galnelia.autils.view.Toaster;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class EasyRecyclerView<T> implements OnRecyclerViewAdapterListener,
		PullLoadMoreRecyclerView.PullLoadMoreListener {
	private PullLoadMoreRecyclerView recyclerView;
	private RecyclerViewAdapter adapter;
	private OnRecyclerViewListener listener;
	/**
	 * Same list instance the adapter renders, so clear and addAll here take effect once the
	 * adapter is notified.
	 */
	private List<T> items;
	private Context context;
	
	/**
	 * Number of pages loaded so far: onRefresh sets it to 0, and each completion call that gets a
	 * non-empty list adds 1.
	 */
	private int pageIndex;
	
	public EasyRecyclerView(Activity activity, int recyclerViewId, int layoutId, int variableId) {
		this.context = activity;
		init(activity.getWindow().getDecorView(), recyclerViewId, layoutId, variableId);
	}
	
	/**
	 * The fragment's view must already exist, because init looks the list up inside
	 * fragment.getView().
	 */
	public EasyRecyclerView(Fragment fragment, int recyclerViewId, int layoutId, int variableId) {
		this.context = fragment.getContext();
		init(fragment.getView(), recyclerViewId, layoutId, variableId);
	}

	private void init(View contentView, int recyclerViewId, int layoutId, int variableId) {
		recyclerView = contentView.findViewById(recyclerViewId);
		recyclerView.setLinearLayout();
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
				.color(0xffc2c2c2)
				.sizeResId(R.dimen.recycler_view_divider_size)
				.marginResId(R.dimen.recycler_view_margin_left, R.dimen.recycler_view_margin_right)
				.build());
		recyclerView.setFooterViewBackgroundColor(android.R.color.white);
		recyclerView.setColorSchemeResources(android.R.color.holo_red_dark,
				android.R.color.holo_green_dark,
				android.R.color.holo_blue_dark,
				android.R.color.holo_orange_dark);
		recyclerView.setOnPullLoadMoreListener(this);
		// Capacity 10 is only an initial size; the list grows as pages are appended.
		items = new ArrayList<>(10);
		adapter = new RecyclerViewAdapter<>(items, layoutId, variableId);
		// The listener is set before setAdapter because each data-row holder copies it when it is
		// created and never reads it again.
		adapter.setOnRecyclerViewAdapterListener(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
	}

	@Override
	public void onLongClick(View v) {
		if (listener != null) {
			listener.onLongClick(v);
		}
	}

	/**
	 * pageIndex is reset only when a listener is present, so without one a pull leaves the count
	 * unchanged.
	 */
	@Override
	public void onRefresh() {
		if (listener != null) {
			pageIndex = 0;
			listener.onRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Load-more is controlled by the widget's push-refresh switch.
	 */
	public void setLoadMoreEnable(boolean enable) {
		recyclerView.setPushRefreshEnable(enable);
	}

	public void setPullRefreshEnable(boolean enable) {
		recyclerView.setPullRefreshEnable(enable);
	}

	/**
	 * Replaces all rows. For example, after onRefresh sets pageIndex to 0, a 20-item list gives 20
	 * rows and pageIndex 1. A null or empty list leaves items empty and pageIndex at 0, and the
	 * adapter then shows its single empty-state row.
	 */
	public void refreshCompleted(List<T> list) {
		items.clear();
		if (list != null && list.size() > 0) {
			items.addAll(list);
			pageIndex ++;
		}
		adapter.notifyDataSetChanged();
		recyclerView.setPullLoadMoreCompleted();
	}

	/**
	 * Only stops the loading indicator; items and pageIndex stay as they were.
	 */
	public void refreshCompleted() {
		recyclerView.setPullLoadMoreCompleted();
	}

	/**
	 * Appends a page. For example, 20 rows with pageIndex 1 plus 20 more gives 40 rows and
	 * pageIndex 2. A null or empty page stops the indicator, leaves the count unchanged and shows
	 * a "no more data" toast.
	 */
	public void loadMoreCompleted(List<T> list) {
		if (list != null && list.size() > 0) {
			items.addAll(list);
			adapter.notifyDataSetChanged();
			recyclerView.setPullLoadMoreCompleted();
			pageIndex ++;
		} else {
			recyclerView.setPullLoadMoreCompleted();
			Toaster.normal(context, "没有更多数据了");
		}
	}

	public void loadMoreCompleted() {
		recyclerView.setPullLoadMoreCompleted();
	}

	public void scrollToTop() {
		recyclerView.scrollToTop();
	}

	public void refreshItemChanged(int position) {
		// Negative positions are ignored; upper bounds are not checked here.
		if (adapter == null || items == null || position < 0) {
			return;
		}

		adapter.notifyItemChanged(position, null);
	}

	public void refreshItemInserted(int position) {
		if (adapter == null || items == null || position < 0) {
			return;
		}

		// The caller is expected to have added the item to items already, since getItemCount reads
		// that list.
		adapter.notifyItemInserted(position);
		int itemCount = adapter.getItemCount();
		// Later rows are rebound so that their position tags shift. With 6 rows after an insert at
		// 2, rows 2 to 5 are rebound (count 4).
		if (itemCount > position) {
			adapter.notifyItemRangeChanged(position, itemCount - position);
		}
	}

	public void refreshItemRemoved(int position) {
		if (adapter == null || items == null || position < 0) {
			return;
		}

		adapter.notifyItemRemoved(position);
		int itemCount = adapter.getItemCount();
		// When the last row was removed, itemCount equals position and no range update is sent.
		// With 5 rows, removing index 4 leaves itemCount 4.
		if (itemCount > position) {
			adapter.notifyItemRangeChanged(position, itemCount - position);
		}
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * Swaps the list in both this object and the adapter, but sends no notify call to the adapter.
	 */
	public void setItems(List<T> items) {
		this.items = items;
		adapter.setItems(items);
	}

	/**
	 * Each setItemDecora or setItemDecoraRes call adds another divider on top of the one added in
	 * init; none of them replaces it.
	 */
	public void setItemDecora(int color) {
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
				.color(color)
				.sizeResId(R.dimen.recycler_view_divider_size)
				.marginResId(R.dimen.recycler_view_margin_left, R.dimen.recycler_view_margin_right)
				.build());
	}

	public void setItemDecoraRes(int colorRes) {
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
				.colorResId(colorRes)
				.sizeResId(R.dimen.recycler_view_divider_size)
				.marginResId(R.dimen.recycler_view_margin_left, R.dimen.recycler_view_margin_right)
				.build());
	}

	/**
	 * Size and margins here are raw pixel values, whereas the Res variants take dimension resource
	 * ids.
	 */
	public void setItemDecora(int color, int size, int marginLeft, int marginRight) {
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
				.color(color)
				.size(size)
				.margin(marginLeft, marginRight)
				.build());
	}

	public void setItemDecoraRes(int colorRes, int sizeRes, int marginLeftRes, int marginRightRes) {
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
				.colorResId(colorRes)
				.sizeResId(sizeRes)
				.marginResId(marginLeftRes, marginRightRes)
				.build());
	}
}
