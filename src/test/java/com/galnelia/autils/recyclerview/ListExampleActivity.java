/*
 * Test host for EasyRecyclerView: it builds the pull view in code and attaches a list bound to
 * simple_list_item_1 through ItemBinding. As the listener, it records each call and answers
 * refresh and load-more by posting pages.
 */
package com.galnelia.autils.recyclerview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An example caller: its layout holds a PullLoadMoreRecyclerView, and its listener feeds pages of
 * 20 rows and notes the calls it gets. ListFragment holds a list in a fragment's view.
 */
public class ListExampleActivity extends FragmentActivity implements OnRecyclerViewListener {
	EasyRecyclerView<String> list;
	/**
	 * Call log that the tests check in order, with entries such as "refresh" or "click 1".
	 */
	final List<String> calls = new ArrayList<>();

	static List<String> page(int index) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			// page(1) yields "row 20" to "row 39".
			rows.add("row " + (index * 20 + i));
		}
		return rows;
	}

	static View listView(Context context) {
		PullLoadMoreRecyclerView view = new PullLoadMoreRecyclerView(context);
		// The EasyRecyclerView constructors below receive this id.
		view.setId(android.R.id.list);
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(listView(this));
		list = new EasyRecyclerView<>(this, android.R.id.list, android.R.layout.simple_list_item_1, ItemBinding.BR_ITEM);
		list.setOnRecyclerViewListener(this);
	}

	@Override
	public void onRefresh() {
		calls.add("refresh");
		// Posting delivers the page after onRefresh returns, as an asynchronous load would.
		findViewById(android.R.id.list).post(() -> list.refreshCompleted(page(0)));
	}

	@Override
	public void onLoadMore() {
		calls.add("loadMore");
		// The current page index is the next page to fetch: 1 after a refresh.
		findViewById(android.R.id.list).post(() -> list.loadMoreCompleted(page(list.getPageIndex())));
	}

	@Override
	public void onClick(View v) {
		calls.add("click " + v.getTag());
	}

	@Override
	public void onLongClick(View v) {
		calls.add("longClick " + v.getTag());
	}

	public static class ListFragment extends Fragment {
		EasyRecyclerView<String> list;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return listView(getContext());
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			// Created in onViewCreated, once the view from onCreateView exists, with the fragment
			// as owner.
			list = new EasyRecyclerView<>(this, android.R.id.list, android.R.layout.simple_list_item_1, ItemBinding.BR_ITEM);
		}
	}
}
