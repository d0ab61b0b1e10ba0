/*
 * Shows the user's family member list and lets the user add members by hand or by scanning a code,
 * and delete members after confirming. GetDataTask asks the "hcn.person" service for the member
 * list, fills MyFamilyAdapter and stores the member count in countMax. That count blocks the add
 * and scan actions once it reaches ten. DelTask asks the same service to delete one member; on
 * success it removes the row and lowers the count. Add, edit and scan-apply broadcasts trigger a
 * reload, and scan results return through onActivityResult to MyFamilyScanAddActivity.
 */
package com.dallavan.hcn.pub.activity.my.family;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.android.common.utils.LogCat;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CaptureActivity;
import com.dallavan.hcn.pub.adapter.MyFamilyAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.LogUtil;
import com.example.annotation.PermissionDenied;
import com.example.annotation.PermissionGranted;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import zzj.library.PermissionRequest;

public class MyFamilyActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener, View.OnClickListener {
    WaterDropListView waterDropListView;
    GetDataTask getDataTask;
    MyFamilyAdapter adapter;
    DelTask delTask;
    ProgressBar emptyProgress;
    Dialog builder;
    View viewDialog;
    public LayoutInflater mLayoutInflater;
    private RelativeLayout rl_dele;
    boolean firstLoad = false;
    private ImageView btn_add;
    private ImageView iv_scan;
    private TextView tv_notice;
    private RelativeLayout rl_notice;

