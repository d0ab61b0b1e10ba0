/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, an Android library no Maven registry
 * serves any more): a ListView whose rows show the buttons of a swipe menu (made by the
 * SwipeMenuCreator) when swiped to the left, or when smoothOpenMenu opens them; a tap on a button
 * calls the OnMenuItemClickListener with the row's position and the button's index, and the menu
 * closes unless the listener returns true. No slide animation: the menu shows at once.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps the app's adapter so that each row holds the app's own view, followed by buttons for the
 * one open position; swipes, smoothOpenMenu and smoothCloseMenu change only that position and
 * redraw every row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int openPosition = -1;
    private float downX;
    private int downPosition = -1;
    private MenuAdapter menuAdapter;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    public void smoothOpenMenu(int position) {
        openPosition = position;
        menuAdapter.notifyDataSetChanged();
    }

    public void smoothCloseMenu() {
        openPosition = -1;
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
                if (downPosition != INVALID_POSITION && Math.abs(dx) > slop) {
                    if (dx < 0) {
                        smoothOpenMenu(downPosition - getHeaderViewsCount());
                    } else {
                        smoothCloseMenu();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Each row: the app's view, then its menu buttons (shown while the row's menu is open). */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = convertView instanceof LinearLayout && convertView.getTag() == this
                    ? (LinearLayout) convertView : null;
            View content = inner.getView(position, row == null ? null : row.getChildAt(0), parent);
            row = new LinearLayout(getContext());
            row.setTag(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // In this stub the creator runs only for the open row, with a new menu each time the
            // row is bound, whereas the library builds a menu for every new row view.
            if (menuCreator != null && position == openPosition) {
                final SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    SwipeMenuItem item = menu.getMenuItems().get(i);
                    TextView button = new TextView(getContext());
                    button.setText(item.getTitle());
                    button.setGravity(Gravity.CENTER);
                    button.setTextColor(item.getTitleColor());
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    button.setBackground(item.getBackground());
                    final int index = i;
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean keep = onMenuItemClickListener != null
                                    && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                            if (!keep) {
                                smoothCloseMenu();
                            }
                        }
                    });
                    row.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
