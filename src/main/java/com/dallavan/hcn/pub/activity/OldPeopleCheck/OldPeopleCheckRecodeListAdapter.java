/*
 * Backs the record list with rows showing name and sex, examination unit and date for each
 * PeopleCheckListVo. The activity replaces the whole list through addData(List), while the other
 * methods append, insert, replace or remove single entries. Each of these notifies the view, so
 * getView runs again. getView reuses recycled rows through ViewHolder tags.
 */
package com.dallavan.hcn.pub.activity.OldPeopleCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.PeopleCheckListVo;
import com.app.tanklib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OldPeopleCheckRecodeListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;

    /**
     * Starts empty so getCount works before any data arrives.
     */
    private List<PeopleCheckListVo> dataList = new ArrayList<>();


    public OldPeopleCheckRecodeListAdapter(Context context) {
        this.context = context;
        this.mLayoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<PeopleCheckListVo> list) {
        if (list != null) {
            // The caller's list is stored, not copied, so later changes the caller makes to it
            // show up here; null becomes a new empty list so getCount never sees null.
            this.dataList = list;
        } else {
            this.dataList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void addMoreData(List<PeopleCheckListVo> data) {
        if (data != null) {
            this.dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(PeopleCheckListVo data) {
        dataList.add(data);
        notifyDataSetChanged();
    }

    public void addData(PeopleCheckListVo data, int index) {
        dataList.add(index, data);
        notifyDataSetChanged();
    }

    public void changeData(PeopleCheckListVo data) {
        // indexOf compares with equals; when no entry matches, nothing changes and no notification
        // is sent.
        int index = dataList.indexOf(data);
        if (-1 != index) {
            dataList.set(index, data);
            notifyDataSetChanged();
        }
    }

    public void remove(int index) {
        dataList.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public PeopleCheckListVo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Views are looked up once per inflated row and kept in a ViewHolder tag, so recycled
            // rows skip findViewById.
            convertView = mLayoutInflater.inflate(R.layout.layout_oldpeoplecheck_item, null);
            viewHolder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.tv_orgname=(TextView)convertView.findViewById(R.id.tv_orgname);
            viewHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PeopleCheckListVo vo = dataList.get(position);

        // Any code other than "1" or "2", or an empty one, leaves sex blank; it is shown only
        // after a non-empty name, e.g. a name with code "1" gives the name, three spaces, then the
        // label.
        String sex="";
        if(!StringUtil.isEmpty(vo.sexCode)){ //性别 1：男 2：女
            if("1".equals(vo.sexCode)){
                sex="男";
            }else if("2".equals(vo.sexCode)){
                sex="女";
            }
        }

        // Empty fields clear the text, so a recycled row keeps nothing from an earlier record.
        if(!StringUtil.isEmpty(vo.personName)){  //名字
            viewHolder.tv_name.setText(vo.personName+"   "+sex);
        } else {
            viewHolder.tv_name.setText("");
        }
        if(!StringUtil.isEmpty(vo.checkUnitName)){  //机构
            viewHolder.tv_orgname.setText("体检机构:"+vo.checkUnitName);
        } else {
            viewHolder.tv_orgname.setText("");
        }

        if(!StringUtil.isEmpty(vo.checkDate)){  //日期
            viewHolder.tv_time.setText("体检日期:"+vo.checkDate);
        } else {
            viewHolder.tv_time.setText("");
        }
        return convertView;
    }




    /**
     * Holds the row's text views, found once when the row is inflated.
     */
    public static class ViewHolder {
        public RelativeLayout mainView;
        public TextView tv_name;
        public TextView tv_orgname;
        public TextView tv_time;
    }
}
