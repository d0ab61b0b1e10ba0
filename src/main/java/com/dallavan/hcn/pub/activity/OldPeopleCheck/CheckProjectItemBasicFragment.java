/*
 * Shows one section of an elderly person's health-check record as rows of label and value pairs in
 * a fixed eleven-row layout. newInstance packs the record and a tag into the arguments, initUI
 * unpacks them when the view is created, and onActivityCreated chooses the section by the tag's
 * name. It then fills the rows, turning coded fields into display text through DictionariesUtil
 * lookups. Rows the section does not use are hidden. Every field and view access happens on the
 * main thread during the fragment's creation.
 */
package com.dallavan.hcn.pub.activity.OldPeopleCheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.OldPeopleCheckBasicVo;
import com.dallavan.hcn.pub.model.TagVo;
import com.dallavan.hcn.pub.util.DictionariesUtil;
import com.app.tanklib.util.StringUtil;

public class CheckProjectItemBasicFragment extends BaseFragment {
    /**
     * Reads back the two objects that newInstance stored under "key1" and "key2". It must run
     * before onActivityCreated reads the fields, and it needs the arguments bundle to have been
     * set, so the fragment should be created through newInstance.
     */
    protected void initUI() {
        mOldPeopleCheckBasicVo = (OldPeopleCheckBasicVo) getArguments().getSerializable("key1");
        tagVo = (TagVo) getArguments().getSerializable("key2");
    }

    /**
     * The full check record shared by every section; each tag reads a different subset of its
     * fields.
     */
    OldPeopleCheckBasicVo mOldPeopleCheckBasicVo;
    /**
     * Selects which section is rendered; only its tagName is read.
     */
    TagVo tagVo;

