/*
 * Loads a user's health measurement list and turns it into rows for a swipeable list, and deletes
 * one record on request. Execute dispatches on an operation code. INIT reads the cached
 * UpdateBean, then runs GetListDataTask, which requests the records in the background and on the
 * UI thread builds MonitorDataBean rows. For dataType 0 each row pairs systolic and diastolic
 * values; for dataType 5 each row merges fasting and postprandial values. Rows are sorted newest
 * first and posted through IWorkResult. INIT_SWIP and INIT_BTNMORE build the swipe delete menu and
 * a footer button, and DELETE removes a record and broadcasts on success.
 */
package com.selverio.healthy.view.index.detect.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralvomex.jkjc.R;
import com.app.tanklib.model.ResultModel;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.dalroro.android.common.netv2.ALDBaseHttpClient;
import com.dalroro.android.common.netv2.ALDResult;
import com.dalroro.android.common.netv2.HttpRequestPath;
import com.dalroro.android.common.utils.CacheManager;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.StringUtils;
import com.dallavan.hcn.pub.api.HttpApi;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.bean.WandaMonitorDataVo;
import com.dalroro.healthy.net.IndexHttpClient;
import com.selverio.healthy.view.base.BaseActivity;
import com.selverio.healthy.view.base.BaseFragment;
import com.selverio.healthy.view.base.IWork;
import com.selverio.healthy.view.base.IWorkResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BloodPressureListWork extends IWork {
    /**
     * Text passed to the fragment's empty view when the request fails or returns no records.
     */
    private String erroeToast;
    /**
     * Only 0 and 5 are handled: any other value sends no type and posts no result.
     */
    private int dataType;
    /**
     * Reloaded from CacheManager on each INIT; doInBackground reads its cardNo and cardType.
     */
    private UpdateBean updateBean;
    /**
     * Operation codes accepted by Execute; each expects its own params layout.
     */
    public final static int INIT = 0;
    public final static int DELETE = 1;
    public final static int INIT_SWIP = 2;
    public final static int INIT_BTNMORE = 3;

    public BloodPressureListWork(BaseFragment fragment,int dataType,String erroeToast) {
        super(fragment);
        this.dataType= dataType;
        this.erroeToast = erroeToast;
    }

    /**
     * INIT expects two Integers, DELETE a String id and an Integer, and INIT_BTNMORE an Integer
     * view id; other casts throw ClassCastException. It always returns null, since results arrive
     * through iWorkResult, and unknown codes are ignored.
     */
    @Override
    public <T> T Execute(int what, IWorkResult iWorkResult, Object... params) {
        switch (what){
            case INIT:
                getHealthyMonitorDetails(iWorkResult, (Integer) params[0], (Integer) params[1]);
                break;
            case DELETE:
                deleteData(iWorkResult, (String) params[0], (Integer) params[1]);
                break;
            case INIT_SWIP:
                createSwip(iWorkResult);
                break;
            case INIT_BTNMORE:
                createMore((Integer) params[0]);
                break;
        }
        return null;
    }

    /**
     * The list view must exist in the fragment's layout. It is the parent at inflation so the
     * footer gets list layout params, but attachToRoot is false because addFooterView does the
     * attaching. Each call adds another footer.
     */
    private void createMore(int exceptionView) {
        final ListView listView = (ListView) getFragment().$(exceptionView);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View llSeemroe = inflater.inflate(R.layout.jkjc_layout_seemore, listView, false);
        Button btnMore = (Button) llSeemroe.findViewById(R.id.bloodlist_seemore);
        btnMore.setText("查看更多");
        listView.addFooterView(llSeemroe);
    }

    /**
     * The creator is posted with code 0 and also returned; its create runs once per menu and adds
     * one delete item each time.
     */
    private SwipeMenuCreator createSwip(IWorkResult iWorkResult) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                createMenuDelete(menu);
            }
        };
        iWorkResult.OnPostResult(0, creator);
        return creator;
    }

    private void createMenuDelete(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
        deleteItem.setTitle("删除");
        // The width is given in dp and converted so the item has the same physical size on every
        // density.
        deleteItem.setWidth(dp2px(85));
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3B, 0x2F)));
        deleteItem.setTitleSize(18);
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);
    }

    /**
     * With density 2.0, 85 dp gives 170 px; with density 1.5 it gives 127.5, which the cast
     * truncates to 127.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Holds the latest task only; a new INIT replaces the reference without cancelling a task
     * still running.
     */
    private GetListDataTask getListDataTask;

    /**
     * Its pattern must match measure_date strings. SimpleDateFormat is not thread-safe, so calls
     * should stay on one thread; here they come from onPostExecute on the UI thread.
     */
    public static DateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * 获取列表数据
     * @param iWorkResult
     * @param pageNo
     * @param pageSize
     */
    private void getHealthyMonitorDetails(IWorkResult iWorkResult, int pageNo, int pageSize) {
        updateBean= CacheManager.getInstance().getUpdateBean();
        // With nothing cached the method returns silently: no request, no callback, no empty view.
        if(updateBean==null){
            return;
        }
        getListDataTask = new GetListDataTask();
        // iWorkResult travels as the task parameter so doInBackground can store it for
        // onPostExecute.
        getListDataTask.execute(iWorkResult);
    }


    /**
     * doInBackground runs the request off the UI thread; onPostExecute then builds rows and
     * touches the fragment on the UI thread.
     */
    class GetListDataTask extends AsyncTask<IWorkResult,Object,ResultModel<List<WandaMonitorDataVo>>> {
        private IWorkResult iWorkResult;

        @Override
        protected void onPostExecute(ResultModel<List<WandaMonitorDataVo>> result) {
            super.onPostExecute(result);
            // Any statue other than 1 shows the empty view and posts nothing.
            if(result.statue==1){//请求成功
                if (result.list != null && result.list.size() > 0) {
                    getFragment().HideEmptyView();
                    List<MonitorDataBean> data = new ArrayList<>();
                    List<WandaMonitorDataVo> tmp = result.list;
                    if (!StringUtils.isEmpty(tmp)) {
                        for (WandaMonitorDataVo value : tmp) {
                            MonitorDataBean list2 = new MonitorDataBean();
                            boolean merged = false;
                            if(dataType==5){
                                // For dataType 5, readings sharing an id are merged into the bean
                                // already built for that id, so fasting and postprandial values
                                // end up on one bean. That bean is added to data only once.
                                for (MonitorDataBean deleteData :data) {
                                    if(deleteData.id.equals(value.id)){
                                        list2 = deleteData;
                                        merged = true;
                                        break;
                                    }
                                }
                            }
                            //1:判断数据明细数据
                            if(dataType==0) {
                                if("001002".equals(value.item_sn)){
                                    list2.systolic = value.result;
                                }else if("001001".equals(value.item_sn)){
                                    list2.diastolic = value.result;
                                }
                            }else if(dataType==5){
                                if("002001".equals(value.item_sn)){
                                    list2.fastingXT = value.result;
                                }else if("002002".equals(value.item_sn)){
                                    list2.postprandialXT = value.result;
                                }
                            }
                            // These are overwritten on every reading, so a merged bean keeps the
                            // date and inputer of the last record for its id.
                            list2.id = value.id;
                            list2.date = value.measure_date;
                            list2.operator =value.inputer;
                            if (!merged) {
                                data.add(list2);
                            }
                        }
                        // Here each record became its own bean, so one measurement's two halves
                        // sit in separate beans sharing an id; this block joins them.
                        if(dataType==0) {
                            Set<String> ids = new HashSet<>();
                            List<MonitorDataBean> list_1 = new ArrayList<>();
                            List<MonitorDataBean> list_2 = new ArrayList<>();
                            List<MonitorDataBean> list_5 = new ArrayList<>();
                            MonitorDataBean litem = null;
                            for (MonitorDataBean monitorBean : data) {
                                ids.add(monitorBean.id);
                            }
                            //便利每条数据
                            for (MonitorDataBean monitorData : data) {
                                if(monitorData.systolic!=null){ //添加高压数据
                                    list_1.add(monitorData);
                                }
                                if(monitorData.diastolic!=null) { //添加低压数据
                                    list_2.add(monitorData);
                                }
                            }
                            // For each id, litem is the last systolic bean with that id. Ids
                            // without one are dropped, ids without a diastolic bean are dropped
                            // too, and litem is added once per matching diastolic bean. Example:
                            // A(id 7, systolic 120) and B(id 7, diastolic 80) yield one entry, A
                            // with diastolic 80.
                            for (String idItem : ids) {
                                litem = null;
                                //遍历高压
                                for (MonitorDataBean item : list_1) {
                                    if(idItem.equals(item.id)){
                                        litem = item;
                                    }
                                }
                                if (litem == null) {
                                    continue;
                                }
                                for (MonitorDataBean item_low : list_2) {
                                    if(idItem.equals(item_low.id)){
                                        litem.diastolic = item_low.diastolic;
                                        list_5.add(litem);
                                    }
                                }
                            }
                            // HashSet iteration leaves list_5 in no set order, which is why
                            // sortTime follows.
                            data.clear();
                            data.addAll(list_5);
                        }
                        // For any other dataType nothing is posted and the empty view stays
                        // hidden.
                        if(dataType==5){
                            sortTime(data);
                            iWorkResult.OnPostResult(0, data);
                        }else if(dataType==0) {
                            sortTime(data);
                            iWorkResult.OnPostResult(0, data);
                        }
                    }
                } else {
                    // A null or empty list counts as no data, even on success.
                    getFragment().ShowEmptyView(erroeToast);
                }
            }else{
                getFragment().ShowEmptyView(erroeToast);
            }

        }

        @Override
        protected ResultModel<List<WandaMonitorDataVo>> doInBackground(IWorkResult... iWorkResults) {
            List<Object> params = new ArrayList<>();
            iWorkResult=iWorkResults[0];
            HashMap<String,Object> map = new HashMap<>();
            // The request always asks for page 1 with up to 1000 rows; pageNo and pageSize from
            // INIT are not sent.
            map.put("page",1);
            map.put("rows",1000);
            map.put("isPage",0);
            map.put("startTime","2017-10-01 00:00:00");
            // The end time is the current moment in the same pattern that format parses.
            map.put("endTime", DateFormatUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));

            // The type value selects the record kind; it must agree with the item_sn codes matched
            // in onPostExecute.
            if(dataType==0) {
                map.put("type", "001");
            }else if(dataType==5){
                map.put("type", "002");
            }
            map.put("idcardNo",updateBean.cardNo);
            map.put("idcardType",updateBean.cardType);
            // The service takes one argument, this map, as its only entry in params.
            params.add(map);
            return HttpApi.parserArray(WandaMonitorDataVo.class,"*.jsonRequest","hcn.measureHealthService","getMeasureList",params);
        }
    }

    /**
     * 对date属性进行排序
     */
    private void sortTime(List<MonitorDataBean> data) {
        // Sorts newest first by exchange sort: for each i, any later row with a newer time is
        // swapped into slot i. Example: 10:00, 12:00, 11:00 becomes 12:00, 10:00, 11:00 at i=0,
        // then 12:00, 11:00, 10:00 at i=1. It takes O(n²) comparisons.
        for (int i = 0; i < data.size() - 1; i++) {

            for(int j = i + 1; j < data.size(); j ++){
                // Wrapping both times in Date and calling compareTo orders them exactly as
                // comparing the two millisecond values.
                if(new Date(getTimeByString(data.get(i).date)).compareTo(new Date(getTimeByString(data.get(j).date))) < 0){
                    MonitorDataBean s = data.get(j);
                    data.set(j, data.get(i));
                    data.set(i, s);
                }
            }
        }
    }
    /**
     * Returns epoch milliseconds; an unparseable string returns 0, so such rows sort after every
     * dated row.
     */
    public static long getTimeByString(String str){
        try {
            return format.parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * getData registers the callback with request code 1545 and returns the client that sends the
     * delete. Only success reaches iWorkResult, posting true after a "bloodpressurelist" broadcast
     * that lets receivers reload.
     */
    private void deleteData(IWorkResult iWorkResult,String modelId,final int itemPos){
        IndexHttpClient client = getFragment().getData(new BaseActivity.OnResult() {
            @Override
            public void onResult(ALDBaseHttpClient client, HttpRequestPath requestPath, String statueCode, ALDResult data, String message) {
                if (statueCode.equals("1")) {
                    getFragment().showToast("删除成功");
                    Intent intent = new Intent();
                    intent.setAction("bloodpressurelist");
                    mContext.sendBroadcast(intent);
                    iWorkResult.OnPostResult(0,true);
                } else if(statueCode.equals("-400") || statueCode.equals("-100")) {
                    getFragment().showToast("网络异常~");
                }else {
                    getFragment().showToast("删除失败");
                }
            }
        }, 1545, IndexHttpClient.class);
        client.deleteData(modelId);
    }

}
