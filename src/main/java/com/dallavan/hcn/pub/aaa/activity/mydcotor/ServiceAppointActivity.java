/*
 * Shows the unfinished service packages of one signed family member at a time. A package that is
 * still within its end date and not finished can be tapped to open ChooseServiceItemActivity.
 * GetFamilyInfoTask loads the account's family, keeps members whose status is "2", and hands off
 * to sortFamily. sortFamily moves the current user's record to the front, draws the avatar header
 * through initHead and starts GetPackageInfoTask for the first member. Tapping another avatar
 * changes index, redraws the header and starts a new package query. listData, index and
 * getPackageInfoTask are the state shared by the header, the list adapter and the tasks.
 */
package com.dallavan.hcn.pub.aaa.activity.mydcotor;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.FamilymenberVo;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivityV2;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.service.ServicePackageAppointBean;
import com.dallavan.hcn.pub.util.BitmapUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预约服务包，次选择列表
 */
public class ServiceAppointActivity extends BaseActivity{
    /**
     * llHead holds the avatar row that initHead rebuilds; llAll is hidden when no family member is
     * signed.
     */
    LinearLayout llHead,llAll;//用户列表
    ServiceAppointActivity.GetFamilyInfoTask getFamilyInfoTask;//获取家庭成员信息
    ArrayList<FamilymenberVo> familymenberVos;//家庭成员列表
    /**
     * The logged-in user's mpiId, read once in onCreate and used by sortFamily to find that user's
     * own record.
     */
    String mpiId;
    /**
     * Position in familymenberVos of the member whose packages are shown. It starts at 0, which
     * after sortFamily is the current user when that user's record was found.
     */
    int index = 0;
    ListView listView;
    /**
     * Replaced as a whole by each package result rather than filled in place. The adapter reads
     * this field on every call, so each assignment must be followed by notifyDataSetChanged.
     */
    List<ServicePackageAppointBean> listData;
    BaseAdapter baseAdapter;
    /**
     * Always the most recently started package query; GetPackageInfoTask compares itself to this
     * field to decide whether its result is still wanted.
     */
    GetPackageInfoTask getPackageInfoTask;

