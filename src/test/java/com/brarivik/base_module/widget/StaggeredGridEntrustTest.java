/*
 * Lays out five items in a two-column vertical StaggeredGridLayoutManager inside a 1080x1920
 * RecyclerView, with a decoration that delegates every item's offsets to StaggeredGridEntrust(20,
 * 30, 0). Item 0 spans both columns as a header, and items 1 and 2 are expected to share the row
 * under it. The test reads top decoration heights from the layout manager to check the header's
 * gap and the missing top gap of the row below.
 */
package com.brarivik.base_module.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The staggered grid's spacing, laid out in a two-column list. */
@RunWith(RobolectricTestRunner.class)
public class StaggeredGridEntrustTest {

    @Test
    public void itemsOfTheRowBelowAFullWidthHeaderGetNoTopGap() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        list.setLayoutManager(manager);
        // The header's top gap asserted below is 30, the same as the second argument.
        final StaggeredGridEntrust entrust = new StaggeredGridEntrust(20, 30, 0);
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                entrust.getItemOffsets(outRect, view, parent, state);
            }
        });
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Every item is 100 px high and fills its span, so items 1 and 2 line up only if
                // their top offsets match.
                item.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // the header at 0 spans both columns
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(position == 0);
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // Measuring and laying out with exact sizes makes the layout manager place the children
        // now, so findViewByPosition returns views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(30, manager.getTopDecorationHeight(manager.findViewByPosition(0)));
        // items 1 and 2 form the row under the header: the header's bottom gap parts them from it
        assertEquals(0, manager.getTopDecorationHeight(manager.findViewByPosition(1)));
        assertEquals(0, manager.getTopDecorationHeight(manager.findViewByPosition(2)));
        // Equal tops confirm that items 1 and 2 sit side by side in one row.
        assertEquals(manager.findViewByPosition(1).getTop(), manager.findViewByPosition(2).getTop());
    }
}
