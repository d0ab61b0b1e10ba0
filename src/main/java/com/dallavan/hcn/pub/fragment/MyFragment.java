/*
 * Builds the personal-center screen: a header with avatar, name and an authentication badge, a
 * title bar that fades in with scrolling, and a grid of entries drawn from the app-wide module
 * list. findView, run from onActivityCreated, binds the views and listeners before the broadcast
 * receiver is registered, and onDestroy unregisters that receiver. Grid entries and the first card
 * entry check hasCompleteInfo first and, when the user's mpiId is missing, ask the host
 * MainTabActivity to show its perfect-info dialog instead of opening the screen. The fragment
 * reads and writes shared static state on AppApplication (userInfoVo, propertiesVo, moduleVoList)
 * rather than keeping its own copy of the user.
 */
package com.dallavan.hcn.pub.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivity;
import com.dallavan.hcn.pub.activity.my.evaluate.EvaluateActivity;
import com.dallavan.hcn.pub.activity.accout.AuthenticationActivity2;
import com.dallavan.hcn.pub.activity.my.MyTwoBarActivity;
import com.dallavan.hcn.pub.activity.my.SettingActivity;
import com.dallavan.hcn.pub.activity.my.TransactionRecordActivity;
import com.dallavan.hcn.pub.activity.my.card.MyCardsActivity;
import com.dallavan.hcn.pub.activity.my.collectionmanage.CollectionManageActivityV2;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.hcn.pub.activity.my.healthRecords.MyRecordsActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;
import com.dallavan.hcn.pub.adapter.FragmentGridAdapter;
import com.dallavan.hcn.pub.model.IndexVo;
import com.dallavan.hcn.pub.model.ModuleVo;
import com.dallavan.hcn.pub.model.my.IndexListVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.view.StickyScrollView;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_name, tv_auth, tv_card_manage1, tv_card_manage2, tv_user_name;
    private LinearLayout ll_userinfo;
    private RelativeLayout rl_topView;
    private GridView grid;
    private RoundImageView iv_avatar;
    private ImageView iv_set, iv_qr_code;
    private FragmentGridAdapter adapter;
    private int titleHeight;
    private String[] itemName = new String[]{"我的家庭", "我的档案", "收藏管理", "交易记录", "历史预约", "评价记录"};
    /**
     * Filled by initList in the same loop that builds the adapter's list; the grid click handler
     * maps a clicked position back to its module through this list, so both must be built in the
     * same order.
     */
    public List<IndexVo> gridModuleList = new ArrayList<IndexVo>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering keeps a repeated onDestroy from unregistering the
        // same receiver again, which Android rejects with an IllegalArgumentException.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_my, null);
        return mainView;
    }

    public void endHint() {
    }

    public void startHint() {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run first: it assigns iv_avatar and tv_name, which both the receiver and
        // the avatar load below write to.
        findView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallavan.hcn.pub.header.get.action");
        intentFilter.addAction("com.dallavan.hcn.pub.header.update.action");
        intentFilter.addAction("com.dallavan.hcn.pub.info.action");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        // A non-empty avatar path on the current user is fetched from the media server, alongside
        // the avatar_none drawable; this can replace the SD-card copy that findView set.
        if (AppApplication.userInfoVo != null && !AppApplication.userInfoVo.avatar.equals("")) {
            BitmapUtil.showNetWorkImage(getActivity(), iv_avatar, "http://media.example/hcn-web/upload/" + AppApplication.userInfoVo.avatar, R.drawable.avatar_none);
        }
    }

    /**
     * Reacts to broadcasts from other screens: an avatar update reloads the bitmap saved on the SD
     * card, and an info update copies the current personName into tv_name. Both paths read state
     * that another component has already written.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.dallavan.hcn.pub.header.update.action".equals(intent.getAction())) {
                if (BitmapUtil.getSDHeader() != null) {
                    iv_avatar.setImageBitmap(BitmapUtil.getSDHeader());
                }
            } else if ("com.dallavan.hcn.pub.info.action".equals(intent.getAction())) {
                UserInfoVo userInfo = AppApplication.userInfoVo;
                if (userInfo != null) {
                    tv_name.setText(userInfo.personName);
                }
            }
        }
    };

    public void findView() {
        iv_qr_code = (ImageView) mainView.findViewById(R.id.iv_qr_code);
        iv_set = (ImageView) mainView.findViewById(R.id.iv_set);
        iv_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        iv_qr_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyTwoBarActivity.class);
                startActivity(intent);
            }
        });

        tv_user_name = (TextView) mainView.findViewById(R.id.tv_user_name);
        tv_card_manage1 = (TextView) mainView.findViewById(R.id.tv_card_manage1);
        tv_card_manage2 = (TextView) mainView.findViewById(R.id.tv_card_manage2);
        tv_auth = (TextView) mainView.findViewById(R.id.tv_auth);

        grid = (GridView) mainView.findViewById(R.id.grid);
        setGridViewAdapter(grid);
        rl_topView = (RelativeLayout) mainView.findViewById(R.id.rl_topView);
        ll_userinfo = (LinearLayout) mainView.findViewById(R.id.ll_userinfo);
        iv_avatar = (RoundImageView) mainView.findViewById(R.id.iv_avatar);
        tv_name = (TextView) mainView.findViewById(R.id.tv_name);
        tv_card_manage1.setOnClickListener(this);
        tv_card_manage2.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        addClickEffect(iv_avatar);
        addClickEffect(ll_userinfo);
        addClickEffect(tv_card_manage1);
        addClickEffect(tv_card_manage2);
        ll_userinfo.setOnClickListener(this);
        // tv_name shows the user's name only when hasCompleteInfo holds; otherwise it prompts the
        // user to complete their information.
        if (hasCompleteInfo()) {
            tv_name.setText(AppApplication.userInfoVo.personName);
        } else {
            tv_name.setText("请完善信息");
        }
        tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        //设置头像
        if (BitmapUtil.getSDHeader() != null) {
            iv_avatar.setImageBitmap(BitmapUtil.getSDHeader());
        }
        final View top_title_bg = mainView.findViewById(R.id.top_title_bg);
        final View v_bg = mainView.findViewById(R.id.v_bg);
        // distance is the scroll span, three padding10 units, over which the title bar fades in
        // and the header fades out.
        int distance = getResources().getDimensionPixelOffset(R.dimen.padding10) * 3;
        // The title background starts fully transparent so that the header is what shows at
        // scrollY 0.
        ViewHelper.setAlpha(top_title_bg, 0);
        final StickyScrollView scrollView = (StickyScrollView) mainView.findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(new StickyScrollView.OnScrollListener() {
            // With padding10 at 10px, distance is 30: at scrollY 15 both the title background and
            // the top view get alpha 0.5; from 30 on the title is opaque and tv_user_name shows
            // the name, and v_bg stays actionbar_bg until scrollY reaches 50, when it switches to
            // bg. Below 30 the name is cleared.
            public void onScroll(int scrollY) {
                int padding10 = getResources().getDimensionPixelOffset(R.dimen.padding10);
                if (scrollY >= distance) {
                    if (scrollY >= distance + padding10 * 2) {
                        v_bg.setBackgroundResource(R.color.bg);
                    } else {
                        v_bg.setBackgroundResource(R.color.actionbar_bg);
                    }
                    if (hasCompleteInfo()) {
                        tv_user_name.setText(AppApplication.userInfoVo.personName);
                    } else {
                        tv_user_name.setText("请完善信息");
                    }
                } else {
                    v_bg.setBackgroundResource(R.color.actionbar_bg);
                    tv_user_name.setText("");
                }
                // scrollY is capped at distance before dividing, so alpha never exceeds 1; the
                // string round trip only turns the int into a float for the division.
                float alpha = Float.parseFloat(scrollY > distance ? distance + "" : scrollY + "") / distance;
                ViewHelper.setAlpha(top_title_bg, alpha);
                // rl_topView fades out as the title fades in, so their two alphas always sum to 1.
                ViewHelper.setAlpha(rl_topView, 1 - alpha);
            }
        });
        // Tapping the name in the title bar clears it and scrolls back to the top, where the
        // scroll listener would also clear it once scrollY drops below distance.
        tv_user_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!StringUtil.isEmpty(tv_user_name.getText().toString())) {
                    tv_user_name.setText("");
                }
                scrollView.smoothScrollTo(0, 0);
            }
        });
        // When propertiesVo has not been loaded, the badge keeps whatever the layout defines.
        if (AppApplication.propertiesVo != null) {
            if (AppApplication.propertiesVo.authentication) {
                tv_auth.setBackgroundResource(R.drawable.orange_oval);
                tv_auth.setText("已认证");
                tv_auth.setTextColor(getResources().getColor(R.color.white));
            } else {
                tv_auth.setBackgroundResource(R.drawable.gray_oval);
                tv_auth.setText("未认证");
                tv_auth.setTextColor(getResources().getColor(R.color.gray_text));
            }
        }
    }

    /**
     * Builds the adapter from initList, which also fills gridModuleList, and routes each tap by
     * the clicked module's id rather than by its position.
     */
    private void setGridViewAdapter(GridView gridView) {
        adapter = new FragmentGridAdapter(getActivity(), initList());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndexVo vo = gridModuleList.get(position);
                // Every branch first requires hasCompleteInfo; the cast assumes the fragment is
                // hosted by MainTabActivity, which provides the perfect-info dialog.
                if (vo.id.equals("myFamily")) {
                    if (!hasCompleteInfo()) {
                        ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    } else {
                        // Each screen opened from the grid is first reported to Umeng analytics
                        // under its own event name.
                        MobclickAgent.onEvent(baseContext, "famDetail");
                        Intent intent = new Intent(baseContext, MyFamilyActivity.class);
                        startActivity(intent);
                    }
                } else if (vo.id.equals("myEHR")) {
                    if (!hasCompleteInfo()) {
                        ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    } else {
                        // My records has a second gate: without authentication the user is sent to
                        // AuthenticationActivity2, carrying moduleId "myEHR" as an extra.
                        if (AppApplication.hasAuthed()) {
                            MobclickAgent.onEvent(baseContext, "myEHR");
                            Intent intent = new Intent(baseContext, MyRecordsActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(baseContext, AuthenticationActivity2.class);
                            intent.putExtra("moduleId", "myEHR");
                            startActivity(intent);
                        }
                    }
                } else if (vo.id.equals("tradeRecord")) {
                    if (!hasCompleteInfo()) {
                        ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    } else {
                        //支付记录
                        MobclickAgent.onEvent(baseContext, "payRecord");
                        Intent intent = new Intent(baseContext, TransactionRecordActivity.class);
                        startActivity(intent);
                    }
                } else if (vo.id.equals("myCollection")) {
                    if (!hasCompleteInfo()) {
                        ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    } else {
                        MobclickAgent.onEvent(baseContext, "myCollection");
                        Intent intent = new Intent(baseContext, CollectionManageActivityV2.class);
                        startActivity(intent);
                    }
                } else if (vo.id.equals("historyReg")) {
                    if (!hasCompleteInfo()) {
                        ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    } else {
                        //历史预约
                        MobclickAgent.onEvent(baseContext, "regEvaluation");
                        Intent intent = new Intent(baseContext, AppointHistroyActivity.class);
                        startActivity(intent);
                    }
                } else if (vo.id.equals("evaluationRecord")) {
                    if (!hasCompleteInfo()) {
                        ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    } else {
                        MobclickAgent.onEvent(baseContext, "evaluationRecord");
                        Intent intent = new Intent(baseContext, EvaluateActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Counts the user as complete only when userInfoVo exists and its mpiId is non-empty; a user
     * object without mpiId still fails, so every gated entry shows the perfect-info dialog.
     */
    public boolean hasCompleteInfo() {
        return AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId);
    }

    /**
     * Builds the grid items from the modules whose properties.parentId is "patientMine", adding
     * each match to gridModuleList as well. When AppApplication.moduleVoList is still null, it
     * first loads that list from local data and then builds the items from it.
     */
    public List<IndexListVo> initList() {
        List<IndexListVo> list = new ArrayList<>();
        // moduleVoList is loaded lazily from local data and stored back on AppApplication so later
        // callers reuse it; if local data also yields null, the grid stays empty.
        if (AppApplication.moduleVoList == null) {
            AppApplication.moduleVoList = LocalDataUtil.getInstance().getModuleVoList();
        }
        if (AppApplication.moduleVoList != null) {
            List<ModuleVo> moduleList = AppApplication.moduleVoList;
            for (int i = 0; i < moduleList.size(); i++) {
                List<IndexVo> vo = moduleList.get(i).items;
                for (int j = 0; j < vo.size(); j++) {
                    IndexVo indexVo = vo.get(j);
                    // Only items with properties whose parentId is patientMine belong on this
                    // screen; items of every module are checked, so the order follows moduleVoList
                    // and then each module's items list.
                    if (indexVo.properties != null && "patientMine".equals(indexVo.properties.parentId)) {
                        gridModuleList.add(indexVo);
                        if (indexVo.id.equals("myFamily")) {//我的家庭
                            // Icons are chosen by id, not by position; for example tradeRecord
                            // uses my_icon4 while myCollection uses my_icon3.
                            list.add(new IndexListVo(R.drawable.my_icon1, indexVo.name));
                        } else if (indexVo.id.equals("myEHR")) {//我的档案
                            list.add(new IndexListVo(R.drawable.my_icon2, indexVo.name));
                        } else if (indexVo.id.equals("tradeRecord")) {//交易记录
                            list.add(new IndexListVo(R.drawable.my_icon4, indexVo.name));
                        } else if (indexVo.id.equals("myCollection")) {//收藏管理
                            list.add(new IndexListVo(R.drawable.my_icon3, indexVo.name));
                        } else if (indexVo.id.equals("historyReg")) {//历史预约
                            list.add(new IndexListVo(R.drawable.my_icon5, indexVo.name));
                        } else if (indexVo.id.equals("evaluationRecord")) {//评价记录
                            list.add(new IndexListVo(R.drawable.my_icon6, indexVo.name));
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Shared handler for the header views registered in findView: the avatar opens the host's
     * camera flow, the user-info row opens MyInfoActivity, and the first card entry is gated like
     * the grid entries.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                ((MainTabActivity) getActivity()).showCamera();
                break;
            case R.id.ll_userinfo:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;
            case R.id.tv_card_manage1:
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                } else {
                    startActivity(new Intent(baseContext, MyCardsActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause bracket the time this page is visible for
        // Umeng page statistics, so the two calls must stay paired under the same page name.
        MobclickAgent.onPageStart("MyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFragment");
    }
}
