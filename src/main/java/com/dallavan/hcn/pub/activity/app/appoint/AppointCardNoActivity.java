/*
 * Lets the user say whether they already hold a visit card at the hospital. Two tappable panels
 * act as mutually exclusive options: each click checks its own box, unchecks the other and swaps
 * the highlighted and shadowed backgrounds. Choosing the have-card panel hides the tip text and
 * reveals the card entry section, where a list dialog fills in the card type label. All state
 * lives in the views that findView looks up once the layout is set.
 */
package com.dallavan.hcn.pub.activity.app.appoint;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.util.XDialog;

/**
 *  选择就诊类型
 */
public class AppointCardNoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_no_card;
    private LinearLayout ll_have_card;
    private TextView card_type;
    private TextView card_hos;
    private TextView tv_card_no;
    private TextView add_card_tips;
    private LinearLayout ll_add_card;
    private TextView submit;
    private CheckBox nocard_checkbox;
    private CheckBox havacard_checkbox;
    private EditText card_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cardno_appoint);
        // The view lookups in findView search the layout inflated just above, so this call has to
        // come after setContentView.
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("完善就诊卡");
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

        ll_no_card = (LinearLayout) $(R.id.ll_no_card);
        ll_have_card = (LinearLayout) $(R.id.ll_have_card);
        nocard_checkbox = (CheckBox) $(R.id.nocard_checkbox);
        havacard_checkbox = (CheckBox) $(R.id.havacard_checkbox);

        add_card_tips = (TextView) $(R.id.add_card_tips);
        ll_add_card = (LinearLayout) $(R.id.ll_add_card);
        card_hos = (TextView) $(R.id.card_hos);
        card_type = (TextView) $(R.id.card_type);
        tv_card_no = (TextView) $(R.id.tv_card_no);
        card_no = (EditText) $(R.id.card_no);
        submit = (TextView) $(R.id.submit);

        // Listeners go only on the two panels, the card type label and submit, not on the
        // checkboxes, so in this code the boxes change only through panel clicks.
        ll_no_card.setOnClickListener(this);
        ll_have_card.setOnClickListener(this);

        card_type.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Html.fromHtml turns the font tag into styled text, so the quoted option name is drawn in
        // green inside the plain tip.
        add_card_tips.setText(Html.fromHtml("为了保证用户良好的就诊体验，若用户在挂号医院已有就诊记录，请选择"+
                "<font color='#35b46f'>“有就诊卡”</font>选项！"));
        // Renders a red asterisk in front of the card number label.
        tv_card_no.setText(Html.fromHtml("<font color='#F20000'> * </font>就诊卡卡号"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // No-card branch: show the tip, hide the entry section, and set both checkboxes and
            // both backgrounds so exactly one option looks chosen.
            case R.id.ll_no_card:
                add_card_tips.setVisibility(View.VISIBLE);
                ll_add_card.setVisibility(View.GONE);
                nocard_checkbox.setChecked(true);
                havacard_checkbox.setChecked(false);
                ll_no_card.setBackgroundResource(R.drawable.rectangle_radius_lightgree);
                ll_have_card.setBackgroundResource(R.drawable.rectangle_radius_shadow);
                break;
            // Mirror of the no-card branch; each branch sets all four pieces of state, so tapping
            // an already chosen panel again leaves it unchanged.
            case R.id.ll_have_card:
                havacard_checkbox.setChecked(true);
                add_card_tips.setVisibility(View.GONE);
                ll_add_card.setVisibility(View.VISIBLE);
                nocard_checkbox.setChecked(false);
                ll_no_card.setBackgroundResource(R.drawable.rectangle_radius_shadow);
                ll_have_card.setBackgroundResource(R.drawable.rectangle_radius_lightgree);
                break;
            case R.id.card_type:
                // The chosen item's text is copied as is into card_type, so the label holds the
                // text, not an index into this array.
                String[] items = new String[] { "发票编号","病人ID","就诊卡号"};
                XDialog.showListDialog(baseContext, "请选择卡类型", items,"#35b46f",
                        new XDialog.DialogItemClickListener() {
                            @Override
                            public void confirm(String selText) {
                                card_type.setText(selText);
                            }
                        });
                break;
            case R.id.submit:

                break;
            default:
                break;
        }
    }
}
