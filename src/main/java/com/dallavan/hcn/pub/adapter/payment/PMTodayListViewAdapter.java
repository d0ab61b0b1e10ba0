/*
 * Binds paid-fee records into list rows that show the document and receipt numbers, fee type,
 * amount, date, collector, a status badge and per-record guide lines. Each position's row view is
 * inflated once and cached in mapView, then refilled with that record's data on every getView
 * call. Taps go three ways: the barcode image goes to the OnClickShowDialog callback, the whole
 * row opens the payment detail screen, and the navigation button opens hospital navigation built
 * from the adapter's single HosVo. setOnClickShowDialog must be called before any barcode tap,
 * because the click handler calls the callback directly.
 */
package com.dallavan.hcn.pub.adapter.payment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.map.HospitalNavigationActivity;
import com.dallavan.hcn.pub.activity.app.payment.PMTodayListDetailActivity;
import com.dallavan.hcn.pub.activity.my.card.CardCodePreViewDialog;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.app.map.HospitalDetailVo;
import com.dallavan.hcn.pub.model.app.payment.PMGetAlreadyPayListVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 今日缴费清单adapter
 */
public class PMTodayListViewAdapter extends BaseAdapter {

    /**
     * Receiver of barcode taps. It is only assigned through setOnClickShowDialog.
     */
    private OnClickShowDialog onClickShowDialog;
    private Context mContext;
    /**
     * Row views keyed by list position. Each position gets its own view, and entries are never
     * removed, so the map grows to one view per distinct position shown.
     */
    private Map<Integer, View> mapView;
    private List<PMGetAlreadyPayListVo> mPmGetAlreadyPayListVos;
    private String sType;
    private CardCodePreViewDialog dialog;
    private HosVo hosVo;
    private int lastPosition = 0;
    private ListView lv_listview;
    private int width;
    private int height;

    public PMTodayListViewAdapter(Context mContext, List<PMGetAlreadyPayListVo> mPmGetAlreadyPayListVos, String sType, HosVo hosVo, ListView listView) {
        this.mContext = mContext;
        this.mPmGetAlreadyPayListVos = mPmGetAlreadyPayListVos;
        this.sType = sType;
        this.hosVo = hosVo;
        this.lv_listview = listView;
        mapView = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mPmGetAlreadyPayListVos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPmGetAlreadyPayListVos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View itemView;
        // The cache is looked up by position instead of using convertView. A position's view is
        // inflated and has its children looked up once, and later calls for the same position
        // reuse that exact view with its ViewHolder tag.
        if (mapView.get(position) == null) {
            viewHolder = new ViewHolder();
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_pm_today, null);
            viewHolder.allView = (RelativeLayout) itemView.findViewById(R.id.pm_all);
            viewHolder.iv_barcodes = (ImageView) itemView.findViewById(R.id.iv_barcodes);
            viewHolder.iv_take_medicine = (ImageView) itemView.findViewById(R.id.iv_take_medicine);
            viewHolder.tv_medicinelist = (Button) itemView.findViewById(R.id.tv_medicinelist);
            viewHolder.rl_detail = (RelativeLayout) itemView.findViewById(R.id.rl_detail);
            viewHolder.rl_navigation0 = (RelativeLayout) itemView.findViewById(R.id.rl_navigation0);
            viewHolder.rl_navigation1 = (RelativeLayout) itemView.findViewById(R.id.rl_navigation1);
            viewHolder.tv_navigation0 = (Button) itemView.findViewById(R.id.tv_navigation0);
            viewHolder.tv_navigation1 = (Button) itemView.findViewById(R.id.tv_navigation1);
            viewHolder.tv_receipt_num = (TextView) itemView.findViewById(R.id.tv_receipt_num);
            viewHolder.tv_charge_project_type = (TextView) itemView.findViewById(R.id.tv_charge_project_type);
            viewHolder.tv_money_num = (TextView) itemView.findViewById(R.id.tv_money_num);
            viewHolder.tv_remark_explain = (TextView) itemView.findViewById(R.id.tv_remark_explain);
            viewHolder.tv_payee = (TextView) itemView.findViewById(R.id.tv_payee);
            viewHolder.tv_ymd = (TextView) itemView.findViewById(R.id.tv_ymd);
            viewHolder.tv_doc_num = (TextView) itemView.findViewById(R.id.tv_doc_num);
            viewHolder.rl_barcode = (RelativeLayout) itemView.findViewById(R.id.rl_barcode);
            viewHolder.rl_takeme_dicine = (RelativeLayout) itemView.findViewById(R.id.rl_takeme_dicine);
            viewHolder.ll_remark = (LinearLayout) itemView.findViewById(R.id.ll_remark);
            itemView.setTag(viewHolder);
            mapView.put(position, itemView);
        } else {
            itemView = mapView.get(position);
            viewHolder = (ViewHolder) itemView.getTag();
        }

