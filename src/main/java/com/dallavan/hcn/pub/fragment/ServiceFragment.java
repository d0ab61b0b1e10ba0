/*
 * Builds the service tab screen. onCreateView inflates mainView, then onActivityCreated calls
 * findView, which fills a five-row list from three parallel arrays, maps each row position to a
 * screen, and adds five tool tiles to appLayout. Rows 2 and 4 open only when
 * AppApplication.hasCompleteInfo() is true; otherwise the fragment casts its host to
 * MainTabActivity and shows the complete-info dialog, so that activity must be the host. The
 * hotline row reads comma-separated numbers from AppApplication.propertiesVo.telephone, shows the
 * first one, and lists all of them in a dialog that dials the chosen number. onResume and onPause
 * bracket page analytics.
 */
package com.dallavan.hcn.pub.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.gasstation.api.AijkApi;
import com.ralvomex.gasstation.api.UserBean;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity;
import com.dallavan.hcn.pub.activity.service.CycloHealthyActivity;
import com.dallavan.hcn.pub.activity.service.DiabetesActivity;
import com.dallavan.hcn.pub.activity.service.SymptomActivity;
import com.dallavan.hcn.pub.activity.service.body.BodyTestMainActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.CalculateActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.VaccineAddressActivity;
import com.dallavan.hcn.pub.adapter.FragmentGridAdapter;
import com.dallavan.hcn.pub.model.my.IndexListVo;
import com.dallavan.hcn.pub.util.ListViewUtil;
import com.dallavan.hcn.pub.view.TitleTipLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务
 */
public class ServiceFragment extends BaseFragment implements OnClickListener {
    private ListView serviceList;
    private FragmentGridAdapter adapter;
    private TextView tv_phone;
    LinearLayout ll_service_call;
    private TitleTipLayout titleTipLayout;
    private LinearLineWrapLayout appLayout;
    LayoutInflater mLayoutInflater;
    /**
     * The three arrays are parallel: index i of imageRes, itemName and itemContent forms list row
     * i. initList loops over imageRes.length, so a shorter name or content array throws, and a
     * longer one drops rows. Row order also fixes the case numbers in the item click switch.
     */
    private int[] imageRes = new int[]{R.drawable.icon_service1,
            R.drawable.icon_service2, R.drawable.icon_service3,
            R.drawable.icon_service4, R.drawable.icon_service5};
    private String[] itemName = new String[]{"症状自查", "中医体质", "健康百科",
            "糖友圈", "健康监测"};
    private String[] itemContent = new String[]{"症状自测，疾病分析",
            "针对亚健康人群", "疾病、药品等知识库", "糖尿病患者的膳食指导",
            "血压、血糖等健康数据监测"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the container's layout params are not
        // applied. mainView is the base-class field that findView searches.
        mainView = inflater.inflate(R.layout.fragment_service, null);
        mLayoutInflater = inflater;
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findView assigns ll_service_call, which setOnclick dereferences, so findView must run
        // first.
        findView();
        setOnclick();
    }

    private void setOnclick() {
        ll_service_call.setOnClickListener(this);
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }

    public void findView() {
        findActionBar();

        actionBar.setTitle("服务");
        serviceList = (ListView) mainView.findViewById(R.id.listView);
        ll_service_call = (LinearLayout) mainView
                .findViewById(R.id.ll_service_call);
        titleTipLayout = (TitleTipLayout) mainView.findViewById(R.id.title_tip);

        appLayout = (LinearLineWrapLayout) mainView.findViewById(R.id.appLayout);
        tv_phone = (TextView) mainView.findViewById(R.id.tv_phone);

        // Only the first comma-separated entry is shown. For example, "111,222" shows "111". An
        // empty telephone string splits to one empty entry, which the check skips, so the label
        // keeps its layout text.
        if (AppApplication.propertiesVo != null && AppApplication.propertiesVo.telephone != null) {
            String[] phones = AppApplication.propertiesVo.telephone.split(",");
            if (phones[0] != null && !phones[0].equals("")) {
                tv_phone.setText(phones[0]);
            }
        }
        titleTipLayout.setTitleTip("健康工具");

        setListViewAdapter(serviceList);
        addClickEffect(ll_service_call);

        initBottomGrid();
    }

