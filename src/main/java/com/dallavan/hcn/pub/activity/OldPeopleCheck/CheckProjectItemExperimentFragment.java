/*
 * Shows one group of lab-test results as up to ten rows, each row a name, content and piont
 * TextView triple. A caller builds it with newInstance, which stores a TagVo and an
 * OldPeopleCheckExperimentVo in the arguments. onCreateView reads them back through initUI and
 * inflates the layout. onActivityCreated then binds the thirty views and picks a branch by
 * tagVo.tagName. Each branch fills the first rows from the matching _XMMC, _JCJG and _ZSZ fields
 * of the value object and removes the unused tail rows with one of the hideN helpers, so the
 * number of visible rows depends only on the tag name.
 */
package com.dallavan.hcn.pub.activity.OldPeopleCheck;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvomex.ylibs.core.BaseFragment;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.OldPeopleCheckExperimentVo;
import com.dallavan.hcn.pub.model.TagVo;
import com.app.tanklib.util.StringUtil;

public class CheckProjectItemExperimentFragment extends BaseFragment {
    /**
     * Stores tagVo under "key1" and the value object under "key2"; initUI reads the same keys, so
     * both sides must change together. Both objects go into the Bundle as Serializable, so the
     * fragment can get them back when it is recreated.
     */
    public static CheckProjectItemExperimentFragment newInstance(OldPeopleCheckExperimentVo mOldPeopleCheckExperimentVo,TagVo tagVo) {
        CheckProjectItemExperimentFragment mf = new CheckProjectItemExperimentFragment();
        Bundle args = new Bundle();
        args.putSerializable("key1",tagVo);
        args.putSerializable("key2",mOldPeopleCheckExperimentVo);
        mf.setArguments(args);
        return mf;
    }

