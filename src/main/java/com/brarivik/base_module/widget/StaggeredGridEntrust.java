package com.brarivik.base_module.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class StaggeredGridEntrust extends SpacesItemDecorationEntrust {

  public StaggeredGridEntrust(int leftRight, int topBottom, int defaultDividerColor) {
    super(leftRight, topBottom, defaultDividerColor);
  }

  @Override
  void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

  }

  @Override
  void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
    //得到StaggeredGridLayoutManager
    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
    //得到lp，需要知道ItemView占了几列
    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

    //得到该View的position
    int position = parent.getChildAdapterPosition(view);

    //计算总列数
    int spanCount = layoutManager.getSpanCount();
    //计算该View占了几列
    int spanSize = lp.isFullSpan() ? layoutManager.getSpanCount() : 1;

    //根据列数计算，这个Item属于第几组（行）
    int spanGroupIndex = getSpanGroupIndex(position, spanCount, spanSize);
    // A one-column item of the first group sits in the column of its position; one that does not
    // follows a full-span item (e.g. a header), so it is in a later group.
    if (spanGroupIndex == 0 && !lp.isFullSpan() && lp.getSpanIndex() != position) {
      spanGroupIndex = 1;
    }

    //垂直滚动
    if (layoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
      //如果 是第一组 设置上padding值
      if (spanGroupIndex == 0) {
        // Only the first group gets a top gap while every item gets a bottom gap, so rows are
        // spaced by topBottom once.
        rect.top = topBottom;
      }

      //如果 设置当前Item满列的那么就按照传进来的水平
      if (lp.isFullSpan()) {
        rect.left = leftRight;
        rect.right = leftRight;
      } else {

        // Edges get leftRight and neighbours sum to it, e.g. spanCount 3, leftRight 30 gives
        // left/right 30/10, 20/20, 10/30.
        rect.left = (int) ((float) (spanCount - lp.getSpanIndex()) / (float) spanCount * leftRight);
        rect.right = (int) ((float) leftRight * (spanCount + 1) / (float) spanCount - rect.left);
      }
      //当前Item设置bottom
      rect.bottom = topBottom;
    } else {
      //水平滚动，逻辑和上面基本一致
      //如果是第一列的话，左边设置paddingLeft
      if (spanGroupIndex == 0) {
        rect.left = leftRight;
      }
      if (lp.isFullSpan()) {
        rect.top = topBottom;
        rect.bottom = topBottom;
      } else {
        
          rect.top = (int) ((float) (spanCount - lp.getSpanIndex()) / (float) spanCount * topBottom);
          rect.bottom = (int) ((float) topBottom * (spanCount + 1) / (float) spanCount - rect.top);
      }

        rect.right = leftRight;
    }

  }


  /**
   * 得到当前item属于第几组(行)
   *
   * @param position  position
   * @param spanCount 总列数
   * @param spanSize  当前View占了几列
   * @return 返回索引
   */
  public int getSpanGroupIndex(int position, int spanCount, int spanSize) {
    int span = 0;
    int group = 0;
    // Counts every earlier item as taking the current item's spanSize; a position of -1 skips the
    // loop and yields group 0.
    for (int i = 0; i < position; i++) {
      span += spanSize;
      //如果行数已经满了，就+一行
      if (span == spanCount) {
        group++;
        span = 0;
      } else if (span > spanCount) {
        //如果行数已经 超出最高
        group++;
        span = spanSize;
      }
    }
    // An item that does not fit in the remaining span starts the next group.
    if (span + spanSize > spanCount)
      group++;
    return group;
  }
}
