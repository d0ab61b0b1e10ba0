/*
 * Feeds a list of DeptModelVo entries into list rows whose look and text depend on an integer type
 * fixed at construction. Even types act as a selectable menu: the row at currIndex gets a white
 * background and a visible left marker, and changeState moves that marker. Odd types are plain
 * rows with a divider unless search mode is on. Types below 2 show stardardDeptName, 2 shows name,
 * 3 shows a doctor or a department with a rating bar, and 5 and 7 show departmentName. Type 1 in
 * search mode and type 7 forward row clicks to the hosting activity.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByDeptActivity;
import com.dallavan.hcn.pub.activity.app.queue.DeptSearchActivity;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.view.CustomRatingBar;

import java.util.ArrayList;
import java.util.List;

public class AppointDeptAdapter extends SearchAdapter {
    public Context context;
    /**
     * Public and edited in place by addData and clear, so a non-null list passed to the
     * constructor is shared with the caller and changes along with it.
     */
    public List<DeptModelVo> data;
    /**
     * Position of the highlighted row for even types. addData resets it to 0 only when it receives
     * a non-null list, and clear leaves it as it was.
     */
    private int currIndex;
    private int type;
    private int padding10;
    /**
     * Set through setSearch. In search mode, odd-type rows never have their divider made visible
     * here, and type 1 rows get a click handler.
     */
    private boolean isSearch;

    public AppointDeptAdapter(Context context, List<DeptModelVo> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
        if (this.data == null) {
            this.data = new ArrayList<DeptModelVo>();
        }
        // Read once here. getView uses twice this offset as the left padding for odd types.
        padding10 = context.getResources().getDimensionPixelOffset(R.dimen.padding10);
    }

    public void setSearch(boolean b){
        isSearch = b;
    }

    /**
     * Refills the same list object instead of swapping it, so any reference to data stays valid. A
     * null argument only empties the list and keeps currIndex where it was.
     */
    public void addData(List<DeptModelVo> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
            currIndex = 0;
        }
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }


    public int getCount() {
        return data.size();
    }

    public DeptModelVo getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView menuText;
        public TextView v_divider;
        public CustomRatingBar level_star;
        public View v_left;
        public RelativeLayout lay;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_dept_item, null);
            holder.menuText = (TextView) convertView.findViewById(R.id.menuText);
            holder.v_divider = (TextView) convertView.findViewById(R.id.v_divider);
            holder.level_star = (CustomRatingBar) convertView.findViewById(R.id.level_star);
            holder.v_left = convertView.findViewById(R.id.v_left);
            holder.lay = (RelativeLayout) convertView.findViewById(R.id.lay);

            // Gravity and padding are applied only when a row is first inflated. Because type
            // never changes after construction, recycled rows already carry the right settings.
            if (type % 2 == 0) {
                holder.menuText.setGravity(Gravity.CENTER);
            } else {
                if(type%2==1) {
                    holder.menuText.setPadding(padding10 * 2, 0, 0, 0);
                }
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DeptModelVo item = getItem(position);
        // Highlight state is set on every bind, because a recycled row may still carry the
        // highlight of another position.
        if (type % 2 == 0) {
            if (currIndex == position) {
                convertView.setBackgroundResource(R.color.white);
                holder.v_left.setVisibility(View.VISIBLE);
            } else {
                holder.v_left.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.bg_select);
            }
        } else {
            // Outside search mode the divider is made visible. In search mode it is not touched,
            // so it stays as inflated.
            if (!isSearch)
                holder.v_divider.setVisibility(View.VISIBLE);
            holder.v_left.setVisibility(View.GONE);
        }

        if (type < 2) {
            holder.menuText.setText(item.stardardDeptName);
            // The listener covers the whole row and captures this item. It casts context to
            // AppointByDeptActivity, so type 1 search mode needs the adapter to be built with that
            // activity.
            if(type == 1 && isSearch){
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AppointByDeptActivity) context).searchClick(item);
                    }
                });
            }
        } else if (type == 2) {
            holder.menuText.setText(item.name);
        } else if (type == 3) {
            holder.menuText.setTag(item.queueFlag);
            if (item.doctor != null) {
                // The department name is split on "门诊", and only the part before the first match
                // is shown in full-width brackets. For example, "眼科门诊" gives "眼科", so the row
                // reads name（眼科）. A name starting with the marker gives an empty s[0], and then
                // only the doctor's name is shown. regDeptName must be non-null here.
                String[] s = item.regDeptName.split("门诊");
                if (!TextUtils.isEmpty(s[0])) {
                    holder.menuText.setText(item.doctor.name + "（" + s[0] + "）");
                } else {
                    holder.menuText.setText(item.doctor.name);
                }
                holder.level_star.setVisibility(View.GONE);
            } else {
                holder.menuText.setText(item.regDeptName);
                holder.level_star.setVisibility(View.VISIBLE);
                // Codes "001" to "004" set INDEX to 4 down to 1, so "002" gives 3. Any other code,
                // including null, hides the bar.
                if ("001".equals(item.keyDeptCode)) {
                    holder.level_star.INDEX = 4;
                } else if ("002".equals(item.keyDeptCode)) {
                    holder.level_star.INDEX = 3;
                } else if ("003".equals(item.keyDeptCode)) {
                    holder.level_star.INDEX = 2;
                } else if ("004".equals(item.keyDeptCode)) {
                    holder.level_star.INDEX = 1;
                } else {
                    holder.level_star.setVisibility(View.GONE);
                }
            }
        } else if (type == 5) {
            holder.menuText.setText(item.departmentName);
        } else if (type == 7) {
            holder.menuText.setText(item.departmentName);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the item is passed on, departmentName and departmentId are copied
                    // into regDeptName and regDeptId on the shared item, so the receiver sees them
                    // in the reg fields. context must be a DeptSearchActivity.
                    item.regDeptName = item.departmentName;
                    item.regDeptId = item.departmentId;
                    ((DeptSearchActivity) context).searchClick(item);
                }
            });
        }
        return convertView;
    }

    /**
     * A repeated position returns early and skips the redraw. Otherwise the highlight moves and
     * every row is refreshed, which only shows for even types.
     */
    public void changeState(int position) {
        if (currIndex == position) {
            return;
        }

        currIndex = position;
        notifyDataSetChanged();
    }

    public int getCurrIndex() {
        return currIndex;
    }

    /**
     * Does nothing; the list changes only through addData and clear.
     */
    @Override
    public void filter(String filterStr) {

    }
}