    /**
     * Factory that puts both objects into the arguments bundle, so they can be read back when the
     * framework recreates the fragment.
     */
    public static CheckProjectItemBasicFragment newInstance(OldPeopleCheckBasicVo oldPeopleCheckBasicVo, TagVo tagVo) {
        CheckProjectItemBasicFragment fragment = new CheckProjectItemBasicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key1", oldPeopleCheckBasicVo);
        bundle.putSerializable("key2", tagVo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Root of the inflated layout; onActivityCreated looks up all row views from it, so it must be
     * set first.
     */
    public View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are filled from the arguments here, before the view exists, so they are ready
        // when onActivityCreated runs.
        initUI();
        // Passing false for attachToRoot returns the inflated layout itself and leaves adding it
        // to the container to the framework.
        mainView = inflater.inflate(R.layout.item_basic_check, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no tag or an empty tag name nothing is filled, and the layout keeps whatever its
        // XML defines. A tag name that matches none of the five branches below has the same
        // result.
        if (tagVo == null || StringUtil.isEmpty(tagVo.tagName)) {
            return;
        } else {
            // Each of the eleven rows has a name view, a content view and a LinearLayout
            // container. Hiding the container removes the whole row, while hiding only the two
            // text views leaves the container in place.
            TextView tvName1 = (TextView) mainView.findViewById(R.id.tv_check_name1);
            TextView tvContent1 = (TextView) mainView.findViewById(R.id.tv_check_content1);
            LinearLayout llRow1 = (LinearLayout) mainView.findViewById(R.id.ll_1);
            TextView tvName2 = (TextView) mainView.findViewById(R.id.tv_check_name2);
            TextView tvContent2 = (TextView) mainView.findViewById(R.id.tv_check_content2);
            LinearLayout llRow2 = (LinearLayout) mainView.findViewById(R.id.ll_2);
            TextView tvName3 = (TextView) mainView.findViewById(R.id.tv_check_name3);
            TextView tvContent3 = (TextView) mainView.findViewById(R.id.tv_check_content3);
            LinearLayout llRow3 = (LinearLayout) mainView.findViewById(R.id.ll_3);
            TextView tvName4 = (TextView) mainView.findViewById(R.id.tv_check_name4);
            TextView tvContent4 = (TextView) mainView.findViewById(R.id.tv_check_content4);
            LinearLayout llRow4 = (LinearLayout) mainView.findViewById(R.id.ll_4);
            TextView tvName5 = (TextView) mainView.findViewById(R.id.tv_check_name5);
            TextView tvContent5 = (TextView) mainView.findViewById(R.id.tv_check_content5);
            LinearLayout llRow5 = (LinearLayout) mainView.findViewById(R.id.ll_5);
            TextView tvName6 = (TextView) mainView.findViewById(R.id.tv_check_name6);
            TextView tvContent6 = (TextView) mainView.findViewById(R.id.tv_check_content6);
            LinearLayout llRow6 = (LinearLayout) mainView.findViewById(R.id.ll_6);
            TextView tvName7 = (TextView) mainView.findViewById(R.id.tv_check_name7);
            TextView tvContent7 = (TextView) mainView.findViewById(R.id.tv_check_content7);
            LinearLayout llRow7 = (LinearLayout) mainView.findViewById(R.id.ll_7);
            TextView tvName8 = (TextView) mainView.findViewById(R.id.tv_check_name8);
            TextView tvContent8 = (TextView) mainView.findViewById(R.id.tv_check_content8);
            LinearLayout llRow8 = (LinearLayout) mainView.findViewById(R.id.ll_8);
            TextView tvName9 = (TextView) mainView.findViewById(R.id.tv_check_name9);
            TextView tvContent9 = (TextView) mainView.findViewById(R.id.tv_check_content9);
            LinearLayout llRow9 = (LinearLayout) mainView.findViewById(R.id.ll_9);
            TextView tvName10 = (TextView) mainView.findViewById(R.id.tv_check_name10);
            TextView tvContent10 = (TextView) mainView.findViewById(R.id.tv_check_content10);
            LinearLayout llRow10 = (LinearLayout) mainView.findViewById(R.id.ll_10);
            TextView tvName11 = (TextView) mainView.findViewById(R.id.tv_check_name11);
            TextView tvContent11 = (TextView) mainView.findViewById(R.id.tv_check_content11);
            LinearLayout llRow11 = (LinearLayout) mainView.findViewById(R.id.ll_11);
            // Tag names are matched exactly by string, so the tag must carry one of these five
            // literal names.
            if ("一般体检".equals(tagVo.tagName)) {
                tvName1.setText("血压(mmHg)");
                // Systolic and diastolic values are joined with a slash. For example, "120" and
                // "80" give "120/80".
                tvContent1.setText(mOldPeopleCheckBasicVo.constriction_L + "/" + mOldPeopleCheckBasicVo.diastolic_L);
                tvName2.setText("身高(cm)");
                // Plain measurements are shown as stored, with no lookup and no empty check.
                tvContent2.setText(mOldPeopleCheckBasicVo.height);
                tvName3.setText("体重(kg)");
                tvContent3.setText(mOldPeopleCheckBasicVo.weight);
                tvName4.setText("腰围(cm)");
                tvContent4.setText(mOldPeopleCheckBasicVo.waistline);
                tvName5.setText("体温(℃)");
                tvContent5.setText(mOldPeopleCheckBasicVo.temperature);
                tvName6.setText("呼吸(次/分钟)");
                tvContent6.setText(mOldPeopleCheckBasicVo.breathe);
                tvName7.setText("脉率(次/分钟)");
                tvContent7.setText(mOldPeopleCheckBasicVo.pulse);
                tvName8.setText("BMI(Kg/m^2)");
                tvContent8.setText(mOldPeopleCheckBasicVo.bmi);
                // This section uses eight rows. For rows 9–11 it hides only the text views, not
                // the row containers.
                tvName9.setVisibility(View.GONE);
                tvContent9.setVisibility(View.GONE);
                tvName10.setVisibility(View.GONE);
                tvContent10.setVisibility(View.GONE);
                tvName11.setVisibility(View.GONE);
                tvContent11.setVisibility(View.GONE);
            } else if ("内科".equals(tagVo.tagName)) {
                tvName1.setText("心率(次/分)");
                tvContent1.setText(mOldPeopleCheckBasicVo.heartRate);
                tvName2.setText("心律");
                // The lookup runs only for a non-empty code. Otherwise the content view keeps the
                // text set in the layout.
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.rhythm)) {
                    tvContent2.setText(DictionariesUtil.getRhythm(mOldPeopleCheckBasicVo.rhythm));
                }
                tvName3.setText("心脏杂音");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.heartMurmur)) {
                    tvContent3.setText(DictionariesUtil.getHeartMurmur(mOldPeopleCheckBasicVo.heartMurmur));
                }
                tvName4.setText("是否桶状胸");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.barrelChest)) {
                    tvContent4.setText(DictionariesUtil.getBarrelChest(mOldPeopleCheckBasicVo.barrelChest));
                }
                tvName5.setText("呼吸音");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.breathSound)) {
                    tvContent5.setText(DictionariesUtil.getBreathSound(mOldPeopleCheckBasicVo.breathSound));
                }
                tvName6.setText("罗音");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.rales)) {
                    tvContent6.setText(DictionariesUtil.getRales(mOldPeopleCheckBasicVo.rales));
                }
                tvName7.setText("腹部压痛");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.abdominAltend)) {
                    tvContent7.setText(DictionariesUtil.getAbdominAltend(mOldPeopleCheckBasicVo.abdominAltend));
                }
                tvName8.setText("腹部包块");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.adbominAlmass)) {
                    // This row looks up its value with getAbdominAltend, the same lookup used for
                    // the row above it.
                    tvContent8.setText(DictionariesUtil.getAbdominAltend(mOldPeopleCheckBasicVo.adbominAlmass));
                }
                tvName9.setText("肝大");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.liverBig)) {
                    tvContent9.setText(DictionariesUtil.getLiverBig(mOldPeopleCheckBasicVo.liverBig));
                }
                tvName10.setText("脾大");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.splenomegaly)) {
                    tvContent10.setText(DictionariesUtil.getSplenomegaly(mOldPeopleCheckBasicVo.splenomegaly));
                }
                tvName11.setText("腹部移动性浊音");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.dullness)) {
                    tvContent11.setText(DictionariesUtil.getDullness(mOldPeopleCheckBasicVo.dullness));
                }
            } else if ("外科".equals(tagVo.tagName)) {
                tvName1.setText("皮肤");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.skin)) {
                    // String.split drops trailing empty strings, so "1,3," yields two codes. A
                    // middle empty item, as in "1,,3", is still passed to the lookup.
                    String[] tempStr = mOldPeopleCheckBasicVo.skin.split(",");
                    String tempSkin = "";
                    for (int i = 0; i < tempStr.length; i++) {
                        // The first code sets the text and each later one is appended after a
                        // comma. For example, "1,3" gives getSkin("1") + "," + getSkin("3"), and a
                        // single code "2" gives just getSkin("2").
                        if (i == 0) {
                            tempSkin = DictionariesUtil.getSkin(tempStr[i]);
                        } else {
                            tempSkin = tempSkin + "," + DictionariesUtil.getSkin(tempStr[i]);
                        }
                    }
                    tvContent1.setText(tempSkin);
                }
                tvName2.setText("浅表淋巴结");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.lymphnodes)) {
                    String[] tempStr = mOldPeopleCheckBasicVo.lymphnodes.split(",");
                    String tempSkin = "";
                    for (int i = 0; i < tempStr.length; i++) {
                        if (i == 0) {
                            tempSkin = DictionariesUtil.getLymphnodes(tempStr[i]);
                        } else {
                            tempSkin = tempSkin + "," + DictionariesUtil.getLymphnodes(tempStr[i]);
                        }
                    }
                    tvContent2.setText(tempSkin);
                }
                tvName3.setText("下肢水肿");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.edema)) {
                    String[] tempStr = mOldPeopleCheckBasicVo.edema.split(",");
                    String tempSkin = "";
                    for (int i = 0; i < tempStr.length; i++) {
                        if (i == 0) {
                            tempSkin = DictionariesUtil.getEdema(tempStr[i]);
                        } else {
                            tempSkin = tempSkin + "," + DictionariesUtil.getEdema(tempStr[i]);
                        }
                    }
                    tvContent3.setText(tempSkin);
                }
                tvName4.setText("足背动脉搏动");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.footPulse)) {
                    String[] tempStr = mOldPeopleCheckBasicVo.footPulse.split(",");
                    String tempSkin = "";
                    for (int i = 0; i < tempStr.length; i++) {
                        if (i == 0) {
                            tempSkin = DictionariesUtil.getFootPulse(tempStr[i]);
                        } else {
                            tempSkin = tempSkin + "," + DictionariesUtil.getFootPulse(tempStr[i]);
                        }
                    }
                    tvContent4.setText(tempSkin);
                }
                // Rows 6–11 are removed as whole rows here, by hiding their containers instead of
                // their text views.
                llRow6.setVisibility(View.GONE);
                llRow7.setVisibility(View.GONE);
                llRow8.setVisibility(View.GONE);
                llRow9.setVisibility(View.GONE);
                llRow10.setVisibility(View.GONE);
                llRow11.setVisibility(View.GONE);
            } else if ("耳科和听力检查".equals(tagVo.tagName)) {
                tvName1.setText("裸眼视力");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.leftEye) && !StringUtil.isEmpty(mOldPeopleCheckBasicVo.rightEye)) {
                    // The left and right values are shown with side prefixes. For example, "5.0"
                    // and "4.8" give "左:5.0/右:4.8".
                    tvContent1.setText("左:" + mOldPeopleCheckBasicVo.leftEye + "/右:" + mOldPeopleCheckBasicVo.rightEye);
                }
                tvName2.setText("矫正视力");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.recLeftEye) && !StringUtil.isEmpty(mOldPeopleCheckBasicVo.recRightEye)) {
                    tvContent2.setText("左:" + mOldPeopleCheckBasicVo.recLeftEye + "/右:" + mOldPeopleCheckBasicVo.recRightEye);
                }
                tvName3.setText("巩膜");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.sclera)) {
                    String[] tempStr = mOldPeopleCheckBasicVo.sclera.split(",");
                    String tempSkin = "";
                    for (int i = 0; i < tempStr.length; i++) {
                        if (i == 0) {
                            tempSkin = DictionariesUtil.getSclera(tempStr[i]);
                        } else {
                            tempSkin = tempSkin + "," + DictionariesUtil.getSclera(tempStr[i]);
                        }
                    }
                    tvContent3.setText(tempSkin);
                }
                tvName4.setText("听力");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.hearing)) {
                    String[] tempStr = mOldPeopleCheckBasicVo.hearing.split(",");
                    String tempSkin = "";
                    for (int i = 0; i < tempStr.length; i++) {
                        if (i == 0) {
                            tempSkin = DictionariesUtil.getHearing(tempStr[i]);
                        } else {
                            tempSkin = tempSkin + "," + DictionariesUtil.getHearing(tempStr[i]);
                        }
                    }
                    tvContent4.setText(tempSkin);
                }
                // This section uses four rows. Rows 5–11 are hidden through their text views, and
                // the row containers stay visible.
                tvName5.setVisibility(View.GONE);
                tvContent5.setVisibility(View.GONE);
                tvName6.setVisibility(View.GONE);
                tvContent6.setVisibility(View.GONE);
                tvName7.setVisibility(View.GONE);
                tvContent7.setVisibility(View.GONE);
                tvName8.setVisibility(View.GONE);
                tvContent8.setVisibility(View.GONE);
                tvName9.setVisibility(View.GONE);
                tvContent9.setVisibility(View.GONE);
                tvName10.setVisibility(View.GONE);
                tvContent10.setVisibility(View.GONE);
                tvName9.setVisibility(View.GONE);
                tvContent9.setVisibility(View.GONE);
                tvName10.setVisibility(View.GONE);
                tvContent10.setVisibility(View.GONE);
                tvName11.setVisibility(View.GONE);
                tvContent11.setVisibility(View.GONE);
            } else if ("口腔科检查".equals(tagVo.tagName)) {
                tvName1.setText("口唇");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.lip)) {
                    String[] tempStr = mOldPeopleCheckBasicVo.lip.split(",");
                    String tempSkin = "";
                    for (int i = 0; i < tempStr.length; i++) {
                        if (i == 0) {
                            tempSkin = DictionariesUtil.getLip(tempStr[i]);
                        } else {
                            tempSkin = tempSkin + "," + DictionariesUtil.getLip(tempStr[i]);
                        }
                    }
                    tvContent1.setText(tempSkin);
                }
                tvName2.setText("齿列");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.denture)) {
                    String[] tempStr = mOldPeopleCheckBasicVo.denture.split(",");
                    String tempSkin = "";
                    for (int i = 0; i < tempStr.length; i++) {
                        if (i == 0) {
                            tempSkin = DictionariesUtil.getDenture(tempStr[i]);
                        } else {
                            tempSkin = tempSkin + "," + DictionariesUtil.getDenture(tempStr[i]);
                        }
                    }
                    tvContent2.setText(tempSkin);
                }
                tvName3.setText("咽部");
                if (!StringUtil.isEmpty(mOldPeopleCheckBasicVo.pharyngeal)) {
                    String[] tempStr = mOldPeopleCheckBasicVo.pharyngeal.split(",");
                    String tempSkin = "";
                    for (int i = 0; i < tempStr.length; i++) {
                        if (i == 0) {
                            tempSkin = DictionariesUtil.getPharyngeal(tempStr[i]);
                        } else {
                            tempSkin = tempSkin + "," + DictionariesUtil.getPharyngeal(tempStr[i]);
                        }
                    }
                    tvContent3.setText(tempSkin);
                }
                // Rows 4–11 are hidden through their text views only.
                tvName4.setVisibility(View.GONE);
                tvContent4.setVisibility(View.GONE);
                tvName5.setVisibility(View.GONE);
                tvContent5.setVisibility(View.GONE);
                tvName6.setVisibility(View.GONE);
                tvContent6.setVisibility(View.GONE);
                tvName7.setVisibility(View.GONE);
                tvContent7.setVisibility(View.GONE);
                tvName8.setVisibility(View.GONE);
                tvContent8.setVisibility(View.GONE);
                tvName9.setVisibility(View.GONE);
                tvContent9.setVisibility(View.GONE);
                tvName10.setVisibility(View.GONE);
                tvContent10.setVisibility(View.GONE);
                tvName9.setVisibility(View.GONE);
                tvContent9.setVisibility(View.GONE);
                tvName10.setVisibility(View.GONE);
                tvContent10.setVisibility(View.GONE);
                tvName11.setVisibility(View.GONE);
                tvContent11.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empty implementation; showing a hint has no effect in this fragment.
     */
    @Override
    public void startHint() {

    }

    /**
     * Empty implementation, like startHint.
     */
    @Override
    public void endHint() {

    }
}
