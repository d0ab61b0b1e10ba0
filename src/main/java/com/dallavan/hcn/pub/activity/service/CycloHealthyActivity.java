/*
 * Builds the health encyclopedia screen: a banner, a list of four encyclopedia entries, a search
 * box and a barcode scan button. In onCreate, findView wires the views, fills the list from
 * parallel arrays and shows a banner at once. That banner comes from the locally cached list for
 * key "0104" or, failing that, a built-in drawable. If the network is up, GetBannerListTask then
 * fetches fresh banners, caches them under the same key and replaces the pages. Search text opens
 * CycloSearchMainActivity, while the scan button asks for the camera permission under request code
 * 12. That request is answered through PermissionRequest by the methods annotated with 12.
 */
package com.dallavan.hcn.pub.activity.service;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.CycloSearchMainActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.disease.CycloDiseaseActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CaptureActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CycloDrugActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.testorcheck.CycloTestOrCheckActivity;
import com.dallavan.hcn.pub.adapter.FragmentGridAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.BannerVo;
import com.dallavan.hcn.pub.model.my.IndexListVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.view.LocalImageHolderView;
import com.dallavan.hcn.pub.view.NetworkImageHolderView;
import com.example.annotation.PermissionDenied;
import com.example.annotation.PermissionGranted;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import zzj.library.PermissionRequest;

