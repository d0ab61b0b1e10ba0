/*
 * Fills appointment rows with the department and doctor, the patient name, a time range and a
 * take-number status with one action button. pickFlag and the two constructor flags decide the
 * button. "0" offers scan when flagDis is set, otherwise sign-in when flagPre is set, otherwise a
 * greyed, inert button, and "1" opens the registration slip. Button taps are forwarded to
 * StartActivityForResultListener, which must be set before any tap.
 */
package com.dallavan.hcn.pub.adapter.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.app.sign.SignOrderListVo;

import java.util.List;

/**
 * 预约管理条目适配器
 */
public class SignTakeNumberAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Receives the scan, sign and detail actions. It is only assigned through
     * setStartActivityForResultListener.
     */
    private StartActivityForResultListener mStartActivityForResultListener;
    private List<SignOrderListVo> mSignOrderListVo;
    /**
     * The defaults are always overwritten by the constructor. flagDis takes precedence over
     * flagPre when both are true.
     */
    boolean flagDis = true;
    boolean flagPre = true;

    public SignTakeNumberAdapter(Context context, List<SignOrderListVo> list, boolean flagDis, boolean flagPre) {
        super();
        this.mContext = context;
        this.mSignOrderListVo = list;
        this.flagDis = flagDis;
        this.flagPre = flagPre;
    }

    @Override
    public int getCount() {
        return mSignOrderListVo.size();
    }

    @Override
    public Object getItem(int position) {
        return mSignOrderListVo.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final SignOrderListVo signOrderListVo = mSignOrderListVo.get(position);
        // Standard recycling, so a reused row still carries the text, colors and listener left by
        // its last bind unless a branch below sets them again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sign_takenumber, null);
            viewHolder.tv_department_name = convertView.findViewById(R.id.tv_department_name);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time_mid = convertView.findViewById(R.id.tv_time_mid);
            viewHolder.tv_take_or_register = convertView.findViewById(R.id.tv_take_or_register);
            viewHolder.tv_take_or_not = convertView.findViewById(R.id.tv_take_or_not);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // pickFlag values other than "0" and "1" skip both branches, so the status and button keep
        // what the recycled row last showed.
        if (signOrderListVo.pickFlag.equals("0")) {//未取号
            viewHolder.tv_take_or_not.setText("未取号");
            if (flagDis) {
                viewHolder.tv_take_or_register.setText("扫码取号");
                viewHolder.tv_take_or_register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStartActivityForResultListener.scan(signOrderListVo);
                    }
                });
            } else if (flagPre) {
                viewHolder.tv_take_or_register.setText(R.string.sign_in);
                viewHolder.tv_take_or_register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStartActivityForResultListener.sign(signOrderListVo);
                    }
                });
            } else {
                viewHolder.tv_take_or_not.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                // The white text on the grey background, together with the null listener, makes
                // the button visibly and actually inert.
                viewHolder.tv_take_or_register.setTextColor(0xffffffff);
                viewHolder.tv_take_or_register.setBackgroundResource(R.drawable.tv_bg_gray);
                viewHolder.tv_take_or_register.setOnClickListener(null);
            }
        } else if (signOrderListVo.pickFlag.equals("1")) {//已取号，挂号单
            viewHolder.tv_take_or_not.setText("已取号");
            // The same color literal is applied to the status and button text so both share one
            // color.
            viewHolder.tv_take_or_not.setTextColor(0xfffd9824);
            viewHolder.tv_take_or_register.setText("挂号单");
            viewHolder.tv_take_or_register.setTextColor(0xfffd9824);
            viewHolder.tv_take_or_register.setBackgroundResource(R.drawable.tv_bg_orange_five);
            viewHolder.tv_take_or_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStartActivityForResultListener.detail(signOrderListVo);
                }
            });
        }

        // Shows the department with the doctor's name in parentheses, for example "Dept(Doctor)".
        viewHolder.tv_department_name.setText(signOrderListVo.regDeptName + "(" + signOrderListVo.doctorName + ")");
        // Both times are expected as "YYYY-MM-DD hh:mm[:ss]". Splitting on space, then on "-" and
        // ":", yields month, day, hour and minute. A value without a space or date dashes makes
        // the indexing throw ArrayIndexOutOfBoundsException.
        String[] startDt1 = signOrderListVo.startDt.split(" ");
        String[] startDt2 = startDt1[0].split("-");
        String[] startDt3 = startDt1[1].split(":");
        String[] endDt1 = signOrderListVo.endDt.split(" ");
        String[] endDt2 = endDt1[0].split("-");
        String[] endDt3 = endDt1[1].split(":");
        // The result is "MM-DD hh:mm-hh:mm". The date comes only from the start, and endDt
        // contributes only its hour and minute, so the end date parts in endDt2 are never used.
        String time = startDt2[1] + "-" + startDt2[2] + " " + startDt3[0] + ":" + startDt3[1] + "-" + endDt3[0] + ":" + endDt3[1];

        viewHolder.tv_time_mid.setText(time);
        viewHolder.tv_name.setText(signOrderListVo.name);

        return convertView;
    }

    public void setStartActivityForResultListener(StartActivityForResultListener mStartActivityForResultListener) {
        this.mStartActivityForResultListener = mStartActivityForResultListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One action per button state: scan for number-taking by code, sign for sign-in, and detail
     * for the registration slip of an already-taken number.
     */
    public interface StartActivityForResultListener {
        void scan(SignOrderListVo vo);

        void sign(SignOrderListVo vo);

        void detail(SignOrderListVo vo);
    }

    class ViewHolder {
        public TextView tv_department_name, tv_name, tv_time_mid, tv_take_or_not;
        public TextView tv_take_or_register;
    }

}
