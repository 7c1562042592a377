/*
 * Robolectric tests of EasyRecyclerView through ListExampleActivity. They cover paging counts and
 * the page index, the empty row, pull-to-refresh and load-more reaching the listener, row clicks,
 * a list in a fragment, and position tags and divider spacing after item changes. Each test starts
 * from a fresh activity.
 */
package com.galnelia.autils.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galnelia.autils.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EasyRecyclerViewTest {
	private ListExampleActivity activity;
	private EasyRecyclerView<String> list;
	private RecyclerView rows;

	@Before
	public void createList() {
		activity = Robolectric.buildActivity(ListExampleActivity.class).setup().get();
		list = activity.list;
		rows = rows((ViewGroup) activity.findViewById(android.R.id.list));
	}

	/**
	 * Reaches the RecyclerView inside the PullLoadMoreRecyclerView: its first child is a ViewGroup
	 * whose second child holds the rows.
	 */
	private static RecyclerView rows(ViewGroup pullLoadMore) {
		// The SwipeRefreshLayout holds its progress circle first, then the list.
		return (RecyclerView) ((ViewGroup) pullLoadMore.getChildAt(0)).getChildAt(1);
	}

	private static String text(RecyclerView rows, int child) {
		// Runs pending main-looper work first, so posted callbacks and layout finish before a row
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) rows.getChildAt(child)).getText().toString();
	}

	@Test
	public void pagesFillTheListAndAnEmptyOneShowsTheEmptyRow() {
		list.refreshCompleted(ListExampleActivity.page(0));
		assertEquals("row 0", text(rows, 0));
		assertEquals(20, rows.getAdapter().getItemCount());
		// One page loaded means page index 1; the next load-more asks for page 1, rows 20 to 39.
		assertEquals(1, list.getPageIndex());

		list.loadMoreCompleted(ListExampleActivity.page(1));
		assertEquals(40, rows.getAdapter().getItemCount());
		assertEquals(2, list.getPageIndex());
		// An empty page keeps the count and the index and shows a toast instead.
		list.loadMoreCompleted(new ArrayList<>());
		assertEquals(40, rows.getAdapter().getItemCount());
		assertEquals(2, list.getPageIndex());
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// A null refresh result shows a single empty-state row.
		list.refreshCompleted(null);
		assertEquals(activity.getString(R.string.list_empty), text(rows, 0));
		assertEquals(1, rows.getAdapter().getItemCount());

		list.setItems(new ArrayList<>());
		list.refreshCompleted(ListExampleActivity.page(0));
		assertEquals(20, rows.getAdapter().getItemCount());
	}

	@Test
	public void aListInAFragmentsViewShowsItsRows() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListExampleActivity.ListFragment fragment = new ListExampleActivity.ListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.list.refreshCompleted(ListExampleActivity.page(0));
		assertEquals("row 0", text(rows((ViewGroup) fragment.getView()), 0));
	}

	@Test
	public void aPullRefreshesTheLastRowLoadsMoreAndWithNoListenerNeither() {
		// Starting from index 3, a pull must reset the index to 0 before the listener's posted
		// refreshCompleted sets it to 1.
		list.setPageIndex(3);
		((SwipeRefreshLayout.OnRefreshListener) activity.findViewById(android.R.id.list)).onRefresh();
		assertEquals(0, list.getPageIndex());
		text(rows, 0);
		// Scrolling far past the end reaches the last row and triggers load-more, which loads page
		// 1, giving 40 rows and index 2.
		rows.scrollBy(0, 100000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("refresh", "loadMore"), activity.calls);
		assertEquals(40, rows.getAdapter().getItemCount());
		assertEquals(2, list.getPageIndex());

		// With no listener, neither a pull nor a scroll changes the index or adds calls.
		list.setOnRecyclerViewListener(null);
		((SwipeRefreshLayout.OnRefreshListener) activity.findViewById(android.R.id.list)).onRefresh();
		rows.scrollBy(0, 100000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getPageIndex());
		assertEquals(2, activity.calls.size());
	}

	@Test
	public void clicksOnARowReachTheListener() {
		list.refreshCompleted(ListExampleActivity.page(0));
		text(rows, 0);
		// Row tags are adapter positions, so the second child reports 1.
		rows.getChildAt(1).performClick();
		rows.getChildAt(1).performLongClick();
		assertEquals(Arrays.asList("click 1", "longClick 1"), activity.calls);
	}

	@Test
	public void changedRowsAreReboundAndDividersKeepTheirSize() {
		// Without an item animator, inserts and removals land at once and children map to
		// positions directly.
		rows.setItemAnimator(null);
		list.refreshCompleted(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e")));
		list.getItems().add(2, "new");
		list.refreshItemInserted(2);
		// Tags follow positions after each change, so shifted rows were rebound, not just moved.
		assertTags("a", "b", "new", "c", "d", "e");
		list.getItems().remove(0);
		list.refreshItemRemoved(0);
		assertTags("b", "new", "c", "d", "e");
		list.getItems().set(1, "changed");
		list.refreshItemChanged(1);
		assertTags("b", "changed", "c", "d", "e");
		// The gap between two rows equals the divider size resource.
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.recycler_view_divider_size),
				rows.getChildAt(1).getTop() - rows.getChildAt(0).getBottom());
	}

	private void assertTags(String... texts) {
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < texts.length; i++) {
			shown.add(text(rows, i));
			assertEquals(i, rows.getChildAt(i).getTag());
		}
		assertEquals(Arrays.asList(texts), shown);
	}
}
