package com.dallavan.hcn.pub.activity.app.appoint;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.pub.activity.app.map.DoctorActivity;
import com.dallavan.hcn.pub.activity.app.map.HospitalActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.FilterAdapter;
import com.dallavan.hcn.pub.adapter.appoint.AppointSearchAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointSearchVo;
import com.dallavan.hcn.pub.model.app.map.HotDoctorVo;
import com.dallavan.hcn.pub.model.app.map.HotHospitalVo;
import com.dallavan.hcn.pub.model.region.BaseRegionVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnTouchListener lets both lists hide the keyboard on any touch; onTouch returns
 * false, so scrolling and item clicks still reach the lists.
 */
public class AppointSearchActivity extends BaseActivity implements View.OnTouchListener {
    InputMethodManager imm;
    private ImageView iv_back;
    private ImageView iv_clear;
    private EditText edt_appoint_search;
    private WaterDropListView waterlist_doctor_result;
    private ListView list_string_result;
    FilterAdapter stringAdapter;
    AppointSearchAdapter doctotResultadapter;
    EmptyLayout stringEmptyLayout;
    /**
     * keyString is the keyword sent by every page request, including pull-to-refresh and
     * load-more; toggleView clears it when leaving results mode.
     */
    String keyString = "";
    int type = 0;//0=关键字搜索，1=医生搜索
    /**
     * pageNo is the 1-based page requested next; it only grows after a full page arrives and
     * returns to 1 on refresh or toggleView.
     */
    int pageNo = 1;
    /**
     * pageSize is both the requested page length and the test for more data: a response with
     * exactly 15 rows sets hasNext, and a shorter one clears it.
     */
    int pageSize = 15;
    boolean hasNext;
    GetDoctorDataTask getDoctorDataTask ;
    /**
     * Each search replaces this reference with a new task, so onDestroy can cancel only the most
     * recent request.
     */
    GetDoctorDataTask doctorDataTask ;
    private TextView tv_footerView;
    /**
     * This comes from the "area" extra and may be null; a null city sends an empty region code.
     */
    BaseRegionVo currentCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_search);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        currentCity = (BaseRegionVo) getIntent().getSerializableExtra("area");
        findView();
        setClick();
        showKeyHistory();
        // These two calls open the soft keyboard on entry so the user can type at once.
        imm.showSoftInput(edt_appoint_search, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void setClick() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        edt_appoint_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit made while results are showing switches back to history mode;
                // toggleView then clears results, keyString and paging.
                if (type == 1) {
                    toggleView();
                }
                // Non-empty text hides the history and empty views and shows the clear button;
                // empty text hides the button and shows the history again.
                if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                    hideView();
                } else {
                    iv_clear.setVisibility(View.GONE);
                    showKeyHistory();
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
                // Setting empty text also fires the watcher above with length 0, which already
                // calls showKeyHistory.
                edt_appoint_search.setText("");
                showKeyHistory();
            }
        });

        edt_appoint_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This handler runs for any editor action, not only the search key, so it hides
                // the keyboard first in every case.
                hidekybroad();
                String search = edt_appoint_search.getText().toString();
                // The toggle here is what resets pageNo to 1 when the same keyword is submitted
                // again while results are showing; goDocotorSearch then sets type back to 1.
                if (type == 1) {
                    toggleView();
                }
                // An empty box consumes the action without saving or searching.
                if (TextUtils.isEmpty(search)) {
                    return true;
                }
                // The keyword is saved to history list 0, the same list id that showKeyHistory
                // reads and the footer clears.
                LocalDataUtil.getInstance().addToKeyHistory(search,
                        baseContext, 0);
                keyString = search;
                goDocotorSearch(false);
                return true;
            }
        });

        list_string_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires the watcher, which hides the history; the search then
                // runs 200 ms later on the list's message queue. Keywords picked this way are not
                // saved to history again.
                keyString = (String) stringAdapter.getItem(position);
                edt_appoint_search.setText(keyString);
                edt_appoint_search.setSelection(keyString.length());
                edt_appoint_search.requestFocus();
                edt_appoint_search.requestFocusFromTouch();
                //当点击了收索词列表中的item之后，会搜索该关键字
                list_string_result.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goDocotorSearch(false);
                    }
                }, 200L);
            }
        });

        list_string_result.setOnTouchListener(this);
        waterlist_doctor_result.setOnTouchListener(this);
        //点击获取的各种信息的跳转
        waterlist_doctor_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppointSearchVo appointSearchVo = (AppointSearchVo) parent.getAdapter().getItem(position);
                // Result rows are routed by bizType: "01" and "05" both open DoctorActivity, "03"
                // opens the doctor list of a department, and "04" opens the hospital screen. Any
                // other code does nothing.
                if(appointSearchVo.bizType.equals("01")) {
                    Intent intent=new Intent(baseContext, DoctorActivity.class);
                    HotDoctorVo vo=new HotDoctorVo();
                    vo.doctorId=appointSearchVo.doctorId;
                    vo.doctorName=appointSearchVo.doctorName;
                    vo.hospitalName=appointSearchVo.hospitalName;
                    intent.putExtra("departmentId",appointSearchVo.departmentId);
                    // For "01" the department id goes in a separate "departmentId" extra, while
                    // the doctor id, name and hospital name go inside the HotDoctorVo.
                    intent.putExtra("vo",vo);
                    startActivity(intent);
                }else if(appointSearchVo.bizType.equals("03")){
                    //进入当前科室下的医生
                    Intent intent=new Intent(baseContext, AppointChooseDoctorActivity.class);
                    DeptModelVo vo=new DeptModelVo();
                    vo.orgId=appointSearchVo.hospitalId;
                    vo.hosOrgCode=appointSearchVo.hosOrgCode;
                    vo.localDeptId=appointSearchVo.localDeptId;
                    vo.regDeptId=appointSearchVo.regDeptId;
                    vo.regDeptName=appointSearchVo.departmentName;
                    intent.putExtra("data",vo);
                    intent.putExtra("hospitalid", appointSearchVo.hospitalId);
                    startActivity(intent);
                }else if(appointSearchVo.bizType.equals("04")){
                    //跳转到医院详情界面
                    HotHospitalVo vo = new HotHospitalVo();
                    vo.orgId=appointSearchVo.hospitalId;
                    // This branch fills hosOrgCode from localOrgId, while the "03" branch copies
                    // the result's hosOrgCode field.
                    vo.hosOrgCode=appointSearchVo.localOrgId;
                    vo.fullName=appointSearchVo.hospitalName;
                    Intent intent=new Intent(baseContext,HospitalActivity.class);
                    intent.putExtra("vo",vo);
                    startActivity(intent);
                }else if(appointSearchVo.bizType.equals("05"))
                {
                    //专家点击进入医生界面
                    Intent intent = new Intent(baseContext , DoctorActivity.class);
                    HotDoctorVo vo=new HotDoctorVo();
                    vo.doctorId =appointSearchVo.doctorId;
                    // For "05" the department and hospital ids travel inside the HotDoctorVo, and
                    // "Key1" tells DoctorActivity which screen opened it.
                    vo.departmentId = appointSearchVo.departmentId;
                    vo.hospitalId = appointSearchVo.hospitalId;
                    intent.putExtra("vo",vo);
                    intent.putExtra("Key1","AppointSearchActivity");
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void findView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        edt_appoint_search = (EditText) findViewById(R.id.edt_appoint_search);
        edt_appoint_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        waterlist_doctor_result = (WaterDropListView) findViewById(R.id.waterlist_doctor_result);
        waterlist_doctor_result.setOverScrollMode(View.OVER_SCROLL_NEVER);
        waterlist_doctor_result.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 and turns load-more off until the response decides
                // whether another page exists.
                pageNo = 1;
                waterlist_doctor_result.setPullLoadEnable(false);
                goDocotorSearch(false);
            }

            @Override
            public void onLoadMore() {
                // Once a short page has cleared hasNext, load-more only shows a toast and sends no
                // request.
                if (!hasNext) {
                    Toast.makeText(baseContext, "没有更多结果啦", Toast.LENGTH_SHORT).show();
                    return;
                }
                goDocotorSearch(true);
            }
        });
        // Load-more stays off until the first full page arrives.
        waterlist_doctor_result.setPullLoadEnable(false);
        stringAdapter = new FilterAdapter(baseContext, null, 0);
        list_string_result = (ListView) findViewById(R.id.list_string_result);
        list_string_result.setFooterDividersEnabled(false);
        list_string_result.setAdapter(stringAdapter);
        // The history list gets its own EmptyLayout, while the results list uses the base class's
        // mEmptyLayout; the show* overrides pick between them by type.
        stringEmptyLayout = new EmptyLayout(baseContext, list_string_result);
        stringEmptyLayout.setEmptyMessage("未搜索到相关结果");
        stringEmptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goStringSearch();
            }
        });

        doctotResultadapter = new AppointSearchAdapter(baseContext, null);
        waterlist_doctor_result.setAdapter(doctotResultadapter);
        mEmptyLayout = new EmptyLayout(baseContext, waterlist_doctor_result);
        mEmptyLayout.setEmptyMessage("未搜索到相关结果");
        mEmptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying with hasNext as the flag means that, after a full page, the retry
                // appends the page at pageNo; otherwise it runs a fresh search that replaces the
                // rows.
                goDocotorSearch(hasNext);
            }
        });
    }

    public void showKeyHistory() {
        // With no saved keywords this returns early, leaving the list and footer as they were.
        List<String> data = LocalDataUtil.getInstance().getSearchKeysList(baseContext, 0);
        if (data == null || data.size() == 0) {
            return;
        }
        // The footer is built and added only once; later calls reuse it and only change its
        // visibility.
        if (tv_footerView == null) {
            tv_footerView = new TextView(baseContext);
            new LinearLayout(baseContext);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            tv_footerView.setLayoutParams(layoutParams);
            tv_footerView.setTextSize(14);
            tv_footerView.setText("清空历史纪录");
            int padding = baseContext.getResources().getDimensionPixelSize(R.dimen.padding10);
            tv_footerView.setPadding(padding, padding, padding, padding);
            tv_footerView.setSingleLine(true);
            tv_footerView.setGravity(Gravity.CENTER);
            tv_footerView.setTextColor(baseContext.getResources().getColor(R.color.blue));
            tv_footerView.setBackgroundResource(R.drawable.dialog_select);
            tv_footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This clears the saved keywords for list 0 and then empties the visible list
                    // and hides the footer.
                    LocalDataUtil.getInstance().removeAllKeys(0);
                    hideKeyHistory();
                }
            });
            list_string_result.addFooterView(tv_footerView);
        }
        // hideView clears both empty layouts before the history rows are shown.
        hideView();
        stringAdapter.clear();
        stringAdapter.addData(data);
        tv_footerView.setVisibility(View.VISIBLE);
    }
    /**
     * This empties the rows and hides the footer but keeps the footer attached, so showKeyHistory
     * can show it again.
     */
    private void hideKeyHistory() {
        stringAdapter.clear();
        if (tv_footerView != null) {
            tv_footerView.setVisibility(View.GONE);
        }
    }
    //搜索信息
    private void goStringSearch() {
        // goDocotorSearch, called next, sets type to 1 and swaps the lists back, so this ends as a
        // results search with the current keyString.
        type = 0;
        waterlist_doctor_result.setVisibility(View.GONE);
        list_string_result.setVisibility(View.VISIBLE);
        goDocotorSearch(false);
    }

    /**
     * Each call builds a new task, since an AsyncTask can run only once. pageNo is left as it is,
     * so callers reset it first; refresh does this, and so does toggleView.
     */
    private void goDocotorSearch(boolean isLoadMore) {
        type = 1;
        waterlist_doctor_result.setVisibility(View.VISIBLE);
        list_string_result.setVisibility(View.GONE);
        doctorDataTask = new GetDoctorDataTask(isLoadMore);
        doctorDataTask.execute(keyString);
    }

    @Override
    public void showErrorView() {
        // In history mode any previous rows are cleared before the error shows, so the message is
        // not drawn alongside old keywords; in results mode the base class handles it.
        if (type == 0) {
            hideKeyHistory();
            stringEmptyLayout.showError("加载失败，点击重试");
        } else {
            super.showErrorView();
        }
    }

    @Override
    public void showErrorView(String error) {
        if (type == 0) {
            hideKeyHistory();
            stringEmptyLayout.showError(error);
        } else {
            super.showErrorView(error);
        }
    }

    @Override
    public void showEmptyView() {
        if (type == 0) {
            hideKeyHistory();
            stringEmptyLayout.showEmpty();
        } else {
            super.showEmptyView();
        }
    }

    @Override
    public void showLoadingView() {
        if (type == 0) {
            hideKeyHistory();
            stringEmptyLayout.showLoading();
        } else {
            super.showLoadingView();
        }
    }

    @Override
    public void hideView() {
        // Both layouts are cleared because hideView can be called in either mode.
        stringEmptyLayout.showNoror();
        super.hideView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hidekybroad();
        return false;
    }

    private class GetDoctorDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<AppointSearchVo>>> {

        boolean isLoadMore;

        public GetDoctorDataTask(boolean isLoadMore) {
            this.isLoadMore = isLoadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<AppointSearchVo>> doInBackground(String... params) {
            String method = "search";
            List<Object> parmas = new ArrayList<Object>();
            // The server reads the arguments by position: region code, keyword, page number and
            // page size. pageNo is read here, when the task runs.
            parmas.add(currentCity != null ? currentCity.regionCode : "");
            parmas.add(params[0]);
            parmas.add(pageNo);
            parmas.add(pageSize);
            return HttpApi.parserArray(AppointSearchVo.class, "*.jsonRequest",
                    "hcn.hospitalResourceManager", method, parmas);
        }
        @Override
        protected void onPostExecute(ResultModel<ArrayList<AppointSearchVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            hidekybroad();
            if (result != null) {
                if (result.statue == 1) {
                    // Example: a first page of 15 rows clears the adapter, moves pageNo from 1 to
                    // 2 and enables load-more; a following page of 7 rows is appended, clears
                    // hasNext and leaves pageNo at 2.
                    if (result.list != null && result.list.size() > 0) {
                        if (!isLoadMore) {
                            doctotResultadapter.clear();
                        }
                        if(result.list.size()==pageSize){
                            pageNo++;
                            hasNext=true;
                            waterlist_doctor_result.setPullLoadEnable(true);
                        }else{
                            hasNext=false;
                            waterlist_doctor_result.setPullLoadEnable(false);
                        }
                        doctotResultadapter .addData(result.list);
                        hideView();
                    } else if (!isLoadMore) {
                        showEmptyView();
                    }
                } else {
                    result.showToast(baseContext);
                    if(!isLoadMore){
                        showErrorView();
                    }
                }
            } else {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
                if (!isLoadMore) {
                    showErrorView();
                }
            }
            // Both indicators are stopped on every outcome, because the same task serves refresh,
            // load-more and plain searches.
            waterlist_doctor_result.stopRefresh();
            waterlist_doctor_result.stopLoadMore();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest task is cancelled; an earlier task that is still running is not tracked.
        AsyncTaskUtil.cancelTask(doctorDataTask);
    }

    public void toggleView() {
        // Going from history to results only swaps the lists, while going back to history also
        // clears rows, keyword and paging, so the next search starts at page 1.
        if (type == 0) {
            type = 1;
            waterlist_doctor_result.setVisibility(View.VISIBLE);
            list_string_result.setVisibility(View.GONE);
        } else {
            type = 0;
            doctotResultadapter.clear();
            keyString = "";
            pageNo = 1;
            hasNext = false;
            waterlist_doctor_result.setPullLoadEnable(false);
            waterlist_doctor_result.setVisibility(View.GONE);
            list_string_result.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back in results mode returns to the history list; only a back press from history closes
        // the screen.
        if (type == 1) {
            toggleView();
        } else {
            hidekybroad();
            super.onBackPressed();
        }
    }

}
