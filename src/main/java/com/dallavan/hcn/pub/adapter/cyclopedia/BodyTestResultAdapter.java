/*
 * Turns a list of BodyTestResultVo records into list rows, each showing a type name and icon, a
 * score drawn on a PercentView, and a result badge. getView maps the physiqueType codes "2" to
 * "10" onto a name and drawable and sets the PercentView scale from the score. It then picks the
 * badge text, background and padding from identifyResult. Type "10" uses a different label for
 * result 2 than the other types do. Rows whose result is not 3 open MedicineGuideActivity with the
 * type code as the "type" extra when tapped. refresh swaps in a new list and makes the host list
 * rebind its rows.
 */
package com.dallavan.hcn.pub.adapter.cyclopedia;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.service.body.MedicineGuideActivity;
import com.dallavan.hcn.pub.model.cyclopedia.BodyTestResultVo;
import com.dallavan.hcn.pub.view.PercentView;

import java.util.List;

public class BodyTestResultAdapter extends BaseAdapter {
    private Context context;
    private List<BodyTestResultVo> list;

    public BodyTestResultAdapter(Context context, List<BodyTestResultVo> datas) {
        this.context = context;
        this.list = datas;
    }

    /**
     * Replaces the held list instead of copying into it, and notifyDataSetChanged makes the host
     * list call getCount and getView again.
     */
    public void refresh(List<BodyTestResultVo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every bind inflates and looks up views anew and each row
        // starts from its layout defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.item_body_test_result, null);
        PercentView percentView = (PercentView) view.findViewById(R.id.pv_icon);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvScore = (TextView) view.findViewById(R.id.tv_score);
        TextView tvState = (TextView) view.findViewById(R.id.tv_state);
        TextView tvZyzd = (TextView) view.findViewById(R.id.tv_zyzd);
        ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);

        // Declared final so the click listener below can capture it.
        final String type = list.get(position).physiqueType;
        int identifyResult = list.get(position).identifyResult; //1.是；2.倾向；3.否。
        // A code outside "2" to "10" matches no branch and leaves the name and icon as the layout
        // defines them.
        if (type.equals("2")) {
            tvName.setText("阳虚质");
            percentView.setBimapResID(R.drawable.yang_yxz);
        } else if (type.equals("3")) {
            tvName.setText("阴虚质");
            percentView.setBimapResID(R.drawable.yin_yxz);
        } else if (type.equals("4")) {
            tvName.setText("气虚质");
            percentView.setBimapResID(R.drawable.deficiency_qxz);
        } else if (type.equals("5")) {
            tvName.setText("痰湿质");
            percentView.setBimapResID(R.drawable.sputum_tsz);
        } else if (type.equals("6")) {
            tvName.setText("湿热质");
            percentView.setBimapResID(R.drawable.humid_srz);
        } else if (type.equals("7")) {
            tvName.setText("血淤质");
            percentView.setBimapResID(R.drawable.blood_xyz);
        } else if (type.equals("8")) {
            tvName.setText("特禀质");
            percentView.setBimapResID(R.drawable.specific_tbtz);
        } else if (type.equals("9")) {
            tvName.setText("气郁质");
            percentView.setBimapResID(R.drawable.stagnation_qyz);
        } else if (type.equals("10")) {
            tvName.setText("平和质");
            percentView.setBimapResID(R.drawable.peaceful_phz);
        }
        // Scores above 10 use a scale of 100 and others a scale of 10: exchangeCore 8 draws 8 of
        // 10, while 42 draws 42 of 100.
        if (list.get(position).exchangeCore > 10) {
            percentView.setTotalProgress(100);
        } else {
            percentView.setTotalProgress(10);
        }
        percentView.setProgress(list.get(position).exchangeCore);
        // The badge, guidance text and arrow are reset to visible before the switch, and only
        // result 3 hides them.
        tvState.setVisibility(View.VISIBLE);
        tvZyzd.setVisibility(View.VISIBLE);
        iv_arrow.setVisibility(View.VISIBLE);
        // The two branches differ only in the result 2 label; results 1 and 3 are handled the same
        // way in both.
        if(!type.equals("10")){ //平和质和其他体质不一样
            // A value other than 1, 2 or 3 matches no case, leaving the badge visible with its
            // layout text and background.
            switch (identifyResult) {
                case 1:
                    tvState.setText("是");
                    tvState.setBackgroundResource(R.drawable.red_circle);
                    tvState.setPadding(2, 2, 2, 2);
                    break;
                case 2:
                    tvState.setText("倾向是");
                    tvState.setBackgroundResource(R.drawable.orange_oval);
                    tvState.setPadding(5, 2, 5, 2);
                    break;
                case 3://否
                    tvState.setVisibility(View.GONE);
                    tvState.setText("");
                    tvZyzd.setVisibility(View.GONE);
                    iv_arrow.setVisibility(View.GONE);
                    break;
            }
        }else{
            switch (identifyResult) {
                case 1:
                    tvState.setText("是");
                    tvState.setBackgroundResource(R.drawable.red_circle);
                    tvState.setPadding(2, 2, 2, 2);
                    break;
                case 2:
                    tvState.setText("基本是");
                    tvState.setBackgroundResource(R.drawable.orange_oval);
                    tvState.setPadding(5, 2, 5, 2);
                    break;
                case 3://否
                    tvState.setVisibility(View.GONE);
                    tvState.setText("");
                    tvZyzd.setVisibility(View.GONE);
                    iv_arrow.setVisibility(View.GONE);
                    break;
            }
        }
        // Only rows not marked 3 get a listener, which matches the hidden arrow on those rows.
        if(identifyResult!=3){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "type" extra carries the same string code tested above, for example "5".
                    Intent intent = new Intent(context, MedicineGuideActivity.class);
                    intent.putExtra("type", type);
                    context.startActivity(intent);
                }
            });
        }

        // The score label is the number followed by the unit character, so 42 gives "42分".
        tvScore.setText(list.get(position).exchangeCore + "分");
        return view;
    }
}
