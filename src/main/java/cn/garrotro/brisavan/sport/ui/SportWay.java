/*
 * Lists the sport types and returns the one the user taps to the calling activity. initData uses a
 * list that is already available; otherwise it asks the presenter for ACTION_SPOR_WAY, and
 * onDataBack shows the items from the reply. A tap puts the chosen SportWayDetail under
 * "SportWayData", sets result code 1 and closes the screen.
 */
package cn.garrotro.brisavan.sport.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.brisavan.sport.Common;
import cn.garrotro.brisavan.sport.adapter.SportWayAdapter;
import cn.garrotro.brisavan.sport.bean.SportWayDetail;
import cn.garrotro.brisavan.sport.bean.SportWayItem;
import cn.garrotro.brisavan.sport.mvp.BaseMvpActivity;
import cn.garrotro.brisavan.sport.mvp.base.MvpInteface;
import cn.garrotro.brisavan.sport.mvp.sportway.SportWayModel;
import cn.garrotro.brisavan.sport.mvp.sportway.SportWayPresent;
import cn.garrotro.brisavan.sport.utils.DensityUtil;
import cn.garrotro.brisavan.sport.weight.RecyclerViewClickListener;

import com.brisavan.basewebview.utils.MiaoUtil;
import com.miaopuls1.util.R;

import java.util.ArrayList;

public class SportWay extends BaseMvpActivity<SportWayPresent,SportWayModel> implements MvpInteface.View{
    private RecyclerView rv_sport_way;
    private ImageButton btn_left;
    private TextView tv_title;
    private RelativeLayout title_layout;
    private SportWayItem sportWayItem;
    /**
     * The value 1 equals Activity.RESULT_FIRST_USER, so the caller sees a non-cancelled result.
     */
    private int resultCode = 1;
    private Activity mSlef = this;
    @Override
    public int getContentViewName() {
        return R.layout.mps_sport_way;
    }


    @Override
    public void initView() {
        rv_sport_way = (RecyclerView) findViewById(R.id.rv_sport_way);
        rv_sport_way.setLayoutManager(new LinearLayoutManager(this));
        btn_left = (ImageButton) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SportWay.this.finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("更改运动");

        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50));
        params.setMargins(0, MiaoUtil.getStatusBarHeight(this),0,0);
        title_layout.setLayoutParams(params);
    }

    @Override
    public void initData() {
        // An existing list is shown directly and skips the request.
        if (sportWay==null){
            mPresenter.getData(this, Common.ACTION_SPOR_WAY);
        }else{
            setData(sportWay);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onDataBack(String action, Object obj) {
        // Only replies tagged with the sport-type action are handled; others are ignored.
        if (action == Common.ACTION_SPOR_WAY){
            sportWayItem = (SportWayItem) obj;
            if (sportWayItem!=null){
                ArrayList<SportWayDetail> sportWayList  = (ArrayList<SportWayDetail>) sportWayItem.getItems();
                // A null or empty list leaves the RecyclerView without an adapter, so nothing is
                // shown.
                if (sportWayList!=null&&sportWayList.size()>0){
                    setData(sportWayList);
                }
            }
        }
    }

    private void setData(final ArrayList<SportWayDetail> list) {
        rv_sport_way.setAdapter(new SportWayAdapter(mContext, list));
        // Taps are detected by a touch listener on the RecyclerView and mapped to the adapter
        // position.
        rv_sport_way.addOnItemTouchListener(new RecyclerViewClickListener(this, rv_sport_way
                , new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent mIntent = new Intent();
                // The position indexes the same list given to the adapter. The key matches the one
                // SportSave reads its sport type from.
                mIntent.putExtra("SportWayData",list.get(position));
                mSlef.setResult(resultCode,mIntent);
                mSlef.finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onDataError(String action, String error) {
    }

    @Override
    public void pageIntent(int pageType, Intent intent) {

    }

    @Override
    public void permissionCustomRationale(int requestCode) {

    }

    @Override
    public void permissionRationale(int requestCode) {

    }
}
