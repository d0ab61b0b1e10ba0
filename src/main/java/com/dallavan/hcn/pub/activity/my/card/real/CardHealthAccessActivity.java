/*
 * Shows the selected person's health card. A background request fetches a Base64 card image for
 * the current FamilyVo's virtual card number, decodes it into both code image views, and fills in
 * the name, certificate number and card number. Each load also schedules a five-minute timer, and
 * when it fires a main-thread Handler asks the user to refresh. After every card load the family
 * list is fetched, keeping only members that have a virtual card. The action bar's cardholder
 * button opens a popup grid of those members, and picking one restarts the timer and reloads the
 * card.
 */
package com.dallavan.hcn.pub.activity.my.card.real;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.xlibs.core.recycler.BaseAdapter;
import com.ralvomex.xlibs.core.recycler.OnListItemPartClickListener;
import com.ralvomex.xlibs.core.recycler.RecyclerSpaceDivider;
import com.ralvomex.xlibs.utils.ViewUtil;
import com.ralvomex.xlibs.widget.NetImageView;
import com.dalroro.android.common.utils.ViewHolder;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.BankAuthenticationActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.card.fudan.FdCardInfoReturnVo;
import com.dallavan.hcn.pub.activity.my.card.fudan.FuDanRequestCardVo;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyEditActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CardHealthAccessActivity extends BaseActivity {
    /**
     * Person passed in the launching Intent under "vo". It is read once in initData and turned
     * into mNowFamilyVo.
     */
    private UserInfoVo vo;
    private TextView tv_cardnumber, tv_card_manager, tv_card_business, virtualCard_No, virtualCard_certNo, virtualCard_personname;
    private LinearLayout real_name_auth_ll;
    private TextView is_authentication;
    private ImageView iv_sweepcode, iv_code, small_iv_code;
    private LinearLayout card_info_change_ll;
    /**
     * Kept so that onDestroy can cancel a card request that is still running.
     */
    private GetFdCardInfoTask getFdCardInfoTask;
    private RelativeLayout rl_barcode1, rl_barcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fudan_cardeccess);
        findView();
        initID();
        // initData must run after findView and initID, because it attaches listeners to the views
        // they look up and then starts the first card load, whose result writes into those views.
        initData();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallavan.hcn.pub.info.action");
        // Registered here and unregistered in onDestroy. The action string must match the one the
        // sender broadcasts.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(getResources().getString(R.string.health_card_name));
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
        // The first tap builds and shows the popup through showPop() and sets the showPop flag to
        // false. Dismissing the popup sets the flag back to true, so later taps reuse the existing
        // mTypePop and simply show it again.
        actionBar.setRefreshTextView("持卡人", new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                if (showPop) {
                    showPop = false;
                    if (mTypePop != null) {
                        mTypePop.showAsDropDown(actionBar);
                    } else {
                        showPop();
                    }
                } else {
                    mTypePop.showAsDropDown(actionBar);
                }
            }

            @Override
            public int getDrawable() {
                return 0;
            }

        });
        real_name_auth_ll = (LinearLayout) findViewById(R.id.real_name_auth_ll);
        is_authentication = (TextView) findViewById(R.id.is_authentication);
    }

    private void initID() {
        iv_sweepcode = (ImageView) findViewById(R.id.iv_sweepcode);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        small_iv_code = (ImageView) findViewById(R.id.small_iv_code);
        tv_cardnumber = (TextView) findViewById(R.id.tv_cardnumber);
        tv_card_manager = (TextView) findViewById(R.id.tv_card_manager);
        tv_card_business = (TextView) findViewById(R.id.tv_card_business);
        virtualCard_personname = (TextView) findViewById(R.id.virtualCard_personname);
        virtualCard_certNo = (TextView) findViewById(R.id.virtualCard_certNo);
        virtualCard_No = (TextView) findViewById(R.id.virtualCard_No);
        card_info_change_ll = (LinearLayout) findViewById(R.id.card_info_change_ll);
        rl_barcode1 = (RelativeLayout) findViewById(R.id.rl_barcode1);
        rl_barcode = (RelativeLayout) findViewById(R.id.rl_barcode);
    }

    private void initData() {
        vo = (UserInfoVo) getIntent().getSerializableExtra("vo");

        // A FamilyVo is used as it is. Otherwise six card-related fields are copied into a new
        // FamilyVo, so the rest of the screen treats the logged-in user and family members the
        // same way. Either way the result is also published as AppApplication.selectFamilyVo.
        if (vo instanceof FamilyVo) {
            AppApplication.selectFamilyVo = (FamilyVo) vo;
        } else {
            FamilyVo familyVo = new FamilyVo();
            familyVo.sex = vo.sex;
            familyVo.dob = vo.dob;
            familyVo.personName = vo.personName;
            familyVo.mpiId = vo.mpiId;
            familyVo.virtualCardNum = vo.virtualCardNum;
            familyVo.certificate = vo.certificate;
            AppApplication.selectFamilyVo = familyVo;
        }
        mNowFamilyVo = AppApplication.selectFamilyVo;

        rl_barcode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        card_info_change_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current holder counts as the logged-in user when the certificate numbers
                // match. That user edits details in MyInfoActivity, tagged "fudan" and given the
                // card number; anyone else goes to MyFamilyEditActivity with the whole FamilyVo.
                if (mNowFamilyVo.certificate.certificateNo.equals(AppApplication.userInfoVo.certificate.certificateNo)) {
                    Intent intentToMyInfoActivitys = new Intent(baseContext, MyInfoActivity.class);
                    intentToMyInfoActivitys.putExtra("CardHealthAccessActivity", "fudan");
                    intentToMyInfoActivitys.putExtra("virtualCardNum", mNowFamilyVo.virtualCardNum);
                    startActivity(intentToMyInfoActivitys);
                } else {
                    Intent intent = new Intent(baseContext, MyFamilyEditActivity.class);
                    intent.putExtra("vo", mNowFamilyVo);
                    startActivity(intent);
                }
            }
        });
        real_name_auth_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verification always uses the logged-in user's name, certificate number and
                // phone, whichever person is currently shown.
                Intent intent = new Intent(baseContext, BankAuthenticationActivity.class);
                intent.putExtra("name", AppApplication.userInfoVo.personName);
                intent.putExtra("certificateNo", AppApplication.userInfoVo.certificate.certificateNo);
                intent.putExtra("phoneNo", AppApplication.userInfoVo.phoneNo);
                startActivity(intent);
            }
        });

        getFdCard();//获取卡数据
    }

    /**
     * Starts one card load: it schedules the expiry TimerTask to fire once after delay and runs a
     * new GetFdCardInfoTask. A TimerTask can be scheduled only once, and a cancelled Timer accepts
     * no more tasks. Callers that reload therefore call stopTimer first, which nulls both so this
     * method builds fresh ones.
     */
    private void getFdCard() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread must not touch views, so it only posts what = 1 to the
                    // Handler, which then acts on the main thread.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            };
        }
        timer.schedule(task, delay);

        getFdCardInfoTask = new GetFdCardInfoTask();
        getFdCardInfoTask.execute();
    }

    private Timer timer;
    private TimerTask task;
    /**
     * Created with the activity, so it runs on the main thread's looper and may update views and
     * show dialogs.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // On confirm, the old timer is discarded and the card is fetched again, which also
                // schedules a new five-minute expiry.
                showDialog(null, "该二维码已失效，点击确定刷新", "确定", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopTimer();
                        getFdCard();
                    }
                }, null);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Milliseconds until the shown code is treated as expired: 300000 ms is five minutes.
     */
    private long delay = 300000;

    /**
     * Cancels and forgets both the Timer and its task, and skips whichever of them is already
     * null.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking. The start recorded here pairs with the end recorded in onPause.
        MobclickAgent.onPageStart("CardHealthAccessActivity");
        MobclickAgent.onResume(baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CardHealthAccessActivity");
        MobclickAgent.onPause(baseContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate and cancels any card request still in flight when
        // the screen closes.
        unregisterReceiver(broadcastReceiver);
        AsyncTaskUtil.cancelTask(getFdCardInfoTask);
        timer.cancel();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a true authentication flag changes the label here. The unverified case is set
            // in GetFdCardInfoTask.onPostExecute.
            if ("com.dallavan.hcn.pub.info.action".equals(action) && AppApplication.propertiesVo.authentication) {
                real_name_auth_ll.setClickable(false);
                is_authentication.setText("已实名认证");
            }
        }
    };

    ////////////////////////choice person///////////////////////////////////

    private PopupWindow mTypePop;
    private BaseAdapter<FamilyVo> mBaseAdapter;
    private FamilyVo mNowFamilyVo;
    /**
     * True while the popup is not open from a tap; see the cardholder action in findView.
     */
    boolean showPop = true;


    /**
     * Builds the cardholder popup once: a four-column grid of mFamilyVos with 10 dp spacing, where
     * a selected member shows a highlight background and a flag. The adapter is filled from
     * mFamilyVos only here, when the popup is first built.
     */
    private void showPop() {
        if (mTypePop == null) {
            View view = LayoutInflater.from(baseContext).inflate(R.layout.act_half_family_pop, null);
            mTypePop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置透明背景
            mTypePop.setBackgroundDrawable(ContextCompat.getDrawable(baseContext, android.R.color.transparent));
            // 设置点击弹出窗体外的控件到弹出窗体事件消息
            mTypePop.setOutsideTouchable(true);
            // 设置此弹出窗体可获取焦点
            mTypePop.setFocusable(true);
            //设置动画样式
            mTypePop.setAnimationStyle(R.style.popCenterAnim);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.family_list);
            recyclerView.setLayoutManager(new GridLayoutManager(baseContext, 4));
            recyclerView.addItemDecoration(new RecyclerSpaceDivider(ViewUtil.dip2px(baseContext, 10), 4));
            recyclerView.setAdapter(mBaseAdapter = new BaseAdapter<FamilyVo>(baseContext) {
                @Override
                public void bindView(View view, int pos, FamilyVo familyVo) {
                    setText(view, R.id.smart_name, familyVo.personName);
                    NetImageView img = ViewHolder.get(view, R.id.smart_img);
                    // The avatar is loaded from the server's upload path by file name, with a
                    // default head image as the fallback.
                    img.loadWithCircle("http://app.cardhost.example/hcn-web/upload/" + familyVo.avatar, R.drawable.consultation_head);
                    ViewHolder.get(view, R.id.smart_bg).setVisibility(familyVo.isSelected ? View.VISIBLE : View.GONE);
                    ViewHolder.get(view, R.id.smart_flag).setVisibility(familyVo.isSelected ? View.VISIBLE : View.GONE);
                    setOnClick(addClickEffect(view), familyVo, pos);
                }

                @Override
                public int getLayoutId() {
                    return R.layout.act_smart_choose_resident_adapter;
                }
            });
            mBaseAdapter.setItemClick(new OnListItemPartClickListener() {
                @Override
                public void onListItemPartClick(View view, Object o, int position) {
                    // Clears the old selection by finding the entry equal to mNowFamilyVo. It then
                    // marks the tapped member, makes it the global and current holder, restarts
                    // the expiry timer and reloads that member's card.
                    for (int i = 0; i < mBaseAdapter.getList().size(); i++) {
                        FamilyVo _familyVo = mBaseAdapter.getList().get(i);
                        if (_familyVo.equals(mNowFamilyVo)) {
                            _familyVo.isSelected = false;
                            mBaseAdapter.notifyItemChanged(i, _familyVo);
                            break;
                        }
                    }
                    FamilyVo familyVo = (FamilyVo) o;
                    AppApplication.selectFamilyVo = familyVo;
                    mNowFamilyVo = familyVo;
                    familyVo.isSelected = true;
                    mBaseAdapter.notifyItemChanged(position, familyVo);
                    stopTimer();
                    getFdCard();//切换家人后刷新卡数据
                    mTypePop.dismiss();
                }
            });
            //标记当前持卡人
            for (FamilyVo vo : mFamilyVos) {
                if (mNowFamilyVo.equals(vo)) {
                    vo.isSelected = true;
                }
            }
            mBaseAdapter.clear();
            mBaseAdapter.addItems(mFamilyVos);
            mTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showPop = true;
                }
            });
            mTypePop.showAsDropDown(actionBar);
        }
    }


    //家庭成员
    private ArrayList<FamilyVo> mFamilyVos = new ArrayList<>();


    /**
     * Fetches the logged-in user's family members, sending a single true as the request parameter.
     * It appends to mFamilyVos only the members with a non-empty virtual card number, since
     * members without one have no card to load.
     */
    private class GetFamilyInfoTask extends AsyncTask<Boolean, Void, ResultModel<ArrayList<FamilyVo>>> {
        @Override
        protected ResultModel<ArrayList<FamilyVo>> doInBackground(Boolean... params) {
            List<Object> tempData = new ArrayList<Object>();
            tempData.add(true);

            return HttpApi.parserArray(FamilyVo.class, "*.jsonRequest", "hcn.person",
                    "getFamilyMemberList", tempData);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilyVo>> result) {
            // Hides the dialog opened in GetFdCardInfoTask.onPreExecute, because this task is
            // started from that task's onPostExecute.
            closeLoadingDialog();
            if (result.list != null) {
                for (FamilyVo vo : result.list) {
                    if (!TextUtils.isEmpty(vo.virtualCardNum)) {
                        mFamilyVos.add(vo);
                    }
                }
            }
        }
    }

    /**
     * Loads the card image for mNowFamilyVo and then refreshes the card views and the real-name
     * verification row.
     */
    private class GetFdCardInfoTask extends AsyncTask<Void, Void, ResultModel<FdCardInfoReturnVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<FdCardInfoReturnVo> doInBackground(Void... params) {
            List<Object> tempData = new ArrayList<>();
            FuDanRequestCardVo vo = new FuDanRequestCardVo();
            vo.virtualCardNum = mNowFamilyVo.virtualCardNum;
            HashMap<String, String> map = new HashMap<>();
            // Request body: the holder's virtual card number, the device type "1" from
            // FuDanRequestCardVo, and type "0".
            map.put("virtualCardNum", vo.virtualCardNum);
            map.put("deviceType", vo.deviceType);
            map.put("type", "0");
            tempData.add(map);
            return HttpApi.parserData(FdCardInfoReturnVo.class, "*.jsonRequest", "hcn.healthpaycardService",
                    "gethealthCardImage", tempData);
        }

        @Override
        protected void onPostExecute(ResultModel<FdCardInfoReturnVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                // A statue of 1 counts as success. Even then, data must be non-null before the
                // title, images and text are updated; otherwise a failure toast is shown.
                if (result.statue == 1) {
                    if (result.data != null && !result.data.equals("")) {
                        actionBar.setTitle(getResources().getString(R.string.health_card_name) + "-" + mNowFamilyVo.personName);
                        // The image field holds Base64 text. The decoded bytes become one Bitmap,
                        // shared by the large and small code views.
                        byte[] decode = Base64.decode(result.data.image, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        iv_code.setImageBitmap(bitmap);
                        small_iv_code.setImageBitmap(bitmap);
                        virtualCard_certNo.setText(CommonUtil.getCertCardStr(mNowFamilyVo.certificate.certificateNo));
                        virtualCard_No.setText(CommonUtil.getIdcardStr(mNowFamilyVo.virtualCardNum));
                        virtualCard_personname.setText(mNowFamilyVo.personName);
                    } else {
                        Toast.makeText(baseContext, "获取卡信息失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
                // For the logged-in user (matched by certificate number) the label follows the
                // global authentication flag. For a family member it follows whether certified
                // equals "1". A verified row is made unclickable.
                if (mNowFamilyVo.certificate.certificateNo.equals(AppApplication.userInfoVo.certificate.certificateNo)) {
                    //本人
                    //实名认证状态
                    if (AppApplication.propertiesVo.authentication) {
                        real_name_auth_ll.setClickable(false);
                        is_authentication.setText("已实名认证");
                    } else {
                        real_name_auth_ll.setClickable(true);
                        is_authentication.setText("实名认证");
                    }
                } else {
                    //家人
                    //实名认证状态
                    if ("1".equals(mNowFamilyVo.certified)) {
                        real_name_auth_ll.setClickable(false);
                        is_authentication.setText("已实名认证");
                    } else {
                        real_name_auth_ll.setClickable(true);
                        is_authentication.setText("实名认证");
                    }
                }
            }

            // Runs after every card result, whether it succeeded or not, on the parallel executor
            // so it does not wait behind other AsyncTasks.
            AsyncTaskCompat.executeParallel(new GetFamilyInfoTask(), false);
        }
    }

}