        //单据号
        viewHolder.tv_doc_num.setText(mPmGetAlreadyPayListVos.get(position).feeNo);
        //收据编号
        viewHolder.tv_receipt_num.setText(mPmGetAlreadyPayListVos.get(position).invoiceNo);
        //收费项目类型
        viewHolder.tv_charge_project_type.setText(mPmGetAlreadyPayListVos.get(position).feeType);
        //金额
        viewHolder.tv_money_num.setText(mPmGetAlreadyPayListVos.get(position).totalFee);
        //备注说明
        viewHolder.tv_remark_explain.setText(mPmGetAlreadyPayListVos.get(position).feeDesc);
        //年月日
        viewHolder.tv_ymd.setText(mPmGetAlreadyPayListVos.get(position).payedDate);

        //收款人
        viewHolder.tv_payee.setText(mPmGetAlreadyPayListVos.get(position).tollCollectorName);
        // "1".equals tolerates a null flag. A flag of "1" shows a take-medicine or execute badge
        // depending on the fee type, "3" shows the refund image and "4" shows the cancel image.
        // Any other value, including null, hides the badge container.
        if ("1".equals(mPmGetAlreadyPayListVos.get(position).executeFlag)) {
            // Only fee type codes "21", "22" and "23" get the take-medicine image. Every other
            // code under flag "1" gets the execute image.
            if (mPmGetAlreadyPayListVos.get(position).feeTypeCode.equals("21") || mPmGetAlreadyPayListVos.get(position).feeTypeCode.equals("22") || mPmGetAlreadyPayListVos.get(position).feeTypeCode.equals("23")) {//1-21 1-22，1-23三种药品的情况
                viewHolder.iv_take_medicine.setImageResource(R.drawable.pm_take_medicine);
            } else {
                viewHolder.iv_take_medicine.setImageResource(R.drawable.pm_execute);
            }
            viewHolder.rl_takeme_dicine.setVisibility(View.VISIBLE);
        } else if ("3".equals(mPmGetAlreadyPayListVos.get(position).executeFlag)) {
            viewHolder.iv_take_medicine.setImageResource(R.drawable.refund);
            viewHolder.rl_takeme_dicine.setVisibility(View.VISIBLE);
        } else if ("4".equals(mPmGetAlreadyPayListVos.get(position).executeFlag)) {
            viewHolder.iv_take_medicine.setImageResource(R.drawable.cancel);
            viewHolder.rl_takeme_dicine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_takeme_dicine.setVisibility(View.GONE);
        }

