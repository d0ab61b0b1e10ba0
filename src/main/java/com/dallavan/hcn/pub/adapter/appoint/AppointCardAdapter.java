/*
 * Shows the cards for an appointment and marks the selected one by matching card numbers. The
 * hosting AppointChooseCardActivity supplies the inflater and receives the tapped card, while
 * setCurrentIndex moves the mark.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.AppointChooseCardActivity;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.my.CardVo;

import java.util.List;

/**
 * 预约卡选择列表：卡类型（没有类型名的按类型代码取）与卡号，选中的卡打勾，点选即回传
 */
public class AppointCardAdapter extends BaseAdapter {
    private final AppointChooseCardActivity activity;
    private final List<CardVo> data;
    private CardVo current;

    public AppointCardAdapter(Context context, List<CardVo> data) {
        // The context must be AppointChooseCardActivity; any other context fails this cast at
        // construction.
        this.activity = (AppointChooseCardActivity) context;
        this.data = data;
    }

    /**
     * 标出选中的卡（按卡号对应）并刷新
     */
    public void setCurrentIndex(CardVo card) {
        current = card;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CardVo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.mLayoutInflater.inflate(R.layout.item_appoint_card, parent, false);
        }
        // A card's own type text wins; only when it is null is the name looked up from ModelCache
        // by type code.
        final CardVo vo = data.get(position);
        // Null entries keep their slot in the list but are hidden.
        if (vo == null) {
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        // Reset here because a recycled view may have been hidden for a null entry.
        convertView.setVisibility(View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.tv_card_type)).setText(vo.cardTypeText != null
                ? vo.cardTypeText : ModelCache.getInstance().getCardTypeStr(vo.cardType));
        ((TextView) convertView.findViewById(R.id.tv_card_no)).setText(vo.cardNo);
        // Cards match by number, not by identity; a null current card or a null number leaves the
        // row unmarked.
        boolean checked = current != null && vo.cardNo != null && vo.cardNo.equals(current.cardNo);
        ((ImageView) convertView.findViewById(R.id.iv_check)).setImageResource(
                checked ? R.drawable.btn_checked_n : R.drawable.btn_checked_p);
        // Tapping any row hands its card to the activity's setResult(CardVo) overload.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(vo);
            }
        });
        return convertView;
    }
}
