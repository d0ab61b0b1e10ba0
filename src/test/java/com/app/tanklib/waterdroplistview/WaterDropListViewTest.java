/*
 * Builds WaterDropListView inside a Robolectric activity. It checks that click positions are
 * shifted by the single header row and that the footer starts a load only while loading more is
 * enabled and no load is running.
 */
package com.app.tanklib.waterdroplistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The list screens read the tapped row as adapter.getItem(position - 1): the list always holds
 * one header row. Loading more is asked for only while enabled, and once until it stops.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterDropListViewTest {

	@Test
	public void rowsAreOneBelowTheirAdapterPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WaterDropListView list = new WaterDropListView(activity);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Arrays.asList("甲", "乙"));
		list.setAdapter(adapter);
		final String[] clicked = new String[1];
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the header row to reach the adapter index, as the list screens do.
				clicked[0] = adapter.getItem(position - 1);
			}
		});
		assertEquals(1, list.getHeaderViewsCount());
		// Position 2 minus the header gives index 1, which is "乙".
		list.performItemClick(null, 2, 2);
		assertEquals("乙", clicked[0]);
	}

	@Test
	public void loadMoreOnlyWhileEnabledAndOnceUntilStopped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WaterDropListView list = new WaterDropListView(activity);
		final int[] loads = new int[1];
		list.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loads[0]++;
			}
		});
		View footer = footerText(list);
		footer.performClick();
		// Loading more starts disabled, so a footer click does nothing.
		assertEquals(0, loads[0]);
		list.setPullLoadEnable(true);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// The second click falls while a load is still running and is ignored, leaving one load.
		footer.performClick();
		assertEquals(1, loads[0]);
		// Ending the load re-arms the footer, so the next click counts again.
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads[0]);
	}

	/**
	 * With an empty adapter set, the wrapped adapter's last row is the footer, and its first child
	 * is the view that takes clicks.
	 */
	private static View footerText(WaterDropListView list) {
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1));
		ListAdapter rows = list.getAdapter();
		return ((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
	}
}
