/*
 * Shows a two-level picker of standard departments, with distance and grade filters, and opens a
 * booking screen for the chosen child department. onCreateView starts GetDataTask, whose parent
 * list reaches showView. showView loads the first parent's children through GetSubDataTask into
 * setSubData, and each later parent tap starts a new child request. The two filter popups are
 * built lazily from distanceFilters and gradeFilters, and their label texts are forwarded when a
 * child row opens AppointByStandardDeptActivity. startHint and endHint add and remove a layout
 * listener that shows four linked guide overlays.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.adapter.FilterAdapter;
import com.dallavan.hcn.pub.adapter.appoint.AppointStandardDeptAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.StandardDeptModelVo;
import com.dallavan.hcn.pub.view.guide.Guide;
import com.dallavan.hcn.pub.view.guide.GuideBuilder;
import com.dallavan.hcn.pub.view.guide.component.AppointSecondDeptComponent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentAppointDept extends BaseFragment {
    ListView list_sub_depts, list_depts;
    /**
     * Latest requests; in the parent click handler the previous getSubDataTask is handed to
     * AsyncTaskUtil.cancelTask before it is replaced.
     */
    FragmentAppointDept.GetDataTask getDataTask;
    FragmentAppointDept.GetSubDataTask getSubDataTask;
    /**
     * adapter holds parent rows and subAdapter holds child rows, using the same adapter class with
     * 1 and 2 as the mode. Both are built on the first data and later fed through addData.
     */
    AppointStandardDeptAdapter adapter, subAdapter;
    /**
     * Overlay below the filter bar. It is made visible at half opacity when an arrow finishes
     * turning up, and hidden again when either popup closes.
     */
    View layoutView;
    private LinearLayout ll_filter;
    private RelativeLayout rl_distance, rl_grade;
    private ImageView iv_distance, iv_grade;
    private TextView tv_distance, tv_grade;
    /**
     * Option texts for the two popups, filled by initData. The first entry of each is also the
     * default current filter that initViewDistance and initViewGrade set.
     */
    List<String> distanceFilters = new ArrayList<>();
    List<String> gradeFilters = new ArrayList<>();
    /**
     * Null until the matching filter bar is first tapped, then reused, so the chosen filter stays
     * selected between openings.
     */
    private PopupWindow popView_distance, popView_grade;
    ListView lv_distancefilter, lv_gradefilter;
    FilterAdapter distancefilterAdater, gradefilterAdater;
    /**
     * Public so each guide's dismiss listener can reach all four. Any of the first three may stay
     * null when its target was missing during the layout pass.
     */
    public Guide appiontTabGuide, appiontFirstDeptGuide, appiontSecondDeptGuide, shadowFiltertGuide;
    /**
     * Parent rows from the last showView call. The parent click handler reads this field rather
     * than the list it captured, so it indexes the current list.
     */
    public List<StandardDeptModelVo> dataList = new ArrayList<>();
    public List<StandardDeptModelVo> subdataList = new ArrayList<>();

    @Override
    public void startHint() {
        //判断引导是否已经展示过
        String hasChanged = TPreferences.getInstance().getStringData("appoint_dept");
        // The guides are shown only until the preference "appoint_dept" holds "1", and that value
        // is written only when the second-department guide is dismissed. If that guide never
        // appears, the guides come back on every visit.
        // A listener still waiting from an earlier visit is not added twice.
        if (!"1".equals(hasChanged) && guideLayoutListener == null) {//还未展示引导
            //setContentView以后开始绘制，所以从绘制开始的监听器开始执行引导
            guideLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Wait for a layout pass in which the child list has rows, since only the
                    // second-department guide records that the guides were seen.
                    if (list_sub_depts.getChildAt(0) == null) {
                        return;
                    }
                    // The listener must remove itself next, because global layout fires again on
                    // every relayout and would stack up a new set of guides each time.
                    endHint();
                    // All four guides are created in the same layout pass. A guide is skipped when
                    // its target row has not been laid out yet, for example when the parent list
                    // has fewer than three rows.
                    showAppointTabGuideView();
                    showFirstDeptGuideView();
                    showSecondDeptGuideView();
                    shadowFilterView();
                }
            };
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(guideLayoutListener);
        }
    }

    /**
     * Non-null only while a listener is registered and waiting for child rows. startHint checks it
     * so it does not register twice, and endHint clears it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener guideLayoutListener;

    /**
     * Leaving the tab drops a listener still waiting for the child rows, so the guides never show
     * over another tab; startHint adds it again on the next visit. The removal method was renamed
     * at API 16, so older devices need the deprecated name.
     */
    @Override
    public void endHint() {
        if (guideLayoutListener != null && getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(guideLayoutListener);
            } else {
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(guideLayoutListener);
            }
        }
        guideLayoutListener = null;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_appoint_dept, container, false);
        // Views must be looked up before setOnClick attaches handlers to them, and before the
        // request below can deliver rows to list_depts.
        findView();
        setOnClick();
        // The parent request starts before initData fills the filter lists. This order works
        // because the lists are read only when a popup is first created on a tap.
        getDataTask = new FragmentAppointDept.GetDataTask();
        getDataTask.execute();
        initData();
        return mainView;
    }

    /**
     * Fills the option lists. Distance gets the whole-city entry followed by any non-empty cached
     * distance labels; grade gets a fixed set of five labels, starting with the all entry. Both
     * lists are fields, so each call appends to what they already hold.
     */
    private void initData() {
        distanceFilters.add("全城");
        distanceFilters.addAll(getDistance(new ArrayList<HosVo>()));
        gradeFilters.add("全部");
        gradeFilters.add("国家重点专科");
        gradeFilters.add("省级重点专科");
        gradeFilters.add("市级重点专科");
        gradeFilters.add("医院重点专科");
    }

    /**
     * Builds distance labels by asking ModelCache for keys "0" through "4" in order, keeping only
     * non-null, non-empty results, so the result has between zero and five entries.
     */
    public List<String> getDistance(List<HosVo> list) {
        List<String> list2 = new ArrayList<>();
        String dis;
        for (int i = 0; i < 5; i++) {
            dis = ModelCache.getInstance().getDistanceStr("" + i);
            if (dis != null && !dis.equals(""))
                list2.add(dis);
        }
        return list2;
    }

    /**
     * Uses the same scheme as getDistance but calls ModelCache.getZhuanyeStr. For example, if only
     * keys "0" and "2" have labels, the result has those two entries in that order.
     */
    public List<String> getGrade(List<HosVo> list) {
        List<String> list2 = new ArrayList<>();
        String dis;
        for (int i = 0; i < 5; i++) {
            dis = ModelCache.getInstance().getZhuanyeStr("" + i);
            if (dis != null && !dis.equals(""))
                list2.add(dis);
        }
        return list2;
    }

    /**
     * Resolves every view this fragment uses from mainView; list_dept holds parent rows and
     * list_subdept holds child rows.
     */
    public void findView() {
        list_depts = (ListView) mainView.findViewById(R.id.list_dept);
        list_sub_depts = (ListView) mainView.findViewById(R.id.list_subdept);
        layoutView = mainView.findViewById(R.id.layoutView);
        ll_filter = (LinearLayout) mainView.findViewById(R.id.ll_filter);
        rl_distance = (RelativeLayout) mainView.findViewById(R.id.rl_distance);
        iv_distance = (ImageView) mainView.findViewById(R.id.iv_distance);
        tv_distance = (TextView) mainView.findViewById(R.id.tv_distance);
        rl_grade = (RelativeLayout) mainView.findViewById(R.id.rl_grade);
        iv_grade = (ImageView) mainView.findViewById(R.id.iv_grade);
        tv_grade = (TextView) mainView.findViewById(R.id.tv_grade);
    }

    /**
     * Type 0 opens the distance popup and type 1 opens the grade popup, each with the arrow
     * animation.
     */
    private void setOnClick() {
        rl_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(true, 0);
            }
        });
        rl_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(true, 1);
            }
        });
    }

    /**
     * Takes the parent list from GetDataTask. The first call creates the parent adapter and its
     * click handler; later calls pass the list to addData. Either way it then requests the
     * children of index 0, so the list must have at least one entry.
     */
    public void showView(final List<StandardDeptModelVo> dataList) {
        this.dataList = dataList;
        if (adapter == null) {
            adapter = new AppointStandardDeptAdapter(baseContext, dataList, 1);
            list_depts.setAdapter(adapter);
            list_depts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // If the adapter's current index equals the tapped position, nothing happens,
                    // so the same children are not fetched again.
                    if (adapter.getCurrIndex() == i)
                        return;
                    // Marks the tapped row in the adapter, then starts a child request with the
                    // tapped parent's stardardDeptId.
                    adapter.changeState(i);
                    AsyncTaskUtil.cancelTask(getSubDataTask);
                    getSubDataTask = new FragmentAppointDept.GetSubDataTask();
                    getSubDataTask.execute(FragmentAppointDept.this.dataList.get(i).stardardDeptId);
                }
            });
        } else {
            adapter.addData(dataList);
        }
        // Loads the children of the parent at index 0 on every call.
        getSubDataTask = new FragmentAppointDept.GetSubDataTask();
        getSubDataTask.execute(dataList.get(0).stardardDeptId);
    }

    /**
     * Shows one parent's child rows. The first call creates the child adapter and a click handler
     * that opens AppointByStandardDeptActivity; later calls pass the rows to addData.
     * notifyDataSetChanged runs in both cases.
     */
    public void setSubData(final List<StandardDeptModelVo> sublist) {
        if (subAdapter == null) {
            subAdapter = new AppointStandardDeptAdapter(baseContext, sublist, 2);
            list_sub_depts.setAdapter(subAdapter);
            list_sub_depts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped child is passed as a Serializable extra, along with the trimmed
                    // texts of the two filter labels. The next screen therefore receives the
                    // filters as display strings, for example the whole-city label when no
                    // distance was picked.
                    Intent intent = new Intent(baseContext, AppointByStandardDeptActivity.class);
                    intent.putExtra("standardDeptModelVo", (Serializable) sublist.get(i));
                    intent.putExtra("distance", tv_distance.getText().toString().trim());
                    intent.putExtra("zhuanye", tv_grade.getText().toString().trim());
                    startActivity(intent);
                }
            });
        } else {
            subAdapter.addData(sublist);
        }
        subAdapter.notifyDataSetChanged();
    }

    /**
     * isAnim gates the whole show step: with false the popup is only created, and both click
     * handlers pass true. Both popups drop below ll_filter. Opening tints the label with
     * colorPrimaryDark, and createPopWindow's dismiss listener restores it.
     */
    private void showPopupWindow(boolean isAnim, final int type) {
        if (type == 0) {
            if (popView_distance == null)
                popView_distance = createPopWindow(type);
            if (isAnim) {
                arrowAnim(isAnim, iv_distance);
                popView_distance.showAsDropDown(ll_filter);
                tv_distance.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } else if (type == 1) {
            if (popView_grade == null)
                popView_grade = createPopWindow(type);
            if (isAnim) {
                arrowAnim(isAnim, iv_grade);
                popView_grade.showAsDropDown(ll_filter);
                tv_grade.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }
    }

    private void initViewDistance(View view) {
        // filters refers to the distanceFilters field itself, so the rows match whatever initData
        // put there.
        final List filters = distanceFilters;
        lv_distancefilter = (ListView) view.findViewById(R.id.list);
        distancefilterAdater = new FilterAdapter(baseContext, filters, 1);
        distancefilterAdater.setCurrentFilter("全城");
        lv_distancefilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int i, long l) {
                String current = (String) filters.get(i);
                // Picking the current filter again only closes the popup, leaving the label and
                // selection as they are.
                if (distancefilterAdater.getCurrentFilter().equals(current)) {
                    popView_distance.dismiss();
                    return;
                }
                //切换了区域筛选
                distancefilterAdater.notifyDataSetChanged();
                if ("全城".equals(current))
                    tv_distance.setText("全城");
                else
                    tv_distance.setText(current);
                // The new choice becomes the adapter's current filter; the label set just above is
                // what the child click handler forwards as "distance".
                distancefilterAdater.setCurrentFilter(current);
                popView_distance.dismiss();
            }
        });
        lv_distancefilter.setAdapter(distancefilterAdater);
    }

    /**
     * Grade counterpart of initViewDistance. It is backed by gradeFilters with the all entry as
     * default, and its label is forwarded as "zhuanye".
     */
    private void initViewGrade(View view) {
        final List filters = gradeFilters;
        lv_gradefilter = (ListView) view.findViewById(R.id.list);
        gradefilterAdater = new FilterAdapter(baseContext, filters, 1);
        gradefilterAdater.setCurrentFilter("全部");
        lv_gradefilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int i, long l) {
                String current = (String) filters.get(i);
                if (gradefilterAdater.getCurrentFilter().equals(current)) {
                    popView_grade.dismiss();
                    return;
                }
                //切换了等级筛选
                gradefilterAdater.notifyDataSetChanged();
                if ("全部".equals(current))
                    tv_grade.setText("全部");
                else
                    tv_grade.setText(current);
                gradefilterAdater.setCurrentFilter(current);
                popView_grade.dismiss();
            }
        });
        lv_gradefilter.setAdapter(gradefilterAdater);
    }

    /**
     * Inflates layout_hos_filter and fills it for type 0 (distance) or type 1 (grade). Any other
     * value leaves the list in it unset.
     */
    public PopupWindow createPopWindow(final int type) {
        View view = LayoutInflater.from(baseContext).inflate(R.layout.layout_hos_filter, null);
        if (type == 0)
            initViewDistance(view);
        else if (type == 1)
            initViewGrade(view);
        // Full width, content height and focusable.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow on older Android versions closes on outside touches or the back key only
        // when it has a background drawable, so a fully transparent one is set.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Undoes what showPopupWindow did: the arrow turns back down and the label returns to
        // black_text.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (type == 0) {
                    arrowAnim(false, iv_distance);
                    tv_distance.setTextColor(getResources().getColor(R.color.black_text));
                } else if (type == 1) {
                    arrowAnim(false, iv_grade);
                    tv_grade.setTextColor(getResources().getColor(R.color.black_text));
                }
                // The overlay is hidden whichever popup closed, since both share layoutView.
                layoutView.setVisibility(View.GONE);
            }
        });
        return popupWindow;
    }

    /**
     * 箭头动画
     *
     * @param isUp 是否朝上
     */
    private void arrowAnim(boolean isUp, ImageView img) {
        // Turns the arrow from 0 to 180 degrees when opening and from 180 back to 0 when closing.
        // Only the opening animation shows the overlay, and only once the rotation has ended.
        if (isUp) {
            ObjectAnimator mAnimator = ObjectAnimator.ofFloat(img, "rotation", 0f, 180f);
            mAnimator.addListener(new Animator.AnimatorListener() {//动画结束后显示半透明遮罩
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Alpha is set before visibility, so the overlay first appears at half
                    // opacity.
                    ViewHelper.setAlpha(layoutView, 0.5f);
                    layoutView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            mAnimator.start();
        } else {
            ObjectAnimator.ofFloat(img, "rotation", 180f, 0f).start();
        }
    }

    /**
     * Guide over the host activity's tab indicator. The cast requires this fragment to be hosted
     * by AppointByHosAndDeptActivity, and the guide is skipped when the indicator is null.
     */
    public void showAppointTabGuideView() {
        View index_indicator2 = ((AppointByHosAndDeptActivity) getActivity()).index_indicator2;
        if (index_indicator2 != null) {
            GuideBuilder builder = new GuideBuilder();
            // ll_tab is passed as the filling view, and the target itself is not overlaid; outside
            // touches do not pass through.
            builder.setTargetView(index_indicator2)
                    .setFullingViewId(R.id.ll_tab)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(0)
                    .setHighTargetCorner(20)
                    .setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {//关闭一个引导时关闭全部引导
                    if (appiontTabGuide != null) {
                        appiontTabGuide.dismiss();
                    }
                    if (appiontFirstDeptGuide != null) {
                        appiontFirstDeptGuide.dismiss();
                    }
                    if (appiontSecondDeptGuide != null) {
                        appiontSecondDeptGuide.dismiss();
                    }
                    if (shadowFiltertGuide != null) {
                        shadowFiltertGuide.dismiss();
                    }
                }
            });
            appiontTabGuide = builder.createGuide();
            appiontTabGuide.setShouldCheckLocInWindow(true);
            appiontTabGuide.show(getActivity());
        }
    }

    /**
     * getChildAt counts only laid-out rows, so this targets the third visible parent row and is
     * skipped when fewer than three are on screen.
     */
    private void showFirstDeptGuideView() {
        if (list_depts.getChildAt(2) != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(list_depts.getChildAt(2))
                    .setFullingViewId(R.id.list_dept)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(0)
                    .setHighTargetCorner(20)
                    .setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {//关闭一个引导时关闭全部引导
                    if (appiontTabGuide != null) {
                        appiontTabGuide.dismiss();
                    }
                    if (appiontFirstDeptGuide != null) {
                        appiontFirstDeptGuide.dismiss();
                    }
                    if (appiontSecondDeptGuide != null) {
                        appiontSecondDeptGuide.dismiss();
                    }
                    if (shadowFiltertGuide != null) {
                        shadowFiltertGuide.dismiss();
                    }
                }
            });
            appiontFirstDeptGuide = builder.createGuide();
            appiontFirstDeptGuide.setShouldCheckLocInWindow(true);
            appiontFirstDeptGuide.show(getActivity());
        }
    }

    /**
     * Targets the first visible child row and adds AppointSecondDeptComponent to it. This is the
     * only guide whose dismissal writes the preference.
     */
    private void showSecondDeptGuideView() {
        if (list_sub_depts.getChildAt(0) != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(list_sub_depts.getChildAt(0))
                    .setFullingViewId(R.id.list_subdept)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(0)
                    .setHighTargetCorner(20)
                    .setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {//关闭全部引导并记录已展示
                    if (appiontTabGuide != null) {
                        appiontTabGuide.dismiss();
                    }
                    if (appiontFirstDeptGuide != null) {
                        appiontFirstDeptGuide.dismiss();
                    }
                    if (appiontSecondDeptGuide != null) {
                        appiontSecondDeptGuide.dismiss();
                    }
                    if (shadowFiltertGuide != null) {
                        shadowFiltertGuide.dismiss();
                    }
                    TPreferences.getInstance().setStringData("appoint_dept", "1");
                }
            });
            // The component is added before createGuide so it is part of the built guide.
            builder.addComponent(new AppointSecondDeptComponent());
            appiontSecondDeptGuide = builder.createGuide();
            appiontSecondDeptGuide.setShouldCheckLocInWindow(true);
            appiontSecondDeptGuide.show(getActivity());
        }
    }

    /**
     * Has no target view, only the filling view rl_filter, and has no null check, so it appears
     * every time the layout listener runs the guides.
     */
    private void shadowFilterView() {
        GuideBuilder builder = new GuideBuilder();
        builder.setFullingViewId(R.id.rl_filter)
                .setAlpha(150)
                .setHighTargetGraphStyle(0)
                .setHighTargetCorner(20)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {//关闭一个引导时关闭全部引导
                if (appiontTabGuide != null) {
                    appiontTabGuide.dismiss();
                }
                if (appiontFirstDeptGuide != null) {
                    appiontFirstDeptGuide.dismiss();
                }
                if (appiontSecondDeptGuide != null) {
                    appiontSecondDeptGuide.dismiss();
                }
                if (shadowFiltertGuide != null) {
                    shadowFiltertGuide.dismiss();
                }
            }
        });
        shadowFiltertGuide = builder.createGuide();
        shadowFiltertGuide.setShouldCheckLocInWindow(true);
        shadowFiltertGuide.show(getActivity());
    }

    /**
     * Loads the child departments of one parent. execute needs the parent id as its first
     * argument, which is sent as the only element of the parameter list for getChildStandardDept.
     */
    private class GetSubDataTask
            extends
            AsyncTask<String, Void, ResultModel<ArrayList<StandardDeptModelVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<StandardDeptModelVo>> doInBackground(
                String... params) {
            // The id is wrapped in a List because parserArray takes its request parameters as a
            // list.
            List<Object> list = new ArrayList<>();
            list.add(params[0]);
            return HttpApi.parserArray(StandardDeptModelVo.class,
                    "*.jsonRequest", "hcn.department", "getChildStandardDept", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<StandardDeptModelVo>> result) {
            super.onPostExecute(result);
            // A statue of 1 means success, and the rows go to setSubData. Any other status shows
            // the result's own message, and a null result shows a load-failed toast.
            if (result != null) {
                if (result.statue == 1) {
                    setSubData(result.list);
                } else
                    result.showToast(baseContext);
            } else
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT)
                        .show();
        }
    }

    /**
     * Loads parent departments on a background thread, passing null as the parameter list. A
     * successful non-empty list goes to showView.
     */
    private class GetDataTask
            extends
            AsyncTask<String, Void, ResultModel<ArrayList<StandardDeptModelVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<StandardDeptModelVo>> doInBackground(
                String... params) {
            return HttpApi.parserArray(StandardDeptModelVo.class,
                    "*.jsonRequest", "hcn.department", "getParentStandardDept", null);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<StandardDeptModelVo>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // This size check is what lets showView read index 0 safely. An empty success
                    // instead shows a toast saying that no departments have schedules.
                    if (result.list != null && result.list.size() > 0) {
                        showView(result.list);
                    } else
                        Toast.makeText(baseContext, "无排班科室", Toast.LENGTH_SHORT)
                                .show();
                } else
                    result.showToast(baseContext);
            } else
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT)
                        .show();
        }
    }
}
