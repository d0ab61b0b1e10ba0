/*
 * Holds the user's cards in its own list and shows the type name and number in each row. Callers
 * load, append, replace by id or remove cards, and each of these refreshes the list. The delete
 * action is routed back to the hosting MyCardsActivity.
 */
package com.dallavan.hcn.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.my.card.MyCardsActivity;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.my.CardVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的就诊卡列表
 */
public class MyCardAdapter extends BaseAdapter {
    private final Context context;
    private final List<CardVo> data = new ArrayList<>();

    public MyCardAdapter(Context context) {
        this.context = context;
    }

    /**
     * Despite the name, this replaces the whole list; a null list leaves it empty.
     */
    public void addData(List<CardVo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(CardVo vo) {
        data.add(vo);
        notifyDataSetChanged();
    }

    /**
     * 换成编辑后的卡（按 id 对应）
     */
    public void changeData(CardVo vo) {
        // Every entry with an equal non-null id is replaced; entries without an id never match,
        // and an unknown id changes nothing but still refreshes.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).id != null && data.get(i).id.equals(vo.id)) {
                data.set(i, vo);
            }
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        data.remove(position);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_card, parent, false);
        }
        final CardVo vo = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_card_type)).setText(ModelCache.getInstance().getCardTypeStr(vo.cardType));
        ((TextView) convertView.findViewById(R.id.tv_card_no)).setText(vo.cardNo);
        // The host must be MyCardsActivity or the cast fails on tap; the position passed is the
        // one captured when this row was bound.
        convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyCardsActivity) context).performDelete(vo, position);
            }
        });
        return convertView;
    }
}
