/*
 * Lists the service packages of one signed contract and lets the user pick a service item inside a
 * package to book. onCreate reads the contract object from the intent, builds the action bar and
 * list in findView, then starts GetServiceBagListTask, which fetches the packages for the
 * contract's signId off the UI thread and hands them to the adapter. Each package row expands into
 * one child view per service item. Tapping a child goes through adapterListener, which passes the
 * contract and the chosen package and item IDs to OrderDoctorSubmitActivity. The action-bar right
 * button opens the booking record screen for the same mpiId and signId.
 */
package com.dallavan.hcn.pub.activity.familydoctor.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.familydoctor.CommonAdapter;
import com.dallavan.hcn.pub.activity.familydoctor.MultiItemTypeAdapter;
import com.dallavan.hcn.pub.activity.familydoctor.OrderServicePackageListVo;
import com.dallavan.hcn.pub.activity.familydoctor.QuerySignListVo;
import com.dallavan.hcn.pub.activity.familydoctor.ViewHolder;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.EffectUtil;
import com.dallavan.hcn.pub.util.RecyclerViewUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDoctorActivity extends BaseActivity {
    private RecyclerView recyclerview;
    private OrderDoctorAdapter adapter;
    private GetServiceBagListTask getServiceBagListTask;
    private QuerySignListVo querySignListVo;
    /**
     * Listener given to the adapter; only onItemViewClick acts, while the row click does nothing
     * and the long click returns false, so that event is not consumed.
     */
    MultiItemTypeAdapter.OnItemClickListener adapterListener = new MultiItemTypeAdapter.OnItemClickListener() {
        @Override
        public void onItemViewClick(View View, ViewHolder holder, Object obj, final int position, int index) {
            // obj is the package bound to the row, and index is the position of the tapped item in
            // its signServiceslist as captured in createAppView, so giveServiceItemsVo(index)
            // picks the item whose view was clicked; tapping the third child gives index 2.
            OrderServicePackageListVo orderServicePackageListVo=(OrderServicePackageListVo)obj;

            Intent intent = new Intent(baseContext, OrderDoctorSubmitActivity.class);
            intent.putExtra("QuerySignListVo",querySignListVo);
            intent.putExtra("signPackId",orderServicePackageListVo.signPackId);
            intent.putExtra("spPackId",orderServicePackageListVo.spPackId);
            intent.putExtra("spPackName",orderServicePackageListVo.spPackName);
            intent.putExtra("signServiceId",orderServicePackageListVo.giveServiceItemsVo(index).signServiceId);
            intent.putExtra("spServiceId",orderServicePackageListVo.giveServiceItemsVo(index).spServiceId);
            intent.putExtra("serviceName",orderServicePackageListVo.giveServiceItemsVo(index).serviceName);
            startActivity(intent);
        }

        @Override
        public void onItemClick(ViewGroup parent, View view, ViewHolder holder, List List, int pos) {

        }

        @Override
        public boolean onItemLongClick(ViewGroup parent, View view, ViewHolder holder, List List, int pos) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_doctor);
        // Must be set before findView and the task run, since the record button and doInBackground
        // both read its fields.
        querySignListVo=(QuerySignListVo)getIntent().getSerializableExtra("QuerySignListVo");
        findView();
        // The dialog is closed in onPostExecute on both success and failure.
        showLoadingDialog();
        taskServiceBagList();
    }

    @Override
    public void findView() {
        addActionBar("预约家医").getRight("预约记录").setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDoctorActivity.this, OrderRecoedActivity.class);
                intent.putExtra("mpiId",querySignListVo.mpiId);
                intent.putExtra("signId",querySignListVo.signId);
                startActivity(intent);
            }
        });
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        RecyclerViewUtil.initLinearV(baseContext,recyclerview, R.color.bg, R.dimen.dip_10);
        adapter = new OrderDoctorAdapter(R.layout.item_order_doctor);
        // The listener must be set here, because child clicks in createAppView are ignored while
        // mOnItemClickListener is null.
        adapter.setOnItemClickListener(adapterListener);
        recyclerview.setAdapter(adapter);
    }

    private void taskServiceBagList(){
        getServiceBagListTask=new GetServiceBagListTask();
        getServiceBagListTask.execute();
    }


    /**
     * Binds one package per row: its name goes in tv_bag and its service items go in a wrapping
     * layout.
     */
    class OrderDoctorAdapter extends CommonAdapter<OrderServicePackageListVo> {
        public OrderDoctorAdapter(int layoutId) {
            super(layoutId);
        }

        @Override
        protected void convert(final ViewHolder holder, OrderServicePackageListVo item, final int position) {
            TextView tv_bag=holder.getView(R.id.tv_bag);
            final LinearLineWrapLayout layout=holder.getView(R.id.layApp);
            tv_bag.setText(item.spPackName);
            // Rows are recycled, so child views from a previously bound package are cleared first;
            // without this, items would pile up each time a row is reused.
            layout.removeAllViews();
            // A package with a null item list shows only its name.
            if (item.signServiceslist != null) {
                for (int i = 0, len = item.signServiceslist.size(); i < len; i++) {
                    layout.addView(createAppView(holder, item, position, i));
                }
            }
        }

        /**
         * Builds one item view with its name, remaining count and description; holder, position
         * and index stay captured so the click reports exactly which item was chosen.
         */
        View createAppView(final ViewHolder holder, final OrderServicePackageListVo item, final int position, final int index){
            LinearLayout linearLayout;
            linearLayout = (LinearLayout) View.inflate(baseContext, R.layout.inflate_order_doctor, null);
            LinearLineWrapLayout.LayoutParams layoutparams = new LinearLineWrapLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((TextView) linearLayout.findViewById(R.id.tv_service)).setText(item.giveServiceItemsVo(index).serviceName);
            ((TextView) linearLayout.findViewById(R.id.tv_number)).setText("剩余："+item.giveServiceItemsVo(index).remainTimes+"次");
            ((TextView) linearLayout.findViewById(R.id.tv_info)).setText(item.giveServiceItemsVo(index).serviceDesc);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        EffectUtil.addClickEffect(v);
                        mOnItemClickListener.onItemViewClick(v, holder, item, position,index);
                    }
                }
            });
            linearLayout.setLayoutParams(layoutparams);
            return linearLayout;
        }

    }

    /**
     * Runs the package query off the UI thread and fills the list on the UI thread.
     */
    class GetServiceBagListTask extends AsyncTask<Object,Void, ResultModel<ArrayList<OrderServicePackageListVo>>> {

        @Override
        protected ResultModel<ArrayList<OrderServicePackageListVo>> doInBackground(Object... params) {

          // The server call takes a positional argument list; here it holds only the contract
          // signId.
          List<Object> list=new ArrayList<Object>();
          list.add(querySignListVo.signId);
          return HttpApi2.parserArray(OrderServicePackageListVo.class,"*.jsonRequest","pcn.signOrderService","getSignPackInfo", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<OrderServicePackageListVo>> result) {
            closeLoadingDialog();
            if (result != null) {
               // A null or empty list leaves the adapter untouched, so the screen stays blank with
               // no message.
               if(result.list!=null&&result.list.size()>0){
                   adapter.addDatas(result.list);
               }

            } else if (result == null) {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
