/*
 * Feeds a searchable list of hospitals and keeps two lists: datas holds the rows shown now, and
 * results holds the full set last passed to addData. doFilter swaps in a filtered list and
 * filterReset copies results back. getView recycles rows through a ViewHolder tag and sets every
 * view it touches, because a recycled row keeps its previous state. The type given at construction
 * picks the extras: level and phone handling for 0, and an arrow_right image in the phone slot for
 * 1. In mode 0 a phone tap casts the context to AppointByHosActivity.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByHosActivity;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.Md5Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewAppointHosAdater extends SearchAdapter {
    /**
     * Rows shown now; getCount, getItem and getView read only this list. The constructor keeps the
     * caller's list itself, while addData and doFilter store copies.
     */
    private List<HosVo> datas = new ArrayList<>();
    /**
     * Unfiltered snapshot, set only by addData. It stays empty until addData runs, so calling
     * filterReset before that leaves no rows.
     */
    private List<HosVo> results = new ArrayList<>();
    private Context context;
    public List<String> levels = new ArrayList<>();
    int dp2;
    int dp8;
    // list mode, selects which row decorations are shown
    int type;

    public NewAppointHosAdater(Context context, List<HosVo> datas, int type) {
        if (datas != null) {
            this.datas = datas;
        }
        this.context = context;
        this.type = type;
        dp2 = DensityUtil.dip2px(context, 1);
        dp8 = DensityUtil.dip2px(context, 8);
    }

    /**
     * Puts separate copies into both lists, so later doFilter calls change the shown rows without
     * touching the snapshot that filterReset restores. Null empties both.
     */
    public void addData(List<HosVo> datas) {
        if (datas != null) {
            this.datas = new ArrayList<HosVo>(datas);
            this.results = new ArrayList<HosVo>(datas);
        } else {
            this.datas = new ArrayList<HosVo>();
            this.results = new ArrayList<HosVo>();
        }

        notifyDataSetChanged();
    }

    /**
     * Shows a list filtered by the caller and leaves results alone; null shows no rows.
     */
    public void doFilter(List<HosVo> datas) {
        if (datas != null) {
            this.datas = new ArrayList<HosVo>(datas);
        } else {
            this.datas = new ArrayList<HosVo>();
        }

        notifyDataSetChanged();
    }

    /**
     * Empties datas in place. While datas is still the list given to the constructor, the caller's
     * list is emptied too. results is untouched.
     */
    public void clear() {
        this.datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the snapshot list itself, so changes the caller makes to it also reach filterReset.
     */
    public List<HosVo> getAllDatas() {
        return results;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public HosVo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same hospital gets a different id once the list is filtered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is inflated with a null parent, so the root layout params in the XML are
            // not applied to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_hos_item_new, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.appoint_rl_item = (RelativeLayout) convertView.findViewById(R.id.appoint_rl_item);
            holder.appiont_rl_lay = (RelativeLayout) convertView.findViewById(R.id.appiont_rl_lay);
            holder.hos_property = (TextView) convertView.findViewById(R.id.hos_property);
            holder.is_open = (TextView) convertView.findViewById(R.id.is_open);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);
            holder.iv_tel = (ImageView) convertView.findViewById(R.id.iv_tel);
            holder.hos_iv = (ImageView) convertView.findViewById(R.id.hos_iv);
            // The holder is stored in the row's tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HosVo item = getItem(position);
        holder.title.setText(item.fullName);
        // "850" shows as "0.85km". A non-numeric distance makes Float.valueOf throw
        // NumberFormatException, and "%.2f" follows the default locale.
        if (!StringUtil.isEmpty(item.distance)) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(String.format("%.2f", Float.valueOf(item.distance) / 1000) + "km");
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        // For hosOrgFlag "1" rows, each address part is followed by two spaces, so "A|B" becomes
        // "A  B  ", and the distance and location icon are hidden. The pipe is escaped because
        // split takes a regex, and address must be non-null here.
        if ("1".equals(item.hosOrgFlag)) {
            String[] addresses = item.address.split("\\|");
            StringBuffer sb = new StringBuffer();
            for (String address : addresses) {
                sb.append(address);
                sb.append("  ");
            }
            holder.address.setText(sb);
            holder.distance.setVisibility(View.GONE);
            holder.iv_location.setVisibility(View.GONE);
        } else {
            holder.distance.setVisibility(StringUtil.isEmpty(item.distance) ? View.GONE : View.VISIBLE);
            holder.address.setText(item.address);
            holder.iv_location.setVisibility(View.VISIBLE);
        }
        // The URL is the upload base, then avatarField, a comma, and a value that
        // Md5Utils.encryptPhoto computes from the same field.
        BitmapUtil.showNetWorkImage(context, holder.hos_iv, "http://app.hospital.example/hcn-web/upload/" + item.avatarField + "," + Md5Utils.encryptPhoto(item.avatarField), R.drawable.hos_default_iv);
        if ("22".equals(item.nature)) {
            holder.hos_property.setText("专科");
        } else {
            holder.hos_property.setText("综合");
        }
        // Every branch sets the overlay, the background and the label, so a recycled row carries
        // nothing over. "1" hides the overlay with dialog_select and shows 可挂号. "0" shows the
        // overlay with selectbg and shows 未开通. Other flags fall through to the name test.
        if ("1".equals(item.openFlag)) {
            holder.appoint_rl_item.setVisibility(View.INVISIBLE);
            holder.appiont_rl_lay.setBackgroundResource(R.drawable.dialog_select);
            holder.is_open.setVisibility(View.VISIBLE);
            holder.is_open.setText("可挂号");
        } else if ("0".equals(item.openFlag)) {
            holder.appiont_rl_lay.setBackgroundResource(R.color.selectbg);
            holder.appoint_rl_item.setVisibility(View.VISIBLE);
            holder.is_open.setVisibility(View.VISIBLE);
            holder.is_open.setText("未开通");
        } else if (item.fullName.contains("皮肤病防治") || item.fullName.contains("职业病防治")) {
            holder.appoint_rl_item.setVisibility(View.INVISIBLE);
            holder.appiont_rl_lay.setBackgroundResource(R.drawable.dialog_select);
            holder.is_open.setVisibility(View.INVISIBLE);
        } else {
            holder.appiont_rl_lay.setBackgroundResource(R.color.selectbg);
            holder.appoint_rl_item.setVisibility(View.VISIBLE);
            holder.is_open.setVisibility(View.INVISIBLE);
        }
        // type is fixed for the adapter, so every row takes the same branch. Other values leave
        // rank and iv_tel as they were inflated or last set.
        if (type == 0) {
            if (!StringUtil.isEmpty(item.level)) {
                holder.rank.setVisibility(View.VISIBLE);
                holder.rank.setText(ModelCache.getInstance().getHosLevelStr(item.level));
            } else {
                holder.rank.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(item.regPhone)) {
                // Numbers are separated by '#', so "111#222" gives two. split drops trailing empty
                // parts, so "#" gives a zero-length array and the icon is hidden.
                String[] phones = item.regPhone.split("#");
                holder.iv_tel.setVisibility(phones.length > 0 ? View.VISIBLE : View.GONE);
                if (phones.length > 0) {
                    final List<String> phoneNO = Arrays.asList(phones);
                    // Each bind replaces any listener left on a recycled row. The cast needs
                    // context to be an AppointByHosActivity and fails at tap time otherwise.
                    holder.iv_tel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((AppointByHosActivity) context).call(phoneNO);
                        }
                    });
                }
            } else {
                holder.iv_tel.setVisibility(View.GONE);
            }
            // the phone icon is always hidden in this mode
            holder.iv_tel.setVisibility(View.GONE);
        } else if (type == 1) {
            // Mode 1 hides the level and sizes the phone slot to wrap_content so it fits the
            // arrow_right image set below.
            holder.rank.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(item.distance)) {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(String.format("%.2f", Float.valueOf(item.distance) / 1000) + "km");
            } else {
                holder.distance.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams layoutParams = holder.iv_tel.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.iv_tel.setImageResource(R.drawable.arrow_right);
        }
        return convertView;

    }

    /**
     * Holds the child views of one inflated row; there is one instance per row, kept in the row's
     * tag.
     */
    public class ViewHolder {
        public TextView title;

        public TextView hos_property;


        public ImageView hos_iv;

        public TextView rank;
        public TextView distance;
        public TextView address;
        public TextView is_open;
        public ImageView iv_location;
        public ImageView iv_tel;
        public RelativeLayout appoint_rl_item;
        public RelativeLayout appiont_rl_lay;
    }

    /**
     * Shows a fresh copy of the snapshot, so a later clear empties only the copy and results stays
     * intact.
     */
    public void filterReset() {
        this.datas = new ArrayList<>(results);
        notifyDataSetChanged();
    }

    /**
     * Rows change only through doFilter and filterReset; this override leaves them as they are.
     */
    @Override
    public void filter(String searchString) {
    }
}
