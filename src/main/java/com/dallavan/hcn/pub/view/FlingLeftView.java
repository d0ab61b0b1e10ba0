/*
 * List row built as a horizontal LinearLayout. The caller's content view fills the left with
 * weight 1, and a fixed-width delete label sits on the right, hidden until expand. shrink hides
 * the label again, and isExpanded reports its visibility.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;

/**
 * 列表的一行：左边是内容，向左滑出右边的“删除”（id 为 holder），shrink 收起
 */
public class FlingLeftView extends LinearLayout {

    private View holder;

    public FlingLeftView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        TextView delete = new TextView(context);
        // The id lets code outside the row find the delete label inside it.
        delete.setId(R.id.holder);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35));
        delete.setGravity(Gravity.CENTER);
        // 80dp converted to pixels, for example 160px at density 2.
        int width = (int) (80 * context.getResources().getDisplayMetrics().density);
        holder = delete;
        addView(holder, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        holder.setVisibility(GONE);
    }

    public void setContentView(View contentView) {
        // Inserting at index 0 keeps the content to the left of the delete label, and width 0 with
        // weight 1 takes all the remaining space. Calling this twice adds a second content view.
        addView(contentView, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** 露出删除 */
    public void expand() {
        holder.setVisibility(VISIBLE);
    }

    /** 收起删除 */
    public void shrink() {
        holder.setVisibility(GONE);
    }

    public boolean isExpanded() {
        return holder.getVisibility() == VISIBLE;
    }
}