public class CycloHealthyActivity extends BaseActivity {
    LinearLineWrapLayout appLayout;
    /**
     * imageRes, itemName and itemContent are parallel arrays: index i of each forms one list
     * entry. initList loops over imageRes length, so the other two need at least as many elements.
     * The order must also match the position switch in initGrid.
     */
    private int[] imageRes = {R.drawable.cyclopedia_drug, R.drawable.cyclopedia_disease, R.drawable.cyclopedia_check, R.drawable.cyclopedia_test};
    private String[] itemName = {"药品百科", "疾病百科", "检查百科", "检验百科"};
    private String[] itemContent = {"提供全面的药品信息", "完善的疾病信息库", "b超，放射等检查项目解读", "实验室检验项目解读"};
    InputMethodManager imm;
    private FragmentGridAdapter adapter;
    private ImageView iv_barcode, iv_search, iv_clear, iv_cyclopedia_banner;
    EditText ed_search;
    ListView grid;
    ConvenientBanner convenientBanner;
    ArrayList<Integer> localBannerImages;
    /**
     * Kept in a field so onDestroy can cancel it; it stays null when findView returned early
     * without network.
     */
    private GetBannerListTask getBannerListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_cyclopedia);
        // setOnclick must run after findView, because it attaches listeners to the views that
        // findView assigns.
        findView();
        setOnclick();
        openNumCount();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("健康百科");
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
        appLayout = (LinearLineWrapLayout) findViewById(R.id.appLayout);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        ViewGroup.LayoutParams layoutParams = convenientBanner.getLayoutParams();
        layoutParams.width = AppApplication.getWidthPixels();
        // The banner is sized to half its width, for example 1080 px wide becomes 540 px tall.
        layoutParams.height = layoutParams.width * (1) / 2;
        convenientBanner.setLayoutParams(layoutParams);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_barcode = (ImageView) findViewById(R.id.iv_barcode);
        ed_search = (EditText) findViewById(R.id.edt_search);

        //修改回车键功能
        ed_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);


        grid = (ListView) findViewById(R.id.grid);
        initGrid(grid);
        initBanner();
        // When offline, no fetch starts and the banner keeps whatever initBanner already set,
        // cached or local.
        if (!CommonUtil.isNetworkAvailableWithNoToast(baseContext))
            return;
        getBannerListTask = new GetBannerListTask();
        getBannerListTask.execute();
    }

    private void initBanner() {
        // "0104" is the same key the task sends to the server and writes the cache under, so this
        // reads the list from the last successful fetch.
        List<BannerVo> bannerVoList = LocalDataUtil.getInstance().getBannerList("0104");
        // A null or empty cached list falls back to the built-in drawable banner.
        if (bannerVoList != null && bannerVoList.size() > 0) {
            initNetworkBanner(bannerVoList);
        } else {
            initLocalBanner();
        }
    }

    private void initLocalBanner() {
        localBannerImages = new ArrayList<Integer>();
        localBannerImages.add(R.drawable.cyclopedia_banner1);
        // Only one image is added above, so this first branch runs; the indicator branch applies
        // once more images are added.
        if (localBannerImages.size() == 1) {
            convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                @Override
                public LocalImageHolderView createHolder() {
                    return new LocalImageHolderView();
                }
            }, localBannerImages);
        } else {
            convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                @Override
                public LocalImageHolderView createHolder() {
                    return new LocalImageHolderView();
                }
            }, localBannerImages).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }
    }

    private void initNetworkBanner(List<BannerVo> bannerVoList) {
        // A single banner gets no page indicator. Two or more get a two-state indicator, centred
        // horizontally.
        if (bannerVoList.size() == 1) {
            convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    return new NetworkImageHolderView();
                }
            }, bannerVoList);
        } else {
            convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    return new NetworkImageHolderView();
                }
            }, bannerVoList).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }
    }

    private void initGrid(ListView moreList) {
        // The list content comes from initList, so row positions follow the order of the parallel
        // arrays.
        adapter = new FragmentGridAdapter(baseContext, initList(), 1);
        moreList.setAdapter(adapter);
        moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                Intent intent;
                // Position i is the row index in the arrays. Rows 2 and 3 open the same
                // CycloTestOrCheckActivity and differ only by the "type" extra: 1 for checks, 0
                // for lab tests.
                switch (i) {
                    case 0://药品百科
                        MobclickAgent.onEvent(baseContext, "eohDrug");
                        intent = new Intent(baseContext, CycloDrugActivity.class);
                        baseContext.startActivity(intent);
                        break;
                    case 1://疾病百科
                        MobclickAgent.onEvent(baseContext, "eohDiesase");
                        intent = new Intent(baseContext, CycloDiseaseActivity.class);
                        baseContext.startActivity(intent);
                        break;
                    case 2://检查百科
                        MobclickAgent.onEvent(baseContext, "eohExam");
                        intent = new Intent(baseContext, CycloTestOrCheckActivity.class);
                        intent.putExtra("type", 1);
                        baseContext.startActivity(intent);
                        break;
                    case 3://检验百科
                        MobclickAgent.onEvent(baseContext, "eohLab");
                        intent = new Intent(baseContext, CycloTestOrCheckActivity.class);
                        intent.putExtra("type", 0);
                        baseContext.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds one IndexListVo per imageRes entry, pairing each icon with the name and description
     * at the same index.
     */
    public List<IndexListVo> initList() {
        List<IndexListVo> lists = new ArrayList<IndexListVo>();
        for (int i = 0; i < imageRes.length; i++) {
            IndexListVo vo = new IndexListVo(imageRes[i], itemName[i], itemContent[i]);
            lists.add(vo);
        }
        return lists;
    }

    private void setOnclick() {
        addClickEffect(iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = ed_search.getText().toString();
                // Only empty text is ignored; TextUtils.isEmpty does not trim, so a string of
                // spaces still starts a search.
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                MobclickAgent.onEvent(baseContext, "eohSearch");
                goSearch(key);
            }
        });
        addClickEffect(iv_barcode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 12 must match the values in @PermissionGranted(12) and
                // @PermissionDenied(12), or neither method is called.
                PermissionRequest.requestPermissions(CycloHealthyActivity.this, 12, Manifest.permission.CAMERA);//扫码
            }
        });
        ed_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text makes the clear button visible; deleting back to empty hides it again.
                if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                    hideView();
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which hides the clear
                // button through the watcher above.
                ed_search.setText("");
            }
        });
        ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden before the text is checked. true is returned for every
                // action id, even with empty text, so the editor action is always consumed.
                hidekybroad();
                String key = ed_search.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    return true;
                }
                goSearch(key);
                return true;
            }
        });
    }

    private void goSearch(String key) {
        Intent intent = new Intent(this, CycloSearchMainActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    @Override
    public void hidekybroad() {

        // The manager is fetched once and kept in the field for later calls.
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        View currentFocus = getCurrentFocus();
        // Hiding needs the window token of the focused view, so nothing happens when no view has
        // focus or the input method is inactive.
        if (imm.isActive() && currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                    0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CycloHealthyActivity");
        MobclickAgent.onResume(this.baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CycloHealthyActivity");
        MobclickAgent.onPause(this.baseContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the banner request so its result is not applied after the screen is gone.
        AsyncTaskUtil.cancelTask(getBannerListTask);
    }

    /**
     * 成功
     */
    @PermissionGranted(12)
    public void permissionGranted() {
        // Reached only through PermissionRequest after the camera permission is granted. It logs
        // the scan event and opens CaptureActivity with type "01".
        MobclickAgent.onEvent(baseContext, "eohScan");
        Intent intent = new Intent(baseContext, CaptureActivity.class);
        intent.putExtra("type", "01");
        baseContext.startActivity(intent);
    }

    /**
     * 失败
     */
    @PermissionDenied(12)
    public void permissionDenied() {
        // On denial, showPermissionRequest is given the camera's display name.
        showPermissionRequest("相机");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to PermissionRequest first, so it can dispatch to the methods annotated
        // with code 12.
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void openNumCount() {
        // The count is skipped unless both the user info and its certificate exist, because
        // personName and certificateNo are both read below.
        if (AppApplication.userInfoVo == null) return;
        if (AppApplication.userInfoVo.certificate == null) return;
        countClickNum("健康百科", "CycloHealthyActivity", AppApplication.userInfoVo.personName, AppApplication.userInfoVo.certificate.certificateNo);
    }

    class GetBannerListTask extends AsyncTask<Void, Object, ResultModel<List<BannerVo>>> {

        @Override
        protected void onPostExecute(ResultModel<List<BannerVo>> listResultModel) {
            super.onPostExecute(listResultModel);
            // The banner is replaced only on statue 1 with a non-empty list. Otherwise the current
            // pages and the cached list stay as they were.
            if (listResultModel.statue == 1 && listResultModel.list != null && listResultModel.list.size() > 0) {
                // The list is cached before it is shown, so initBanner can show it the next time
                // this screen opens without waiting.
                LocalDataUtil.getInstance().setBannerList("0104", listResultModel.list);
                initNetworkBanner(listResultModel.list);
            }
        }

        @Override
        protected ResultModel<List<BannerVo>> doInBackground(Void... voids) {
            // The parameter order is positional: a client identifier first, then the banner key
            // "0104", which matches the cache key above. Both go to queryProductBannerList, and
            // the response is parsed into BannerVo items.
            List<Object> params = new ArrayList<Object>();
            params.add("hcn.zhongshan.patient_android");
            params.add("0104");
            return HttpApi.parserArray(BannerVo.class, "*.jsonRequest", "hcn.productBannerService",
                    "queryProductBannerList", params);
        }
    }
}