        //条形码
        viewHolder.iv_barcodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the tapped row's barcode and patient name, sex and age to the registered
                // callback, which decides how to present them.
                onClickShowDialog.onClickShowDialog(mPmGetAlreadyPayListVos.get(position).barCode, mPmGetAlreadyPayListVos.get(position).patientName, mPmGetAlreadyPayListVos.get(position).sex, mPmGetAlreadyPayListVos.get(position).age);
            }
        });
        // Posting defers the read until after layout, when the image has a measured size. The
        // width check skips the case where the view has not been laid out yet, so zero sizes never
        // overwrite earlier values.
        viewHolder.iv_barcodes.post(new Runnable() {
            @Override
            public void run() {
                if (mPmGetAlreadyPayListVos != null && mPmGetAlreadyPayListVos.size() > 0 && viewHolder.iv_barcodes.getWidth() != 0) {
                    width = viewHolder.iv_barcodes.getWidth();
                    height = viewHolder.iv_barcodes.getHeight();
                }
            }
        });
        //点击进入详情
        viewHolder.allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PMTodayListDetailActivity.class);
                // This local shadows the hosVo field, so the hospital values below must be read
                // through PMTodayListViewAdapter.this.hosVo, while feeNo comes from the record.
                PMGetAlreadyPayListVo hosVo = mPmGetAlreadyPayListVos.get(position);//跳转到关联家庭的支付清单
                // Key1 is the selected family member's mpiId when one is selected. Otherwise it
                // falls back to the logged-in user's mpiId.
                if (AppApplication.selectFamilyVo != null) {
                    intent.putExtra("Key1", AppApplication.selectFamilyVo.mpiId);
                } else {
                    intent.putExtra("Key1", AppApplication.userInfoVo.mpiId);
                }
                intent.putExtra("Key2", PMTodayListViewAdapter.this.hosVo.orgId);
                intent.putExtra("branchCourtsId", PMTodayListViewAdapter.this.hosVo.branchCourtsId);
                intent.putExtra("Key3", hosVo.feeNo);
                mContext.startActivity(intent);
            }
        });
        //取药地址导航
        viewHolder.rl_navigation1.setVisibility(View.VISIBLE);
        viewHolder.rl_navigation0.setVisibility(View.GONE);
        viewHolder.tv_navigation1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No local shadows hosVo here, so every row navigates to the adapter's one
                // hospital. Its fields are copied into a HospitalDetailVo, which is what the
                // navigation screen receives under "vo".
                Intent _Intent = new Intent(mContext, HospitalNavigationActivity.class);
                HospitalDetailVo hvo = new HospitalDetailVo();
                hvo.orgId = hosVo.orgId;
                hvo.fullName = hosVo.fullName;
                hvo.nature = hosVo.nature;
                hvo.level = hosVo.level;
                hvo.address = hosVo.address;
                hvo.latitude = hosVo.latitude;
                hvo.longitude = hosVo.longitude;
                _Intent.putExtra("vo", hvo);
                mContext.startActivity(_Intent);
            }
        });

        // The cached row is reused on every bind. Without clearing, each getView call would append
        // another copy of the guide lines to the same container.
        viewHolder.ll_remark.removeAllViews();
        // Null or empty guides leave the container empty. Otherwise each guide gets one inflated
        // row showing its item name and address.
        if (mPmGetAlreadyPayListVos.get(position).guides != null && mPmGetAlreadyPayListVos.get(position).guides.size() > 0) {
            for (int i = 0; i < mPmGetAlreadyPayListVos.get(position).guides.size(); i++) {
                View view1 = LayoutInflater.from(mContext).inflate(R.layout.view_remark, null);
                ((TextView) view1.findViewById(R.id.tv_1)).setText(mPmGetAlreadyPayListVos.get(position).guides.get(i).itemName);
                ((TextView) view1.findViewById(R.id.tv_2)).setText(mPmGetAlreadyPayListVos.get(position).guides.get(i).address);
                viewHolder.ll_remark.addView(view1);
            }
        }


        return itemView;
    }

    /**
     * Only swaps the list reference. The caller has to call notifyDataSetChanged, and the views
     * cached in mapView stay and are refilled from the new list by position.
     */
    public void setList(List<PMGetAlreadyPayListVo> mPmGetAlreadyPayListVos) {
        this.mPmGetAlreadyPayListVos = mPmGetAlreadyPayListVos;
    }

    public void setOnClickShowDialog(OnClickShowDialog onClickShowDialog) {
        this.onClickShowDialog = onClickShowDialog;
    }

    /**
     * Callback that receives the barcode and patient details of the row whose barcode image was
     * tapped.
     */
    public interface OnClickShowDialog {
        void onClickShowDialog(String barCode, String patientName, String sex, String age);
    }

    /**
     * Holds the child views of one row, looked up once at inflation and stored as the row view's
     * tag.
     */
    public class ViewHolder {
        public RelativeLayout allView;
        public ImageView iv_barcodes, iv_take_medicine;
        public Button tv_medicinelist;
        public RelativeLayout rl_detail;
        public RelativeLayout rl_navigation0, rl_navigation1;
        public Button tv_navigation0, tv_navigation1;
        public RelativeLayout rl_barcode, rl_takeme_dicine;
        public TextView tv_receipt_num, tv_charge_project_type, tv_money_num, tv_remark_explain, tv_payee, tv_ymd, tv_doc_num;
        public LinearLayout ll_remark;
    }

}
