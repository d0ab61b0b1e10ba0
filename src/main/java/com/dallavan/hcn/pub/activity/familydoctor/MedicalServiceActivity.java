/*
 * Shows a vertical list of family-doctor signing records, one row per person, with a booking tile
 * under each row that opens the doctor booking screen for that record. onCreate sets the layout
 * and then runs initView, initData and initEvent in that order, because the later two use the
 * views the first one finds. The nested adapter fills each row and sends clicks on the phone icon
 * and on module tiles to the activity's shared onItemClickListener. Each click carries a tpos
 * code, -1 for the phone icon and 1 for booking, and the listener picks its action from the
 * clicked view's id and that code.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.familydoctor.order.OrderDoctorActivity;
import com.dallavan.hcn.pub.util.RecyclerViewUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MedicalServiceActivity extends BaseActivity {

    private RecyclerView recyclerview;
    private MedicalServiceAdapter adapter;
    private ImageView iv_back;
    private ImageView iv_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_service);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_add = (ImageView) findViewById(R.id.iv_add);
    }

    private void initData() {
        RecyclerViewUtil.initLinearV(baseContext, recyclerview);
        adapter = new MedicalServiceAdapter(R.layout.item_medical_service, AppApplication.userInfoVo.mpiId);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListener);

    }

        /**
         * Binds one QuerySignListVo per row and compares each record's mpiId with the one given at
         * construction to tell the user's own records from other people's.
         */
        static class MedicalServiceAdapter extends CommonAdapter<QuerySignListVo> {



        /**
         * The logged-in user's mpiId, taken from AppApplication.userInfoVo when the activity
         * builds the adapter.
         */
        private String mpiId;

        public MedicalServiceAdapter(int layoutId, String mpiId) {
            super(layoutId);
            this.mpiId = mpiId;
        }



        @Override
        protected void convert(final ViewHolder holder, final QuerySignListVo item, final int position) {
            RelativeLayout rlAll = (RelativeLayout) holder.getView(R.id.rl_all);//整体布局
            TextView tvWho = (TextView) holder.getView(R.id.tv_who);//如果是自己就显示 我的， 别人就显示昵称
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            TextView tv_group = (TextView) holder.getView(R.id.tv_group);
            TextView tvInstitutions = (TextView) holder.getView(R.id.tv_institutions);
            TextView tvTime = (TextView) holder.getView(R.id.tv_time);
            ImageView ivPhone = (ImageView) holder.getView(R.id.iv_phone);//电话
            RelativeLayout rl_1 = (RelativeLayout) holder.getView(R.id.rl_1);
            SimpleDraweeView iv_acatar = (SimpleDraweeView) holder.getView(R.id.iv_avatar);

            LinearLineWrapLayout layApp = (LinearLineWrapLayout) holder.getView(R.id.layApp);



            // Padding is set on both branches because row views are recycled. A row that was once
            // first would otherwise keep its 25 px top gap at another position.
            if (position == 0) {
                rlAll.setPadding(0, 25, 0, 0);//第一条顶部留出间距
            } else {
                rlAll.setPadding(0, 0, 0, 0);
            }
            // The user's own record gets the "我的" label, the "my" background and a visible phone
            // icon. Another person's record shows their name on the "other" background and hides
            // the phone icon.
            if (item.mpiId.equals(mpiId)) {//如果是自己的数据
                tvWho.setText("我的");
                tvWho.setBackgroundResource(R.drawable.order_medical_service_my);
                ivPhone.setVisibility(View.VISIBLE);
            } else {
                tvWho.setText(item.personName);
                tvWho.setBackgroundResource(R.drawable.order_medical_service_other);
                ivPhone.setVisibility(View.GONE);
            }
            // The avatar URL joins the HCN base URL, "upload/" and item.personHeader, then is
            // sized to the avatar view's layout width. avatar_none is the fallback image.
            ImageUtilFamilyDoctor.showNetWorkImage(iv_acatar, ImageSizeUtil.getHeaderUrl(ImageUrlUtil.getUrl(Constants.getHcnUrl() + "upload/", item.personHeader), iv_acatar.getLayoutParams().width), R.drawable.avatar_none);
            tvName.setText(item.personName);
            tv_group.setText(item.teamName);
            tvInstitutions.setText(item.address);
            tvTime.setText("签约周期：" + item.giveCycleTime());

            // Forwards to the shared listener with tpos -1, a code the listener's switch does not
            // act on.
            ivPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemViewClick(view, holder, item, position, -1);
                    }

                }
            });



            // Each tile is a quarter of the screen width minus 11 dp. For example, on a 1080 px
            // screen at density 3 this gives 270 - 33 = 237 px.
            int width = AppApplication.getWidthPixels() / 4 - DensityUtil.dip2px(AppApplication.getAppContext(), 11);

            // A recycled holder still holds the tiles from its previous bind. Without clearing
            // them, tiles would pile up on every rebind.
            layApp.removeAllViews();

            // Adds the single booking tile with tpos 1, which is the code the activity's listener
            // checks to open OrderDoctorActivity.
            layApp.addView(createAppView(holder.getContext(),"预约",R.drawable.medical_service_order
                    ,new Intent(holder.getContext(), OrderDoctorActivity.class)
                    ,width,holder,item,position,1));



        }


        /**
         * Inflates one module tile, sets its label and icon, and gives it a fixed width with
         * wrapped height so the wrapping layout can place four per line. A click passes the row's
         * holder, item, position and this tile's tpos to the shared listener.
         */
        View createAppView(Context context, String name, int icon, Intent intent, int width, final ViewHolder holder, final QuerySignListVo item,final int position, final int tpos){
            LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(width,LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout view = (LinearLayout)View.inflate(context, R.layout.item_medical_service_module,null);
            ((TextView)view.findViewById(R.id.tvName)).setText(name);
            ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(icon);
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemViewClick(view, holder, item, position, tpos);
                    }
                }
            });
            return view;
    }




}




    /**
     * Handles clicks only when the clicked view's id is ll_layApp. For tpos 1 it starts
     * OrderDoctorActivity with the row's QuerySignListVo as the extra "QuerySignListVo".
     */
    MultiItemTypeAdapter.OnItemClickListener onItemClickListener = new MultiItemTypeAdapter.OnItemClickListener() {


        @Override
        public void onItemViewClick(View view, ViewHolder holder, Object data, int position, int tpos) {
            switch (view.getId()) {
                case R.id.ll_layApp:

                    Log.e("吉尔伽美什", tpos + "");
                    QuerySignListVo item = (QuerySignListVo) data;
                    if(tpos == 1){
                        Intent intent = new Intent(holder.getContext(), OrderDoctorActivity.class);
                        intent.putExtra("QuerySignListVo", item);
                        startActivity(intent);
                    }




                    break;
            }


        }

        // Whole-row clicks do nothing, and onItemLongClick returns false, so long presses are not
        // consumed.
        @Override
        public void onItemClick(ViewGroup parent, View view, ViewHolder holder, List list, int position) {
        }

        @Override
        public boolean onItemLongClick(ViewGroup parent, View view, ViewHolder holder, List list, int position) {
            return false;
        }
    };




    /**
     * Both the back icon and the add icon only close this screen.
     */
    private void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }

    /**
     * Views are looked up in initView, so this override has no body.
     */
    @Override
    public void findView() {

    }
}
