/*
 * Lists hospitals with their name, address, a "专科" or "综合" label taken from nature, a
 * registration-status label and a distance in kilometres. type is fixed at construction and picks
 * the variant. Type 0 adds a level badge and a phone handler that calls into AppointByHosActivity.
 * Type 1 hides the level and turns the phone icon into an arrow. results keeps the set last given
 * to addData while datas is what is shown, and doFilter and filterReset switch between a subset
 * and the full set.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByHosActivity;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.HosVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppointHosAdater extends SearchAdapter {
    private Context context;
    private List<HosVo> datas = new ArrayList<HosVo>();
    private List<HosVo> results = new ArrayList<HosVo>();
    int dp2;
    int dp8;
    int type;
    public List<String> levels = new ArrayList<String>();

    /**
     * The given list becomes the displayed list directly. results stays empty until addData is
     * called.
     */
    public AppointHosAdater(Context context, List<HosVo> data, int type) {
        if (data != null)
            this.datas = data;
        this.context = context;
        this.type = type;
        dp2 = DensityUtil.dip2px(context, 1);
        dp8 = DensityUtil.dip2px(context, 8);
    }

    /**
     * Each list gets its own copy, so filtering datas never changes results. A null argument gives
     * two empty lists.
     */
    public void addData(List<HosVo> data) {
        if (data != null) {
            datas = new ArrayList<HosVo>(data);
            results = new ArrayList<HosVo>(data);
        } else {
            datas = new ArrayList<HosVo>();
            results = new ArrayList<HosVo>();
        }
        notifyDataSetChanged();
    }

    /**
     * The subset is built by the caller, usually from getAllDatas. Only the displayed list is
     * replaced.
     */
    public void doFilter(List<HosVo> list) {
        if (list != null) {
            datas = new ArrayList<HosVo>(list);
        } else {
            datas = new ArrayList<HosVo>();
        }
        notifyDataSetChanged();
    }

    public void filterReset() {
        datas = new ArrayList<HosVo>(results);
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live results list, not a copy.
     */
    public List<HosVo> getAllDatas() {
        return results;
    }

    public int getCount() {
        return datas.size();
    }

    public HosVo getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView title;
        public TextView hos_property;
        public TextView is_open;
        public TextView rank;
        public TextView address;
        public TextView distance;
        public ImageView iv_tel;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_hos_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.hos_property = (TextView) convertView.findViewById(R.id.hos_property);
            holder.is_open = (TextView) convertView.findViewById(R.id.is_open);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.iv_tel = (ImageView) convertView.findViewById(R.id.iv_tel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HosVo hosVo = getItem(position);
        holder.title.setText(hosVo.fullName);
        holder.address.setText(hosVo.address);

        // nature 机构性质 22 专科，其余为综合
        if ("22".equals(hosVo.nature)) {
            holder.hos_property.setText("专科");
        } else {
            holder.hos_property.setText("综合");
        }

        // openFlag "1" and "0" each show their own label. Any other value, including null, makes
        // the label INVISIBLE, so it still takes up its space in the row.
        if ("1".equals(hosVo.openFlag)) {
            holder.is_open.setVisibility(View.VISIBLE);
            holder.is_open.setText("可挂号");
        } else {
            if ("0".equals(hosVo.openFlag)) {
                holder.is_open.setVisibility(View.VISIBLE);
                holder.is_open.setText("未开通");
            } else {
                holder.is_open.setVisibility(View.INVISIBLE);
            }
        }

        // distance is read as metres and shown in kilometres with two decimals: "1234" becomes
        // 1.234 and prints as "1.23km". A value Float.valueOf cannot parse throws
        // NumberFormatException. String.format uses the default locale, so the decimal separator
        // follows the device setting.
        if (!StringUtil.isEmpty(hosVo.distance)) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(String.format("%.2f", Float.valueOf(hosVo.distance) / 1000 ) + "km");
        } else {
            holder.distance.setVisibility(View.GONE);
        }

        // The level badge is shown only for type 0, and ModelCache turns the level code into text.
        if (type == 0) {
            if (!StringUtil.isEmpty(hosVo.level)) {
                holder.rank.setVisibility(View.VISIBLE);
                holder.rank.setText(ModelCache.getInstance().getHosLevelStr(hosVo.level));
            } else {
                holder.rank.setVisibility(View.GONE);
            }

            // 挂号电话按钮，设置点击后最终仍隐藏
            if (!StringUtil.isEmpty(hosVo.regPhone)) {
                // regPhone holds numbers separated by "#", so "123#456" gives two entries. They
                // are handed as one list to AppointByHosActivity.call, which needs context to be
                // that activity.
                String[] regPhone1 = hosVo.regPhone.split("#");
                holder.iv_tel.setVisibility(regPhone1.length > 0 ? View.VISIBLE : View.GONE);
                if (regPhone1.length > 0) {
                    final List<String> phoneNO = Arrays.asList(regPhone1);
                    holder.iv_tel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AppointByHosActivity) context).call(phoneNO);
                        }
                    });
                }
            } else {
                holder.iv_tel.setVisibility(View.GONE);
            }
            holder.iv_tel.setVisibility(View.GONE);
        } else if (type == 1) {
            holder.rank.setVisibility(View.GONE);

            if (!StringUtil.isEmpty(hosVo.distance)) {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(String.format("%.2f", Float.valueOf(hosVo.distance) / 1000 ) + "km");
            } else {
                holder.distance.setVisibility(View.GONE);
            }

            // The width and height are changed on the existing params object so the view wraps the
            // arrow image that replaces the phone icon.
            ViewGroup.LayoutParams lp = holder.iv_tel.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.iv_tel.setImageResource(R.drawable.arrow_right);
        }
        return convertView;
    }

    /**
     * Does nothing; the displayed list changes only through addData, doFilter, filterReset and
     * clear.
     */
    @Override
    public void filter(String filterStr) {

    }
}
