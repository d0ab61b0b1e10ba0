/*
 * Lists past assessment records in a pull-to-refresh recycler with automatic load-more. The
 * intent's Key1 value, read in initUI, decides which pair of fields each row shows as assessor and
 * date, and which branch getData takes. Pull down and pull up both call the base class getData
 * with the service and method names given here, passing isFromMore as false and true respectively.
 */
package com.dallavan.hcn.pub.activity.service.body;

import android.view.View;
import android.widget.ImageView;

import com.ralvomex.xlibs.core.recycler.RecyclerDivider;
import com.ralvomex.xlibs.utils.ViewUtil;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.base.MyBaseRecycleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssessmentOldManHisActivity extends MyBaseRecycleActivity<AssessmentOldHistoryVo> {
    /**
     * Set from the Key1 extra and defaults to 1 when the extra is absent. Value 1 selects
     * recordDoctorName and recordDate; any other value selects createUser and createDt.
     */
    private int Whereyoufrom;

    @Override
    protected BaseAdapter initAdapter() {
        return new BaseAdapter<AssessmentOldHistoryVo>(mContext) {
            @Override
            public void bindView(View contentView, int position, AssessmentOldHistoryVo viewData) {
                setText(contentView, R.id.tv_name, viewData.result);
                if (Whereyoufrom == 1) {
                    setText(contentView, R.id.tv_pgr, "评估人：" + viewData.recordDoctorName);
                    String s = viewData.recordDate;
                    // Keeps only the first ten characters when the string is longer than nine, so
                    // a 19-character value becomes 10 characters; empty or shorter values are
                    // shown unchanged.
                    setText(contentView, R.id.tv_data, (!StringUtil.isEmpty(s) && s.length() > 9) ? s.substring(0, 10) : s);
                } else {
                    setText(contentView, R.id.tv_pgr, "评估人：" + viewData.createUser);
                    String s = viewData.createDt;
                    setText(contentView, R.id.tv_data, (!StringUtil.isEmpty(s) && s.length() > 9) ? s.substring(0, 10) : s);
                }
                ImageView iv_sex = (ImageView) contentView.findViewById(R.id.iv_sex);
                // Only sex "1" gets the img_nan icon; any other value, including null, gets
                // img_nv.
                if ("1".equals(viewData.sex)) {
                    iv_sex.setImageResource(R.drawable.img_nan);
                } else {
                    iv_sex.setImageResource(R.drawable.img_nv);
                }
                // Registers the row click with this item and its position.
                setOnClick(contentView, viewData, position);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_assessment_history;
            }
        };
    }

    @Override
    protected void initUI() {
        addActionBar("历史评估");
        Whereyoufrom = getIntent().getIntExtra("Key1", 1);
        setAutoLoadMore();
        // Separates rows with a divider padded 10dp on the left.
        getRecyclerView().getRefreshableView().addItemDecoration(new RecyclerDivider().setPadding(ViewUtil.dip2px(mContext, 10), 0));
    }

    @Override
    public void onListItemPartClick(View contentView, Object viewData, int position) {

    }

    @Override
    protected boolean autoRefresh() {
        return true;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getData(true);
    }

    private void getData(boolean isFromMore) {
        List<Object> params = new ArrayList<>();
        Map<String, Object> body = new HashMap<>();
        if (Whereyoufrom == 1) {

        } else {
            // Sends an empty parameter list; the 2 and isFromMore are handed to the base class
            // loader.
            getData(AssessmentOldHistoryVo.class, "*.jsonRequest", "pcn.basAssessmentUserServiceChangejkwhService",
                    "getBasAssessmentUserResult", params, 2, isFromMore);
        }
    }
}