    /**
     * Request code for the scanner screen; onActivityResult only reads a result whose request code
     * matches this value.
     */
    private int REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before findView looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfamily);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();
        // With no network nothing loads, so countMax stays at -1 and the add and scan buttons only
        // show the "still loading" toast.
        if (CommonUtil.isNetworkAvailable(this)) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
        //动态注册接收广播
        IntentFilter filter = new IntentFilter();
        // Registering after findView matters because onReceive writes to rl_notice, which findView
        // assigns.
        filter.addAction("com.dallavan.mhealthp.my.family.add");
        filter.addAction("com.dallavan.mhealthp.my.family.edit");
        filter.addAction("com.dallavan.mhealthp.my.family.activate");       //激活
        filter.addAction("com.dallavan.mhealthp.my.family.apply.fudancard");//扫码申请
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("我的家庭");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });

        btn_add = (ImageView) findViewById(R.id.btn_add);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
        adapter = new MyFamilyAdapter(this);
        waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
        waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        waterDropListView.setAdapter(adapter);
        waterDropListView.setWaterDropListViewListener(this);
        // Only pull-to-refresh is used; onLoadMore is left empty, so paging is turned off.
        waterDropListView.setPullLoadEnable(false);
        // EmptyLayout covers the list with empty or error states; its error button reloads through
        // mErrorClickListener.
        mEmptyLayout = new EmptyLayout(baseContext, waterDropListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        mEmptyLayout.setLoadingAnimation(null);
        waterDropListView.setDividerHeight(0);

        tv_notice = (TextView) findViewById(R.id.tv_notice);
        rl_dele = (RelativeLayout) findViewById(R.id.rl_dele);
        rl_notice = (RelativeLayout) findViewById(R.id.rl_notice);

        rl_dele.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        iv_scan.setOnClickListener(this);

    }

    /**
     * Asks for confirmation and then deletes the member at postion. DelTask reads the member id
     * from the adapter row, not from vo, so postion must still match the adapter.
     */
    public void del(final FamilyVo vo, final int postion, final String id) {
        if (vo == null)
            return;
        showDialog("", "确定要删除" + vo.personName + "吗？", "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The task is kept in delTask so that onDestroy can cancel it if it is still
                // running.
                delTask = new DelTask(postion, id);
                delTask.execute();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the whole member list in one call. An empty argument list is sent because the query
     * takes no parameters.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<FamilyVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<FamilyVo>> doInBackground(Void... params) {
            ArrayList<Object> list = new ArrayList<>();
            return HttpApi.parserArray(FamilyVo.class, "*.jsonRequest", "hcn.person", "queryFamilyMemberList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilyVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result != null) {
                // A statue of 1 means success. Only then is countMax reset; a failed load leaves
                // the previous count in place.
                if (result.statue == 1) {
                    countMax = 0;
                    // On a successful empty result countMax stays at 0, so adding is allowed even
                    // though the empty view is shown.
                    if (result.list != null && result.list.size() > 0) {
                        adapter.addData(result.list);
                        countMax = result.list.size();
                        firstLoad = true;
                        // The notice repeats the ten-member limit that onClick and
                        // permissionGranted enforce. For example, with 3 rows it reads "已添加3位成员".
                        tv_notice.setText("您目前已添加" + countMax + "位成员，最多可添加10位成员,已添加的成员在45天以后才能删除");

                    } else
                        showEmptyView();
                } else
                    showErrorView();
            } else
                showErrorView();
            // Runs on success, empty and error alike, so the pull-to-refresh header never stays
            // spinning.
            waterDropListView.stopRefresh();
        }
    }

    /**
     * Called by the list's pull gesture and by the broadcast receiver. Each call starts a new
     * GetDataTask and replaces the reference held in getDataTask.
     */
    @Override
    public void onRefresh() {
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_add) {
//点击添加
            if (countMax == -1) {
                Toast.makeText(this, "数据正在加载，请稍后重试", Toast.LENGTH_SHORT).show();
            } else if (countMax < 10) {
                MobclickAgent.onEvent(baseContext, "famAddMember");
                Intent it = new Intent(baseContext, MyFamilyAddActivity.class);
                startActivity(it);
            } else {
                Toast.makeText(this, "家庭成员数量已经达到上限", Toast.LENGTH_SHORT).show();
            }
        } else if (i == R.id.iv_scan) {
//扫一扫
            PermissionRequest.requestPermissions(this,12,Manifest.permission.CAMERA);
        } else if (i == R.id.rl_dele) {
            // Hides the notice banner only; a later delete or broadcast shows it again.
            rl_notice.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once camera access is granted. It uses the same count check as the add button, then
     * opens the scanner in "04" mode and waits for the result under REQUEST_CODE.
     */
    @PermissionGranted(12)
    public void permissionGranted(){
        MobclickAgent.onEvent(baseContext, "famScan");
        if (countMax == -1) {
            Toast.makeText(this, "数据正在加载，请稍后重试", Toast.LENGTH_SHORT).show();
        } else if (countMax < 10) {
            Intent it = new Intent(baseContext, CaptureActivity.class);
            it.putExtra("type", "04");
            it.putExtra("title", "扫描添加");
            startActivityForResult(it, REQUEST_CODE);
        } else {
            Toast.makeText(this, "家庭成员数量已经达到上限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs when the camera is refused; the prompt names the camera as the permission needed.
     */
    @PermissionDenied(12)
    public void permissionDenied(){
        showPermissionRequest("相机");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system callback to the permission library, which calls the matching annotated
        // method.
        PermissionRequest.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Deletes one member. The position is stored so that the same adapter row can be looked up in
     * the background and removed after success.
     */
    private class DelTask extends AsyncTask<Void, Void, ResultModel<ArrayList<FamilyVo>>> {
        int postion;
        String id;

        public DelTask(int postion, String id) {
            this.postion = postion;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<FamilyVo>> doInBackground(Void... params) {
            ArrayList<Object> list = new ArrayList<>();
            // The delete request sends the row's mpiId as its only argument.
            list.add(adapter.getItem(postion).mpiId);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.person", "deleteFamilyMember", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilyVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result != null) {
                if (result.statue == 1) {
                    Toast.makeText(baseContext, "删除成功", Toast.LENGTH_SHORT).show();
                    // The row is removed only after the server confirms, so a failed delete leaves
                    // the list as it was.
                    adapter.remove(postion);
                    rl_notice.setVisibility(View.VISIBLE);
                    // Keeps the count in step with the adapter so that the ten-member check allows
                    // adding again. For example, 10 members become 9 after one delete.
                    countMax = countMax - 1;
                    tv_notice.setText("您目前已添加" + countMax + "位成员，最多可添加10位成员,已添加的成员在45天以后才能删除");
                } else {
                    // On a non-success status the result shows its own message; the fixed "删除失败"
                    // toast is used only when no result came back.
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears the shared selected-member value, cancels any running load or delete task and
     * unregisters the receiver. Setting the receiver to null stops a second unregister.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppApplication.selectFamilyVo = null;
        AsyncTaskUtil.cancelTask(getDataTask);
        AsyncTaskUtil.cancelTask(delTask);

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }


    //注册广播接收
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Handles three of the registered actions: apply, add and edit. Each one reloads the list
        // and shows the notice again; the "activate" action matches none of them and does nothing
        // here.
        @Override
        public void onReceive(Context context, Intent intent) {
            //得到对应的Action
            if ("com.dallavan.mhealthp.my.family.apply.fudancard".equals(intent.getAction()) || "com.dallavan.mhealthp.my.family.add".equals(intent.getAction())
                    || "com.dallavan.mhealthp.my.family.edit".equals(intent.getAction())) {
                rl_notice.setVisibility(View.VISIBLE);
                onRefresh();
            }

        }
    };

    /**
     * -1 means "not loaded yet". GetDataTask sets it to the member count, DelTask lowers it, and
     * both click paths compare it with the limit of 10.
     */
    private int countMax = -1;

    /**
     * Reports the page start to the analytics agent; onPause reports the matching end.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyFamilyActivity");
        MobclickAgent.onResume(baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFamilyActivity");
        MobclickAgent.onPause(baseContext);
    }

    //扫一扫 网页返回的数据，地址和参数
    public HashMap<String, String> parseUrlParams(String url) {
        // An empty map is returned for a null input, so callers can read its size without a null
        // check.
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        if (url == null)
            return mHashMap;
        String[] params = url.split("&");
        for (String param : params) {
            String[] nameValue = param.split("=");
            // Pieces without "=" are skipped. For "k=v=w" only "v" is kept, because only index 1
            // is read.
            if (nameValue.length >= 2) {
                try {
                    // A bad percent escape throws; that pair is logged and dropped, and the other
                    // pairs are still added.
                    String value = URLDecoder.decode(nameValue[1].trim(),
                            "UTF-8");
                    mHashMap.put(nameValue[0].trim(), value);
                } catch (Exception e) {
                    LogCat.e("WebviewActivity", "parseUrlParams", e);
                }
            }
        }
        return mHashMap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan with no data is ignored.
        if (data != null) {
            //            mpi扫描码
            if (requestCode == REQUEST_CODE) {
                // 得到扫描的结果
                String result = data.getStringExtra("result");
                HashMap<String, String> mHashMap = parseUrlParams(result);
                // Needs at least two parsed pairs to treat the text as a code carrying parameters.
                // A single pair such as "a=1" falls through to the plain-card branch below.
                if (mHashMap.size() > 1) {//从二维码中获取数据
                    String rel = mHashMap.get("mpiId");
                    // A code that has parameters but no non-empty mpiId offers manual adding
                    // instead.
                    if (rel != null && !rel.equals("")) {
                        Intent it = new Intent(baseContext, MyFamilyScanAddActivity.class);
                        // Type "1" sends the scanned mpiId, while type "502" below sends the raw
                        // scanned text, such as an ID number or barcode.
                        it.putExtra("type", "1");
                        it.putExtra("card", rel);
                        startActivity(it);
                    } else {
                        NoMpidToast();
                    }
                } else if (result != null && !result.equals("")) {
                    //非二维码的身份证号或条形码
                    LogUtil.i("card:" + result);
                    // Any non-empty text that did not parse into two or more pairs is passed on
                    // unchanged as the card value.
                    Intent it = new Intent(baseContext, MyFamilyScanAddActivity.class);
                    it.putExtra("type", "502");
                    it.putExtra("card", result);
                    startActivity(it);
                }
            }
        }
    }

//    没有mpid，扫码添加失败
    public void NoMpidToast() {
        // Offers to switch to the manual add screen when a scanned code has no usable mpiId.
        showDialog("", "该用户未完善信息无法扫描添加!", "手动添加", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(baseContext, "famAddMember");
                        Intent it = new Intent(baseContext, MyFamilyAddActivity.class);
                        startActivity(it);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * The retry button on the error view starts a fresh full load, just like pull-to-refresh.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
    };

}
