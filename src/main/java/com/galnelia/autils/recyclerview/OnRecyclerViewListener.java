package com.galnelia.autils.recyclerview;

/**
 * Row clicks, pull-to-refresh and load-more of an EasyRecyclerView.
 */
public interface OnRecyclerViewListener extends OnRecyclerViewAdapterListener {
	void onRefresh();

	void onLoadMore();
}
