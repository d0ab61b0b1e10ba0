/*
 * Binds a list of feedback records into list rows, each showing the submitted text and time, up to
 * three thumbnail images, and a reply block when the record is answered. getView builds one row
 * per position the first time it is asked for and keeps it in map with a ViewHold tag. Later calls
 * return that same row and rebind every field from the list. The comma-separated avatar string
 * decides which image views show, and it is also the list that a tap hands to the PicClick
 * callback registered through setPicClick.
 */
package com.dallavan.hcn.pub.adapter.my;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.my.MyFeedbacksVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.Md5Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFeedbacksAdapter extends BaseAdapter {
    private List<MyFeedbacksVo> list;
    private Context context;
    // Item views are cached per position instead of being recycled
    private Map<Integer, View> map;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared by every getView call; after a call it points at the holder of the row just bound, so
     * it is only meaningful inside getView.
     */
    private ViewHold hold;
    /**
     * Whatever was last passed to setPicClick; the image click listeners call it directly when
     * tapped.
     */
    private PicClick picClick;

    public MyFeedbacksAdapter(Activity context, List<MyFeedbacksVo> list) {
        this.list = list;
        this.map = new HashMap<Integer, View>();
        this.context = context;
        // The inflater is taken from the Activity once and reused for every row.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // The convertView offered by the list is ignored here. Each position is inflated once,
        // stored in map, and then kept for the adapter's lifetime, so map grows with every
        // distinct position shown.
        if (map.get(position) == null) {
            hold = new ViewHold();
            convertView = mLayoutInflater.inflate(R.layout.my_feedbacks_item,
                    null);
            hold.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
            hold.iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
            hold.iv_pic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);

            hold.tv_answer_content = (TextView) convertView
                    .findViewById(R.id.tv_answer_content);
            hold.tv_answer_time = (TextView) convertView
                    .findViewById(R.id.tv_answer_time);
            hold.tv_suggest_content = (TextView) convertView
                    .findViewById(R.id.tv_suggest_content);
            hold.tv_suggest_time = (TextView) convertView
                    .findViewById(R.id.tv_suggest_time);
            hold.ll_pics = (LinearLayout) convertView.findViewById(R.id.ll_pics);
            hold.rl_responce_statue = (RelativeLayout) convertView.findViewById(R.id.rl_responce_statue);
            hold.v_divider = convertView.findViewById(R.id.v_divider);
            hold.v_bg = convertView.findViewById(R.id.v_bg);
            // The holder is stored as the tag so the else branch can recover the child views
            // without repeating the findViewById lookups.
            convertView.setTag(hold);
            map.put(position, convertView);
        } else {
            convertView = map.get(position);
            hold = (ViewHold) convertView.getTag();
        }
        // avatar holds picture names separated by commas; for example "a.jpg,b.jpg" splits into
        // two entries, which shows iv_pic1 and iv_pic2 and hides iv_pic3.
        String pictureNames = list.get(position).avatar;

        // A null or empty avatar hides the whole picture strip instead of the individual image
        // views.
        if (pictureNames != null && !"".equals(pictureNames)) {
            hold.ll_pics.setVisibility(View.VISIBLE);
            // Declared final so the click listeners below can capture it; each listener passes
            // this same list, fixed in size because it comes from Arrays.asList.
            final List<String> stringList = Arrays.asList(pictureNames.split(","));
            if (stringList.size() == 1) {

                // Each image address is built from a base path, the picture name, a comma and
                // Md5Utils.encryptPhoto of that name; R.drawable.add_picture is passed to
                // BitmapUtil along with it.
                BitmapUtil.showNetWorkImage(context, hold.iv_pic1, "http://images.example/hcn-web/upload/" + stringList.get(0) + "," + Md5Utils.encryptPhoto(stringList.get(0)), R.drawable.add_picture);
                hold.iv_pic1.setVisibility(View.VISIBLE);
                hold.iv_pic2.setVisibility(View.GONE);
                hold.iv_pic3.setVisibility(View.GONE);

            } else if (stringList.size() == 2) {

                BitmapUtil.showNetWorkImage(context, hold.iv_pic1, "http://images.example/hcn-web/upload/" + stringList.get(0) + "," + Md5Utils.encryptPhoto(stringList.get(0)), R.drawable.add_picture);
                BitmapUtil.showNetWorkImage(context, hold.iv_pic2, "http://images.example/hcn-web/upload/" + stringList.get(1) + "," + Md5Utils.encryptPhoto(stringList.get(1)), R.drawable.add_picture);
                hold.iv_pic1.setVisibility(View.VISIBLE);
                hold.iv_pic2.setVisibility(View.VISIBLE);
                hold.iv_pic3.setVisibility(View.GONE);

            } else if (stringList.size() == 3) {

                BitmapUtil.showNetWorkImage(context, hold.iv_pic1, "http://images.example/hcn-web/upload/" + stringList.get(0) + "," + Md5Utils.encryptPhoto(stringList.get(0)), R.drawable.add_picture);
                BitmapUtil.showNetWorkImage(context, hold.iv_pic2, "http://images.example/hcn-web/upload/" + stringList.get(1) + "," + Md5Utils.encryptPhoto(stringList.get(1)), R.drawable.add_picture);
                BitmapUtil.showNetWorkImage(context, hold.iv_pic3, "http://images.example/hcn-web/upload/" + stringList.get(2) + "," + Md5Utils.encryptPhoto(stringList.get(2)), R.drawable.add_picture);
                hold.iv_pic1.setVisibility(View.VISIBLE);
                hold.iv_pic2.setVisibility(View.VISIBLE);
                hold.iv_pic3.setVisibility(View.VISIBLE);

            }


            // The listeners are set again on every bind so that a tap reports the current record's
            // list; the index 0, 1 or 2 tells the callback which slot was tapped.
            hold.iv_pic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picClick.picClic(stringList, 0);
                }
            });
            hold.iv_pic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picClick.picClic(stringList, 1);
                }
            });
            hold.iv_pic3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picClick.picClic(stringList, 2);
                }
            });
        } else {

            hold.ll_pics.setVisibility(View.GONE);

        }
        hold.tv_suggest_time.setText(list.get(position).createDt);
        hold.tv_suggest_content.setText(list.get(position).content);
        // A statusType of "1" shows the reply section and divider and hides v_bg; any other value,
        // including null, does the reverse. Both branches set all three views so a rebound row
        // never keeps the previous state.
        if ((list.get(position).statusType != null) && "1".equals(list.get(position).statusType)) {
            hold.rl_responce_statue.setVisibility(View.VISIBLE);
            hold.v_divider.setVisibility(View.VISIBLE);
            hold.v_bg.setVisibility(View.GONE);
            hold.tv_answer_content.setText(list.get(position).replyContent);
            hold.tv_answer_time.setText(list.get(position).replyDt);
        } else {
            hold.rl_responce_statue.setVisibility(View.GONE);
            hold.v_divider.setVisibility(View.GONE);
            hold.v_bg.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the child views found once at inflation time, attached to the row as its tag.
     */
    private class ViewHold {

        public ImageView iv_pic1;
        public ImageView iv_pic2;
        public ImageView iv_pic3;

        public TextView tv_suggest_content;
        public TextView tv_suggest_time;
        public TextView tv_answer_content;
        public TextView tv_answer_time;
        public LinearLayout ll_pics;
        public RelativeLayout rl_responce_statue;
        public View v_divider;
        public View v_bg;
    }

    public void setPicClick(PicClick picClick) {
        this.picClick = picClick;
    }

    /**
     * Receives the full list of picture names for the tapped row and the index of the tapped
     * image.
     */
    public interface PicClick {
        public void picClic(List<String> list, Integer pos);
    }
}