    @Override
    public void findView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_service_appoint);
        mpiId = AppApplication.userInfoVo.mpiId;
        initUI();
        showLoadView();//显示首页居中的进度条（加载中）
        getFamilyInfoTask = new GetFamilyInfoTask();
        getFamilyInfoTask.execute();
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        ImageButton button = addActionBar("家医预约").getRightBtn();
        button.setImageResource(R.drawable.yuyuejilu);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openClass(mContext, AppointHistroyActivityV2.class);
            }
        });
        llHead = (LinearLayout) findViewById(R.id.ll_head);
        llAll = (LinearLayout) findViewById(R.id.lin_all);
        listData = new ArrayList<>();
        listView = (ListView) findViewById(R.id.list);
        baseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return listData.size();
            }

            @Override
            public Object getItem(int position) {
                return listData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(ServiceAppointActivity.this).inflate(R.layout.adapter_service_package, null);
                    holder.tvName = (TextView) convertView.findViewById(R.id.name);
                    holder.line1 = convertView.findViewById(R.id.line1);
                    holder.line2 = convertView.findViewById(R.id.line2);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final ServicePackageAppointBean bean = listData.get(position);
                holder.tvName.setText(bean.spPackName);
                // endDate is parsed as yyyy-MM-dd, which gives midnight at the start of that day,
                // and compared with the current time including time of day. Only a package whose
                // end date is not before now and whose finished flag is "n" gets the dark color;
                // expired or finished ones are grey. An empty or unparseable endDate leaves the
                // text color as it was on this view.
                if (!StringUtil.isEmpty(bean.endDate)) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                        Date curr_date = new Date();
                        Date v_date = sdf.parse(bean.endDate);
                        if(v_date.after(curr_date) || v_date.equals(curr_date)){//服务包未过期
                            if(bean.finished.equals("n")){//服务包未完成
                                holder.tvName.setTextColor(Color.parseColor("#323232"));
                            }else{
                                holder.tvName.setTextColor(Color.parseColor("#999999"));
                            }
                        }else{
                            holder.tvName.setTextColor(Color.parseColor("#999999"));
                        }


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                // Both dividers are set on every bind because convertView may be a reused row. The
                // last row shows line1 and hides line2, and every other row does the reverse.
                if (position == listData.size() - 1) {//列表最后一项需要特殊处理
                    holder.line1.setVisibility(View.VISIBLE);
                    holder.line2.setVisibility(View.GONE);
                } else {
                    holder.line1.setVisibility(View.GONE);
                    holder.line2.setVisibility(View.VISIBLE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeats the same expiry and finished checks at tap time. A valid package
                        // opens ChooseServiceItemActivity with the package as "key1", the member
                        // selected in the header (familymenberVos at index) as "key2", and this
                        // screen's own "key1" extra passed on as "key3". Finished and expired
                        // packages both show the expiry toast, and an empty endDate ignores the
                        // tap.
                        if (!StringUtil.isEmpty(bean.endDate)) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date curr_date = new Date();
                                Date v_date = sdf.parse(bean.endDate);
                                if(v_date.after(curr_date) || v_date.equals(curr_date)){//服务包未过期
                                    if(bean.finished.equals("n")){//服务包未完成
                                        Bundle data = new Bundle();
                                        data.putSerializable("key1", bean);
                                        data.putSerializable("key2", familymenberVos.get(index));
                                        data.putSerializable("key3", getIntent().getSerializableExtra("key1"));
                                        IntentHelper.openClass(mContext, ChooseServiceItemActivity.class, data);
                                    }else{
                                        showToast("该服务包已经过期哦~");
                                    }
                                }else{
                                    showToast("该服务包已经过期哦~");
                                }


                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
                return convertView;
            }

            class ViewHolder {
                TextView tvName;
                View line1;
                View line2;
            }
        };
        listView.setAdapter(baseAdapter);
    }

    /**
     * 获取家庭成员信息
     */
    private class GetFamilyInfoTask extends AsyncTask<Void, Void, ResultModel<ArrayList<FamilymenberVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<FamilymenberVo>> doInBackground(Void... voids) {
            // The query takes two positional values: a fixed first value and the logged-in user's
            // userId from loginUserVo.
            List<Object> values = new ArrayList<Object>();
            values.add("hcn.zhongshan");
            values.add(loginUserVo.userId);
            return HttpApi2.parserArray(FamilymenberVo.class,
                    "*.jsonRequest",
                    "pcn.residentSignService",
                    "queryFamily",
                    values);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilymenberVo>> result) {
            super.onPostExecute(result);
            // Three outcomes show the empty view, each with its own message: a failed or null
            // result, an empty family, and a family with no member of status "2". Only the last of
            // these also hides llAll. When at least one member qualifies, the loading view is
            // hidden and sortFamily continues the chain.
            if (result.statue == 1 && result.list != null) {
                if (result.list.size() > 0) {

                    familymenberVos = new ArrayList<>();
                    for (FamilymenberVo familymenberVo : result.list) {
                        if (familymenberVo.getStatus() != null && familymenberVo.getStatus().equals("2")) {
                            familymenberVos.add(familymenberVo);
                        }
                    }
                    if (familymenberVos.size() > 0) {


                        hideLoadView();
                        sortFamily();
                    } else {
                        llAll.setVisibility(View.GONE);
                        showEmptyView("还没有已签约的家人", R.drawable.icon_no_data);
                    }
                } else {//没有家庭成员
                    showEmptyView("没有家人信息", R.drawable.icon_no_data);
                }
            } else {
                showEmptyView("查询家人信息失败", R.drawable.icon_no_data);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the family query and the latest package query to AsyncTaskUtil.cancelTask when
        // the screen is destroyed.
        AsyncTaskUtil.cancelTask(getFamilyInfoTask);
        AsyncTaskUtil.cancelTask(getPackageInfoTask);
    }

    /**
     * 家庭成员排序，当前用户在第一位
     */
    public void sortFamily() {
        // Moves the first record whose mpiId matches the current user to position 0 and keeps the
        // others in order; for example [A, B, me] becomes [me, A, B]. When no record matches, the
        // order is unchanged. This must run before initHead, which colors and labels by position.
        // The list must not be empty, since packages are then queried for element 0.
        FamilymenberVo ownFamily = null;
        for (FamilymenberVo familymenberVo : familymenberVos) {
            if (familymenberVo.getMpiId().equals(mpiId)) {
                ownFamily = familymenberVo;
                break;
            }
        }
        if (ownFamily != null) {
            familymenberVos.remove(ownFamily);
            familymenberVos.add(0, ownFamily);
        }
        initHead();
        getPackageInfoTask = new GetPackageInfoTask();
        // Queries element 0, which matches the initial index of 0, so the highlighted avatar and
        // the listed packages agree.
        getPackageInfoTask.execute(familymenberVos.get(0).getMpiId());


    }

    /**
     * 获取用户已有服务包信息
     */
    private class GetPackageInfoTask extends AsyncTask<String, Void, ResultModel<ArrayList<ServicePackageAppointBean>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<ServicePackageAppointBean>> doInBackground(String... strings) {
            List<Object> parameters = new ArrayList<Object>();
            // The only request value is the member's mpiId passed to execute.
            parameters.add(strings[0]);
            return HttpApi2.parserArray(ServicePackageAppointBean.class,
                    "*.jsonRequest",
                    "pcn.pcnSignPackService",
                    "queryPcnSignPackNotFinished",
                    parameters);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<ServicePackageAppointBean>> result) {
            super.onPostExecute(result);
            // A result for a member who is no longer selected is dropped.
            if (getPackageInfoTask != this) {
                return;
            }
            // An empty successful list still replaces listData, so the previous member's packages
            // disappear, and a toast says this member has no usable package.
            if (result.statue == 1 && result.list != null) {
                if (result.list.size() > 0) {
                    listData = result.list;
                    baseAdapter.notifyDataSetChanged();
                } else {
                    listData = result.list;
                    baseAdapter.notifyDataSetChanged();
                    Toast.makeText(baseContext, "ta没有可用服务包", Toast.LENGTH_SHORT).show();
                }
            } else {
                // On failure, listData is cleared so the previous member's packages are not left
                // on screen.
                listData = new ArrayList<>();
                baseAdapter.notifyDataSetChanged();
                Toast.makeText(baseContext, "获取服务包失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 加载头部
     */
    private void initHead() {
        // Rebuilds the whole header on each call. The member at index gets the large layout with
        // green text, and all others get the small layout with grey text. The label reads "我" when
        // the member's id number equals the logged-in user's certificate number, a separate test
        // from the mpiId match in sortFamily; otherwise it shows the member's name. Avatars load
        // from a fixed upload base address with the member's avatar file appended, falling back to
        // avatar_none.
        llHead.removeAllViews();
        for (int i = 0; i < familymenberVos.size(); i++) {
            View v;
            TextView tvName;
            if (i == index) {
                v = View.inflate(baseContext, R.layout.aaa_item_mydoctor_head, null);
                tvName = (TextView) v.findViewById(R.id.tv_name);
                tvName.setTextColor(getResources().getColor(R.color.green20));
            } else {
                v = View.inflate(baseContext, R.layout.aaa_item_mydoctor_head_little, null);
                tvName = (TextView) v.findViewById(R.id.tv_name);
                tvName.setTextColor(getResources().getColor(R.color.gray_text));
            }
            RelativeLayout ll = (RelativeLayout) v.findViewById(R.id.ll_main);
            RoundImageView imgHead = (RoundImageView) v.findViewById(R.id.riv_head);

            if (AppApplication.userInfoVo.certificate.certificateNo.equals(familymenberVos.get(i).getIdOrNo())) {
                tvName.setText("我");
            } else {
                tvName.setText(familymenberVos.get(i).getPersonName());
            }
            BitmapUtil.showNetWorkImage(baseContext,
                    imgHead,
                    "http://app.clinic.example/hcn-web/upload/" + familymenberVos.get(i).getAvatar(),
                    R.drawable.avatar_none);
            // The tag and position both hold i. A tap on a different member sets index, redraws
            // the header with that member highlighted and starts a new GetPackageInfoTask.
            // Replacing getPackageInfoTask makes any query still running for the previous member
            // drop its result. For example, with index 0, tapping the view tagged 2 sets index to
            // 2 and lists member 2's packages. Tapping the already selected member does nothing.
            v.setTag(i);
            final int position = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int temp = (int) view.getTag();
                    if (index != temp) {
                        index = temp;
                        initHead();
                        getPackageInfoTask = new GetPackageInfoTask();
                        getPackageInfoTask.execute(familymenberVos.get(position).getMpiId());
                    }

                }
            });
            llHead.addView(v);
        }





    }


}