    // 设置ListView的适配器
    private void setListViewAdapter(ListView listView) {
        // The adapter must be set before ListViewUtil measures the ListView's height from its
        // children; measuring earlier would find no rows.
        adapter = new FragmentGridAdapter(getActivity(), initList(), 1);
        listView.setAdapter(adapter);
        // 测量ListView的高度
        ListViewUtil.setListViewHeightBasedOnChildren(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow initList order: 0 symptom check, 1 body test, 2 cyclopedia
                // (gated), 3 diabetes, 4 health monitoring (gated). Any other position does
                // nothing.
                switch (position) {
                    case 0:   //症状自查
                        Intent intent1 = new Intent(baseContext,
                                SymptomActivity.class);
                        MobclickAgent.onEvent(baseContext, "selfExamination");
                        startActivity(intent1);
                        break;
                    case 1:
                        Intent intent = new Intent(baseContext,
                                BodyTestMainActivity.class);
                        MobclickAgent.onEvent(baseContext, "servicePhysique");
                        startActivity(intent);
                        break;
                    case 2:
                        if (AppApplication.hasCompleteInfo()) {
                            MobclickAgent.onEvent(baseContext, "encyclopedia");
                            intent = new Intent(baseContext,
                                    CycloHealthyActivity.class);
                            baseContext.startActivity(intent);
                        } else {
                            ((MainTabActivity) getActivity())
                                    .showPerfectInfoDialog();
                        }
                        break;
                    case 3:
                        intent = new Intent(baseContext, DiabetesActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        if (AppApplication.hasCompleteInfo()) {

                            // UserBean is filled from AppApplication.userInfoVo, and registApi
                            // runs before openGasstationIndex on every click. Any exception, such
                            // as a null userInfoVo or certificate, is caught. It shows a long
                            // toast saying the monitoring home page could not be opened and prints
                            // the stack trace.
                            try {
                                UserBean userBean = new UserBean();
                                userBean.setIdcard(AppApplication.userInfoVo.certificate.certificateNo);
                                userBean.setMobile(AppApplication.userInfoVo.phoneNo);
                                userBean.setSex(AppApplication.userInfoVo.getSexValue());
                                userBean.setName(AppApplication.userInfoVo.personName);
                                AijkApi.registApi("YOUR_APP_KEY", "YOUR_APP_SECRET");
                                AijkApi.openGasstationIndex(baseContext, userBean);
                            } catch (Exception e) {
                                Toast.makeText(baseContext, "打开健康监测首页失败", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        } else {
                            ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    public List<IndexListVo> initList() {
        List<IndexListVo> list = new ArrayList<>();
        for (int i = 0; i < imageRes.length; i++) {
            list.add(new IndexListVo(imageRes[i], itemName[i], itemContent[i]));
        }
        return list;
    }


    private void initBottomGrid() {
        // Each tile gets a quarter of the screen width in pixels. On a 1080-pixel-wide screen
        // every tile is 270 pixels wide, and integer division drops any remainder.
        int width = AppApplication.getWidthPixels() / 4;

        // A new Intent is created for each tile because createAppView's click listener captures
        // the instance it receives. Reusing one Intent would make every tile launch whatever it
        // held last.
        Intent intent = new Intent(baseContext, VaccineAddressActivity.class);
        appLayout.addView(createAppView("接种点查询", R.drawable.icon_cyclopedia1, intent, width));

        intent = new Intent(baseContext, CalculateActivity.class);
        // The type extra is the only difference between the four CalculateActivity tiles, so each
        // tile's value must stay distinct for the calculator screen to tell them apart.
        intent.putExtra("type", 2);
        appLayout.addView(createAppView("预产期自测", R.drawable.icon_cyclopedia2, intent, width));

        intent = new Intent(baseContext, CalculateActivity.class);
        intent.putExtra("type", 3);
        appLayout.addView(createAppView("BMI自测", R.drawable.icon_cyclopedia3, intent, width));

        intent = new Intent(baseContext, CalculateActivity.class);
        intent.putExtra("type", 4);
        appLayout.addView(createAppView("臀腰比自测", R.drawable.icon_cyclopedia4, intent, width));

        intent = new Intent(baseContext, CalculateActivity.class);
        intent.putExtra("type", 1);
        appLayout.addView(createAppView("胰岛素计算", R.drawable.icon_cyclopedia5, intent, width));
    }

    private View createAppView(final String title, int icon, final Intent intent, int width) {
        // The view is inflated without a parent, so explicit LayoutParams are set: the given
        // width, with height wrapping the content.
        LinearLayout appView = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.home_app, null);
        LayoutParams loparams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        appView.setLayoutParams(loparams);
        ((TextView) appView.findViewById(R.id.indexText)).setText(title);
        ((TextView) appView.findViewById(R.id.indexText)).setTextColor(getResources().getColor(R.color.gray_text));
        ((ImageView) appView.findViewById(R.id.index)).setImageResource(icon);

        // The listener is attached to the view that addClickEffect returns, after the click effect
        // is added to appView.
        addClickEffect(appView).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is chosen by comparing title with the same literals passed
                // from initBottomGrid. Renaming a tile there without changing it here silently
                // drops that tile's event. A null intent shows an in-development toast instead,
                // but initBottomGrid never passes null.
                if (intent != null) {
                    if (title.equals("接种点查询")) {
                        MobclickAgent.onEvent(baseContext, "toolsVaccineAddress");
                    } else if (title.equals("预产期自测")) {
                        MobclickAgent.onEvent(baseContext, "toolsIns");
                    } else if (title.equals("BMI自测")) {
                        MobclickAgent.onEvent(baseContext, "toolsBody");
                    } else if (title.equals("臀腰比自测")) {
                        MobclickAgent.onEvent(baseContext, "toolsPregnant");
                    } else if (title.equals("胰岛素计算")) {
                        MobclickAgent.onEvent(baseContext, "toolsWaist");
                    }
                    startActivity(intent);
                } else {
                    Toast.makeText(baseContext, "开发中...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return appView;
    }

    @Override
    public void onClick(View v) {
        // Every comma-separated entry, including empty ones, goes into phoneNo in order. If
        // propertiesVo or telephone is null, the list stays empty and call shows the no-hotline
        // toast.
        if (v.getId() == R.id.ll_service_call) {
            MobclickAgent.onEvent(baseContext, "serviceHealthCall");
            final List<String> phoneNo = new ArrayList<String>();

            if (AppApplication.propertiesVo != null && AppApplication.propertiesVo.telephone != null) {
                String[] phones = AppApplication.propertiesVo.telephone.split(",");
                for (int i = 0; i < phones.length; i++) {
                    phoneNo.add(phones[i]);
                }
            }
            call(phoneNo);
        }
    }

    public void call(final List<String> phoneNo) {
        // A null or empty list stops here with a long toast saying there is no service hotline, so
        // the host dialog is never opened without entries.
        if (phoneNo == null || phoneNo.size() == 0) {
            Toast.makeText(baseContext, "暂无服务热线", Toast.LENGTH_LONG).show();
            return;
        }
        ((MainTabActivity) getActivity()).showListDialog("服务热线", phoneNo,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each dialog item view carries its row index as an Integer tag. The index
                        // selects the matching phoneNo entry to build the tel: URI, so the dialog
                        // must list phoneNo in the same order.
                        int index = (Integer) v.getTag();
                        Intent intent = new Intent(
                                Intent.ACTION_CALL, Uri.parse("tel:"
                                + phoneNo.get(index)));
                        // 未获得拨号权限时不拨打
                        if (ActivityCompat.checkSelfPermission(baseContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Without CALL_PHONE the click returns silently: nothing is dialed and
                            // no permission request is made.
                            return;
                        }
                        baseContext.startActivity(intent);
                    }
                });
    }

    @Override
    public void onResume() {

        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause, so analytics can pair
        // the start and end of each visit.
        MobclickAgent.onPageStart("ServiceFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ServiceFragment");
    }

}