    /**
     * Root of the inflated layout; onActivityCreated finds every row view through it, so
     * onCreateView must set it first.
     */
    public View mainView;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // initUI only reads the arguments, so it can run before inflation, but it needs a fragment
        // made by newInstance. On a fragment built any other way getArguments() returns null and
        // this call fails.
        initUI();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.item_experiment_check,container,false);
        return mainView;
    }

    /**
     * Ten rows of three views each: row N is tv_check_nameN (label plus unit), tv_check_contentN
     * and tv_check_piontN. They stay null until onActivityCreated binds them, and it binds them
     * only when the tag has a non-empty name.
     */
    TextView tv_check_name1,tv_check_content1,tv_check_piont1,
            tv_check_name2,tv_check_content2,tv_check_piont2,
            tv_check_name3,tv_check_content3,tv_check_piont3,
            tv_check_name4,tv_check_content4,tv_check_piont4,
            tv_check_name5,tv_check_content5,tv_check_piont5,
            tv_check_name6,tv_check_content6,tv_check_piont6,
            tv_check_name7,tv_check_content7,tv_check_piont7,
            tv_check_name8,tv_check_content8,tv_check_piont8,
            tv_check_name9,tv_check_content9,tv_check_piont9,
            tv_check_name10,tv_check_content10,tv_check_piont10;
    /**
     * Both are set by initUI from the arguments; onActivityCreated reads tagVo to choose the
     * branch and reads the value object for every text it shows.
     */
    TagVo tagVo;
    OldPeopleCheckExperimentVo mOldPeopleCheckExperimentVo;
    protected void initUI() {
        // The casts must match the types newInstance stored; a different object under either key
        // throws ClassCastException here.
        tagVo = (TagVo) getArguments().getSerializable("key1");
        mOldPeopleCheckExperimentVo = (OldPeopleCheckExperimentVo) getArguments().getSerializable("key2");
    }

    /**
     * Sets rows 4 through 10 to GONE, so they take no space in the layout. Each hideN helper hides
     * row N and every row after it, so hide4 leaves rows 1 to 3. The fields used here are bound
     * only in onActivityCreated, so calling any hideN earlier throws NullPointerException.
     */
    public void hide4(){
        tv_check_name4.setVisibility(View.GONE);
        tv_check_content4.setVisibility(View.GONE);
        tv_check_piont4.setVisibility(View.GONE);
        tv_check_name5.setVisibility(View.GONE);
        tv_check_content5.setVisibility(View.GONE);
        tv_check_piont5.setVisibility(View.GONE);
        tv_check_name6.setVisibility(View.GONE);
        tv_check_content6.setVisibility(View.GONE);
        tv_check_piont6.setVisibility(View.GONE);
        tv_check_name7.setVisibility(View.GONE);
        tv_check_content7.setVisibility(View.GONE);
        tv_check_piont7.setVisibility(View.GONE);
        tv_check_name8.setVisibility(View.GONE);
        tv_check_content8.setVisibility(View.GONE);
        tv_check_piont8.setVisibility(View.GONE);
        tv_check_name9.setVisibility(View.GONE);
        tv_check_content9.setVisibility(View.GONE);
        tv_check_piont9.setVisibility(View.GONE);
        tv_check_name10.setVisibility(View.GONE);
        tv_check_content10.setVisibility(View.GONE);
        tv_check_piont10.setVisibility(View.GONE);
    }
    /**
     * Same as hide4 but starts at row 5, leaving rows 1 to 4 visible.
     */
    public void hide5(){
        tv_check_name5.setVisibility(View.GONE);
        tv_check_content5.setVisibility(View.GONE);
        tv_check_piont5.setVisibility(View.GONE);
        tv_check_name6.setVisibility(View.GONE);
        tv_check_content6.setVisibility(View.GONE);
        tv_check_piont6.setVisibility(View.GONE);
        tv_check_name7.setVisibility(View.GONE);
        tv_check_content7.setVisibility(View.GONE);
        tv_check_piont7.setVisibility(View.GONE);
        tv_check_name8.setVisibility(View.GONE);
        tv_check_content8.setVisibility(View.GONE);
        tv_check_piont8.setVisibility(View.GONE);
        tv_check_name9.setVisibility(View.GONE);
        tv_check_content9.setVisibility(View.GONE);
        tv_check_piont9.setVisibility(View.GONE);
        tv_check_name10.setVisibility(View.GONE);
        tv_check_content10.setVisibility(View.GONE);
        tv_check_piont10.setVisibility(View.GONE);
    }
    /**
     * Hides rows 6 to 10, leaving five rows.
     */
    public void hide6(){
        tv_check_name6.setVisibility(View.GONE);
        tv_check_content6.setVisibility(View.GONE);
        tv_check_piont6.setVisibility(View.GONE);
        tv_check_name7.setVisibility(View.GONE);
        tv_check_content7.setVisibility(View.GONE);
        tv_check_piont7.setVisibility(View.GONE);
        tv_check_name8.setVisibility(View.GONE);
        tv_check_content8.setVisibility(View.GONE);
        tv_check_piont8.setVisibility(View.GONE);
        tv_check_name9.setVisibility(View.GONE);
        tv_check_content9.setVisibility(View.GONE);
        tv_check_piont9.setVisibility(View.GONE);
        tv_check_name10.setVisibility(View.GONE);
        tv_check_content10.setVisibility(View.GONE);
        tv_check_piont10.setVisibility(View.GONE);
    }
    /**
     * Hides rows 7 to 10, leaving six rows.
     */
    public void hide7(){
        tv_check_name7.setVisibility(View.GONE);
        tv_check_content7.setVisibility(View.GONE);
        tv_check_piont7.setVisibility(View.GONE);
        tv_check_name8.setVisibility(View.GONE);
        tv_check_content8.setVisibility(View.GONE);
        tv_check_piont8.setVisibility(View.GONE);
        tv_check_name9.setVisibility(View.GONE);
        tv_check_content9.setVisibility(View.GONE);
        tv_check_piont9.setVisibility(View.GONE);
        tv_check_name10.setVisibility(View.GONE);
        tv_check_content10.setVisibility(View.GONE);
        tv_check_piont10.setVisibility(View.GONE);
    }

    /**
     * Runs after onCreateView, so mainView is already inflated. If tagVo is null or its tagName is
     * empty, nothing is bound or filled and the layout stays as inflated. A tagName matching none
     * of the six literals below still binds the views but changes nothing, so all ten rows stay
     * visible with their layout text.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(tagVo!=null&&!StringUtil.isEmpty(tagVo.tagName)) {
            tv_check_name1 = (TextView) mainView.findViewById(R.id.tv_check_name1);
            tv_check_content1 = (TextView) mainView.findViewById(R.id.tv_check_content1);
            tv_check_piont1 = (TextView) mainView.findViewById(R.id.tv_check_piont1);
            tv_check_name2 = (TextView) mainView.findViewById(R.id.tv_check_name2);
            tv_check_content2 = (TextView) mainView.findViewById(R.id.tv_check_content2);
            tv_check_piont2 = (TextView) mainView.findViewById(R.id.tv_check_piont2);
            tv_check_name3 = (TextView) mainView.findViewById(R.id.tv_check_name3);
            tv_check_content3 = (TextView) mainView.findViewById(R.id.tv_check_content3);
            tv_check_piont3 = (TextView) mainView.findViewById(R.id.tv_check_piont3);
            tv_check_name4 = (TextView) mainView.findViewById(R.id.tv_check_name4);
            tv_check_content4 = (TextView) mainView.findViewById(R.id.tv_check_content4);
            tv_check_piont4 = (TextView) mainView.findViewById(R.id.tv_check_piont4);
            tv_check_name5 = (TextView) mainView.findViewById(R.id.tv_check_name5);
            tv_check_content5 = (TextView) mainView.findViewById(R.id.tv_check_content5);
            tv_check_piont5 = (TextView) mainView.findViewById(R.id.tv_check_piont5);
            tv_check_name6 = (TextView) mainView.findViewById(R.id.tv_check_name6);
            tv_check_content6 = (TextView) mainView.findViewById(R.id.tv_check_content6);
            tv_check_piont6 = (TextView) mainView.findViewById(R.id.tv_check_piont6);
            tv_check_name7 = (TextView) mainView.findViewById(R.id.tv_check_name7);
            tv_check_content7 = (TextView) mainView.findViewById(R.id.tv_check_content7);
            tv_check_piont7 = (TextView) mainView.findViewById(R.id.tv_check_piont7);
            tv_check_name8 = (TextView) mainView.findViewById(R.id.tv_check_name8);
            tv_check_content8 = (TextView) mainView.findViewById(R.id.tv_check_content8);
            tv_check_piont8 = (TextView) mainView.findViewById(R.id.tv_check_piont8);
            tv_check_name9 = (TextView) mainView.findViewById(R.id.tv_check_name9);
            tv_check_content9 = (TextView) mainView.findViewById(R.id.tv_check_content9);
            tv_check_piont9 = (TextView) mainView.findViewById(R.id.tv_check_piont9);
            tv_check_name10 = (TextView) mainView.findViewById(R.id.tv_check_name10);
            tv_check_content10 = (TextView) mainView.findViewById(R.id.tv_check_content10);
            tv_check_piont10 = (TextView) mainView.findViewById(R.id.tv_check_piont10);

            // Single-row case: rows 2 to 4 are hidden one by one and hide5 removes rows 5 to 10,
            // leaving only row 1. Like every branch below, it needs a non-null
            // mOldPeopleCheckExperimentVo.
            if ("空腹血糖".equals(tagVo.tagName)) {

                tv_check_name2.setVisibility(View.GONE);
                tv_check_content2.setVisibility(View.GONE);
                tv_check_piont2.setVisibility(View.GONE);
                tv_check_name3.setVisibility(View.GONE);
                tv_check_content3.setVisibility(View.GONE);
                tv_check_piont3.setVisibility(View.GONE);
                tv_check_name4.setVisibility(View.GONE);
                tv_check_content4.setVisibility(View.GONE);
                tv_check_piont4.setVisibility(View.GONE);
                hide5();

                // Each label is the _XMMC field with a unit appended by string concatenation, so a
                // null _XMMC shows as "null" before the unit. Content and piont take the _JCJG and
                // _ZSZ fields unchanged.
                tv_check_name1.setText(mOldPeopleCheckExperimentVo.fbs_XMMC+"(mmol/L)");
                tv_check_content1.setText(mOldPeopleCheckExperimentVo.fbs_JCJG);
                tv_check_piont1.setText(mOldPeopleCheckExperimentVo.fbs_ZSZ);
            } else if("血脂".equals(tagVo.tagName)){
                tv_check_name1.setText(mOldPeopleCheckExperimentVo.tg_XMMC+"(mmol/L)");
                tv_check_content1.setText(mOldPeopleCheckExperimentVo.tg_JCJG);
                tv_check_piont1.setText(mOldPeopleCheckExperimentVo.tg_ZSZ);
                tv_check_name2.setText(mOldPeopleCheckExperimentVo.tc_XMMC+"(mmol/L)");
                tv_check_content2.setText(mOldPeopleCheckExperimentVo.tc_JCJG);
                tv_check_piont2.setText(mOldPeopleCheckExperimentVo.tc_ZSZ);
                tv_check_name3.setText(mOldPeopleCheckExperimentVo.hdl_XMMC+"(mmol/L)");
                tv_check_content3.setText(mOldPeopleCheckExperimentVo.hdl_JCJG);
                tv_check_piont3.setText(mOldPeopleCheckExperimentVo.hdl_ZSZ);
                tv_check_name4.setText(mOldPeopleCheckExperimentVo.ldl_XMMC+"(mmol/L)");
                tv_check_content4.setText(mOldPeopleCheckExperimentVo.ldl_JCJG);
                tv_check_piont4.setText(mOldPeopleCheckExperimentVo.ldl_ZSZ);
                hide5();
            }else if("肝功能".equals(tagVo.tagName)){//alt ast tbil tp alb globulin

                // Fills six rows in the order of the comment above, then hide7 removes rows 7 to
                // 10. The units differ by row: U/L for the first two, μmol/L for the third and g/L
                // for the last three.
                tv_check_name1.setText(mOldPeopleCheckExperimentVo.alt_XMMC+"(U/L)");
                tv_check_content1.setText(mOldPeopleCheckExperimentVo.alt_JCJG);
                tv_check_piont1.setText(mOldPeopleCheckExperimentVo.alt_ZSZ);
                tv_check_name2.setText(mOldPeopleCheckExperimentVo.ast_XMMC+"(U/L)");
                tv_check_content2.setText(mOldPeopleCheckExperimentVo.ast_JCJG);
                tv_check_piont2.setText(mOldPeopleCheckExperimentVo.ast_ZSZ);
                tv_check_name3.setText(mOldPeopleCheckExperimentVo.tbil_XMMC+"(μmol/L)");
                tv_check_content3.setText(mOldPeopleCheckExperimentVo.tbil_JCJG);
                tv_check_piont3.setText(mOldPeopleCheckExperimentVo.tbil_ZSZ);
                tv_check_name4.setText(mOldPeopleCheckExperimentVo.tp_XMMC+"(g/L)");
                tv_check_content4.setText(mOldPeopleCheckExperimentVo.tp_JCJG);
                tv_check_piont4.setText(mOldPeopleCheckExperimentVo.tp_ZSZ);
                tv_check_name5.setText(mOldPeopleCheckExperimentVo.alb_XMMC+"(g/L)");
                tv_check_content5.setText(mOldPeopleCheckExperimentVo.alb_JCJG);
                tv_check_piont5.setText(mOldPeopleCheckExperimentVo.alb_ZSZ);
                tv_check_name6.setText(mOldPeopleCheckExperimentVo.globulin_XMMC+"(g/L)");
                tv_check_content6.setText(mOldPeopleCheckExperimentVo.globulin_JCJG);
                tv_check_piont6.setText(mOldPeopleCheckExperimentVo.globulin_ZSZ);
                hide7();
            }else if("肾功能".equals(tagVo.tagName)){
                // Here the hiding runs before the filling, unlike the branches above. The order
                // does not matter because the hidden rows 4 to 10 are never written. Three rows
                // remain, cr, bun and ua, all labelled μmol/L.
                hide4();
                tv_check_name1.setText(mOldPeopleCheckExperimentVo.cr_XMMC+"(μmol/L)");
                tv_check_content1.setText(mOldPeopleCheckExperimentVo.cr_JCJG);
                tv_check_piont1.setText(mOldPeopleCheckExperimentVo.cr_ZSZ);
                tv_check_name2.setText(mOldPeopleCheckExperimentVo.bun_XMMC+"(μmol/L)");
                tv_check_content2.setText(mOldPeopleCheckExperimentVo.bun_JCJG);
                tv_check_piont2.setText(mOldPeopleCheckExperimentVo.bun_ZSZ);
                tv_check_name3.setText(mOldPeopleCheckExperimentVo.ua_XMMC+"(μmol/L)");
                tv_check_content3.setText(mOldPeopleCheckExperimentVo.ua_JCJG);
                tv_check_piont3.setText(mOldPeopleCheckExperimentVo.ua_ZSZ);
            }else if("血常规".equals(tagVo.tagName)){
                hide6();//wbc rbc hgb hct platelet

                // Rows are filled as wbc, rbc, hgb, platelet, hct, so platelet is row 4 and hct is
                // row 5.
                tv_check_name1.setText(mOldPeopleCheckExperimentVo.wbc_XMMC+"（10^9 /L）4.1");
                tv_check_content1.setText(mOldPeopleCheckExperimentVo.wbc_JCJG);
                tv_check_piont1.setText(mOldPeopleCheckExperimentVo.wbc_ZSZ);
                tv_check_name2.setText(mOldPeopleCheckExperimentVo.rbc_XMMC+"(10^12 /L)");
                tv_check_content2.setText(mOldPeopleCheckExperimentVo.rbc_JCJG);
                tv_check_piont2.setText(mOldPeopleCheckExperimentVo.rbc_ZSZ);
                tv_check_name3.setText(mOldPeopleCheckExperimentVo.hgb_XMMC+"（g/L)");
                tv_check_content3.setText(mOldPeopleCheckExperimentVo.hgb_JCJG);
                tv_check_piont3.setText(mOldPeopleCheckExperimentVo.hgb_ZSZ);
                tv_check_name4.setText(mOldPeopleCheckExperimentVo.platelet_XMMC+"（10^9 /L）");
                tv_check_content4.setText(mOldPeopleCheckExperimentVo.platelet_JCJG);
                tv_check_piont4.setText(mOldPeopleCheckExperimentVo.platelet_ZSZ);
                tv_check_name5.setText(mOldPeopleCheckExperimentVo.hct_XMMC+"(%)");
                tv_check_content5.setText(mOldPeopleCheckExperimentVo.hct_JCJG);
                tv_check_piont5.setText(mOldPeopleCheckExperimentVo.hct_ZSZ);
            }else if("尿常规".equals(tagVo.tagName)){//尿常规 glu leu proteinuria oc   nit ubg  bil
                // The only branch that uses all ten rows, so nothing is hidden. Labels show the
                // _XMMC field alone with no unit appended, and rows 8 to 10 carry dka, ph and sg
                // beyond the fields named in the comment above.
                tv_check_name1.setText(mOldPeopleCheckExperimentVo.glu_XMMC);
                tv_check_content1.setText(mOldPeopleCheckExperimentVo.glu_JCJG);
                tv_check_piont1.setText(mOldPeopleCheckExperimentVo.glu_ZSZ);
                tv_check_name2.setText(mOldPeopleCheckExperimentVo.leu_XMMC);
                tv_check_content2.setText(mOldPeopleCheckExperimentVo.leu_JCJG);
                tv_check_piont2.setText(mOldPeopleCheckExperimentVo.leu_ZSZ);
                tv_check_name3.setText(mOldPeopleCheckExperimentVo.proteinuria_XMMC);
                tv_check_content3.setText(mOldPeopleCheckExperimentVo.proteinuria_JCJG);
                tv_check_piont3.setText(mOldPeopleCheckExperimentVo.proteinuria_ZSZ);
                tv_check_name4.setText(mOldPeopleCheckExperimentVo.oc_XMMC);
                tv_check_content4.setText(mOldPeopleCheckExperimentVo.oc_JCJG);
                tv_check_piont4.setText(mOldPeopleCheckExperimentVo.oc_ZSZ);
                tv_check_name5.setText(mOldPeopleCheckExperimentVo.nit_XMMC);
                tv_check_content5.setText(mOldPeopleCheckExperimentVo.nit_JCJG);
                tv_check_piont5.setText(mOldPeopleCheckExperimentVo.nit_ZSZ);
                tv_check_name6.setText(mOldPeopleCheckExperimentVo.ubg_XMMC);
                tv_check_content6.setText(mOldPeopleCheckExperimentVo.ubg_JCJG);
                tv_check_piont6.setText(mOldPeopleCheckExperimentVo.ubg_ZSZ);
                tv_check_name7.setText(mOldPeopleCheckExperimentVo.bil_XMMC);
                tv_check_content7.setText(mOldPeopleCheckExperimentVo.bil_JCJG);
                tv_check_piont7.setText(mOldPeopleCheckExperimentVo.bil_ZSZ);
                tv_check_name8.setText(mOldPeopleCheckExperimentVo.dka_XMMC);
                tv_check_content8.setText(mOldPeopleCheckExperimentVo.dka_JCJG);
                tv_check_piont8.setText(mOldPeopleCheckExperimentVo.dka_ZSZ);
                tv_check_name9.setText(mOldPeopleCheckExperimentVo.ph_XMMC);
                tv_check_content9.setText(mOldPeopleCheckExperimentVo.ph_JCJG);
                tv_check_piont9.setText(mOldPeopleCheckExperimentVo.ph_ZSZ);
                tv_check_name10.setText(mOldPeopleCheckExperimentVo.sg_XMMC);
                tv_check_content10.setText(mOldPeopleCheckExperimentVo.sg_JCJG);
                tv_check_piont10.setText(mOldPeopleCheckExperimentVo.sg_ZSZ);

            }
        }
    }
}
