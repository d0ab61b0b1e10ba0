/*
 * Lists the unfinished service items of one signed service package and lets the user tick one. It
 * then asks the server whether that item can be booked for the chosen family member before opening
 * ServiceAppointConfirmActivity. onCreate reads the package and the member from the intent extras
 * "key1" and "key2". GetTask then queries items by the package's signPackId and fills both the
 * adapter and serviceItemBeanResult. Row taps toggle chooseIndex, and the action-bar confirm
 * button runs CheckTask on the selected item's signServiceId; a positive answer forwards every
 * incoming extra plus the chosen item as "key4".
 */
package com.dallavan.hcn.pub.aaa.activity.mydcotor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralvomex.xlibs.core.recycler.BaseAdapter;
import com.ralvomex.xlibs.core.recycler.OnListItemPartClickListener;
import com.ralvomex.xlibs.utils.StringUtils;
import com.ralvomex.xlibs.utils.ViewHolder;
import com.ralvomex.ylibs.core.recycler.RecyclerDivider;
import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.FamilymenberVo;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.service.ServiceItemBean;
import com.dallavan.hcn.pub.model.service.ServicePackageAppointBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseServiceItemActivity extends BaseActivity implements OnListItemPartClickListener {


    private RecyclerView mRecyclerView;
    private BaseAdapter<ServiceItemBean> mAdapter;
    private ServicePackageAppointBean servicePackageBean;
    private FamilymenberVo familymenberVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_appoint_service_item);
        // The confirm button needs a selection and a loaded list. A chooseIndex of -1 shows a
        // toast, and an index not below serviceItemBeanResult's size, or a null list before
        // loading finishes, does nothing. For example, chooseIndex 2 with three loaded items
        // passes and sends that item's signServiceId, turned into a String by concatenation.
        addActionBar("选择服务项").getRight("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseIndex < 0) {
                    showToast("请选择服务项");
                    return;
                }
                if (serviceItemBeanResult != null && serviceItemBeanResult.size() > chooseIndex) {
                    checkTask = new CheckTask();
                    checkTask.execute(serviceItemBeanResult.get(chooseIndex).signServiceId + "");
                }

            }
        });
        showLoadView();
        // The package extra is required, because GetTask reads servicePackageBean.signPackId in
        // the background. CheckTask tolerates a null familymenberVo by leaving mpiId out of its
        // request.
        servicePackageBean = (ServicePackageAppointBean) getIntent().getSerializableExtra("key1");
        familymenberVo = (FamilymenberVo) getIntent().getSerializableExtra("key2");
        // findView must run before GetTask starts, because GetTask's onPostExecute writes into
        // mAdapter.
        findView();
        getTask = new GetTask();
        getTask.execute();

    }

    /**
     * -1 means nothing is selected; otherwise it is a row position. Positions line up with
     * serviceItemBeanResult because the adapter is filled from that list alone.
     */
    private int chooseIndex = -1;


    @Override
    public void findView() {
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        RecyclerDivider divider = new RecyclerDivider();
        divider.setColor(ContextCompat.getColor(mContext, R.color.grey_stroke)).setSize(1);
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Each row shows name, description and remaining count. The count label depends on
        // serviceType: "0" gets one wording, and every other value, including null, gets the
        // other. The row at chooseIndex gets btn_checked_n and all others get btn_checked_p, so
        // the whole list must be rebound whenever the selection changes.
        mAdapter = new BaseAdapter<ServiceItemBean>(mContext) {

            @Override
            public void bindView(View convertView, int index, ServiceItemBean item) {
                setText(convertView, R.id.tv_name, item.serviceName);
                setText(convertView, R.id.tv_desc, item.serviceDesc);
                if ("0".equals(item.serviceType)) {
                    setText(convertView, R.id.tv_availble_counts, "可享受次数：" + item.remainTimes + "次");
                } else {
                    setText(convertView, R.id.tv_availble_counts, "剩余：" + item.remainTimes + "次");
                }
                int imageRes = chooseIndex == index ? R.drawable.btn_checked_n : R.drawable.btn_checked_p;
                ViewHolder.<ImageView>get(convertView, R.id.iv_check).setImageResource(imageRes);
                setOnClick(convertView, item, index);
            }

            @Override
            public int getLayoutId() {
                return R.layout.aaa_item_chooseservice_item;
            }
        };
        // Registers this activity as the listener whose onListItemPartClick toggles the selection.
        mAdapter.setItemClick(this);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Whatever image id a caller passes, the empty view always uses R.drawable.nodata.
     */
    @Override
    public View showEmptyView(String warmTip, int imageResId) {//刷新无数据图片
        return super.showEmptyView(warmTip, R.drawable.nodata);
    }


    private class GetTask extends AsyncTask<String, Void, ResultModel<ArrayList<ServiceItemBean>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<ServiceItemBean>> doInBackground(String... params) {
            List<Object> parameters = new ArrayList<Object>();
            parameters.add(servicePackageBean.signPackId);
            return HttpApi2.parserArray(ServiceItemBean.class,
                    "*.jsonRequest",
                    "pcn.pcnSignServiceService",
                    "queryNoFinishedSignService",
                    parameters);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<ServiceItemBean>> result) {
            super.onPostExecute(result);
            // Only a status of 1 with a non-null list counts as success; any other result shows
            // the empty view. An empty successful list also shows the empty view and returns
            // early, which leaves serviceItemBeanResult as it was and skips hideLoadView.
            if (result.statue == 1 && result.list != null) {
                mAdapter.clear();
                if (StringUtils.isEmpty(result.list)) {
                    showEmptyView("无可选服务项");
                    return;
                } else {
                    serviceItemBeanResult = result.list;
                    mAdapter.addItems(serviceItemBeanResult);
                }
                hideLoadView();
            } else {
                showEmptyView("无可选服务项");
            }

        }
    }

    private CheckTask checkTask;
    private ChooseServiceItemActivity.GetTask getTask;//获取服务项任务
    /**
     * Stays null until a non-empty successful load, which is why the confirm button checks it for
     * null.
     */
    private ArrayList<ServiceItemBean> serviceItemBeanResult;

    private class CheckTask extends AsyncTask<String, Void, ResultModel<Integer>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<Integer> doInBackground(String... params) {
            List<Object> parameters = new ArrayList<Object>();
            Map<String, String> paramMap = new HashMap<String, String>();
            if (familymenberVo != null) {
                paramMap.put("mpiId", familymenberVo.getMpiId());
            }
            paramMap.put("signServiceId", params[0]);
            parameters.add(paramMap);
            return HttpApi2.parserData(Integer.class,
                    "*.jsonRequest",
                    "pcn.pcnApptFamilyDoctorService",
                    "queryServiceStatus",
                    parameters);
        }

        @Override
        protected void onPostExecute(ResultModel<Integer> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1) {
                // The Integer answer is compared through its string form, so only a value of 1
                // means the item can be booked; null or any other value shows the explanatory
                // dialog. The incoming extras are reused, so the next screen still gets the
                // package and member extras along with the chosen item under "key4".
                if (result.data != null && "1".equals(result.data + "")) {
                    Bundle data = getIntent().getExtras();
                    if (data == null) {
                        data = new Bundle();
                    }
                    data.putSerializable("key4", (Serializable) mAdapter.getList().get(chooseIndex));
                    IntentHelper.openClass(mContext, ServiceAppointConfirmActivity.class, data);
                } else {

                    showDialog("", "当前服务项暂不可预约，请确认是否已被该家人预约", "我知道了", "", null, null);
                }
            } else {
                showToast("请求失败");
            }

        }
    }

    /**
     * Tapping the selected row clears the selection, and tapping any other row moves it there.
     * notifyDataSetChanged rebinds every row, so the old row's check icon is reset as well.
     */
    @Override
    public void onListItemPartClick(View v, Object item, int index) {
        if (chooseIndex == index) {
            chooseIndex = -1;
        } else {
            chooseIndex = index;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the availability check to AsyncTaskUtil.cancelTask when the screen is destroyed;
        // checkTask is null if confirm never started one.
        AsyncTaskUtil.cancelTask(checkTask);
    }
}
