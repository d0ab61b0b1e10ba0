/*
 * Draws a line chart of health readings over a day, a week or about four weeks for one measurement
 * category. Execute picks the window, the initData and initDailyData methods turn it into a
 * start/end range, and GetDataTask fetches readings in the background. Its onPostExecute turns the
 * results into MonitorDataBean rows and hands them to initGraph, which builds the axes and lines.
 * The lines are first drawn with each point near the bottom, then a delayed runnable moves every
 * point to its real value and starts the animation. If no UpdateBean is cached, no request is made
 * and initGraph draws an empty chart.
 */
package com.selverio.healthy.view.index.detect.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.ralvomex.jkjc.R;
import com.app.tanklib.model.ResultModel;
import com.dalroro.android.common.utils.CacheManager;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.StringUtils;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.api.HttpApi;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.bean.WandaMonitorDataVo;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseFragment;
import com.selverio.healthy.view.base.IWork;
import com.selverio.healthy.view.base.IWorkResult;
import com.selverio.healthy.widget.chart.gesture.ZoomType;
import com.selverio.healthy.widget.chart.model.Axis;
import com.selverio.healthy.widget.chart.model.AxisValue;
import com.selverio.healthy.widget.chart.model.Line;
import com.selverio.healthy.widget.chart.model.LineChartData;
import com.selverio.healthy.widget.chart.model.PointValue;
import com.selverio.healthy.widget.chart.model.Viewport;
import com.selverio.healthy.widget.chart.view.LineChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GraphWork extends IWork {

    /**
     * 0 天, 1 周, 2 月
     **/
    public static final int SHOW_DAY_GRAPH = 0;
    /**
     * Action codes passed to Execute; they also serve as the taskType that selects the axis layout
     * and the x-position formula in initGraph.
     */
    public static final int SHOW_WEEK_GRAPH = 1;
    public static final int SHOW_MONTH_GRAPH = 2;


    /**
     * 颜色
     */
    public static final int BLOOD_SUGAR_FAST = Color.parseColor("#8179EF");         //血糖空腹颜色
    /**
     * Line colours also identify lines: the delayed runnable in initGraph uses a line's colour to
     * decide whether it takes pointsArr index 0 or 1, so each colour used by a line must stay
     * distinct within its group.
     */
    public static final int BLOOD_SUGAR_MEAL = Color.parseColor("#01A3FE");         //血糖餐后颜色
    public static final int BLOOD_PRESSURES_SYSTOLIC = Color.parseColor("#8179ED"); //血压高压颜色
    public static final int BLOOD_PRESSURES_DIASTOLIC = Color.parseColor("#01A3FD");//血压低压颜色
    @Deprecated
    public static final int BLOOD_PRESSURES_HEART = Color.parseColor("#01A3FE");    //血压心率颜色 ------当成同一种颜色
    public static final int HEART_RATE = Color.parseColor("#01A3FF");               //心率颜色
    public static final int BODY_FAT = Color.parseColor("#01A3FC");                 //体脂颜色
    public static final int NORMAL_COLOR = Color.parseColor("#01A3FB");              //其他颜色
    public static final int XUEYANG_COLOR = Color.parseColor("#01A3F1");              //血氧颜色
    public static final int TIWEN_COLOR = Color.parseColor("#01A3F2");              //体温颜色
    /**
     * Colour passed to setLevelColor for the part of a line above its high bound.
     */
    public static final int COLOR_HIGH = -1013248;                                //正常上限颜色
    /**
     * Colour passed to setLevelColor for the part of a line below its low bound.
     */
    public static final int COLOR_LOW = -16730520;                                 //正常下限颜色

    int pageNo = 0;
    /**
     * Zoom factor for the zoom button; initGraph resets it to 4 and each click adds 0.1.
     */
    float zoom;
    /**
     * Holds the card number and card type sent with the request; when it is null no request is
     * made and the chart is drawn empty.
     */
    private UpdateBean updateBean;
    private GetDataTask getDataTask;

    /**
     * Carries this view's category, which chooses the y scale, the number of lines, the colours,
     * the request type and how results are parsed.
     */
    private MonitorDataBean mMonitorDataBean = new MonitorDataBean();

    /**
     * Category codes used below are 0, 1, 2, 4 and 5, matching the y-axis comment in initGraph.
     */
    public GraphWork(BaseFragment fragment, int category) {
        super(fragment);
        mMonitorDataBean.category = category;
        mMonitorDataBean.meter_type = 10;
        updateBean = CacheManager.getInstance().getUpdateBean();
    }


    /**
     * Always returns null; results are shown by drawing the chart, not returned. Unknown action
     * codes do nothing.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T Execute(int action, IWorkResult result, Object... params) {
        switch (action) {
            case SHOW_DAY_GRAPH:
            case SHOW_WEEK_GRAPH:
            case SHOW_MONTH_GRAPH:
                initData(action);
                break;
            default:
                break;
        }

        return null;
    }


    /**
     * 根据界面的日周月类型，显示表格数据
     *
     * @param type
     */
    private void initData(int type) {

        // Day reads today 00:00:00 to 23:59:59; week and month both end one day after today and
        // reach back 6 or 28 days from there.
        switch (type) {
            //当日
            case SHOW_DAY_GRAPH: {
                // Day range is built by appending fixed times to today's date string, so it covers
                // the whole calendar day in local time.
                long nowTime = System.currentTimeMillis();
                String nowDate = DateFormatUtils.formatDate(nowTime, "yyyy-MM-dd");
                String todayStart = nowDate + " 00:00:00";
                String todayEnd = nowDate + " 23:59:59";
                // Passes length 1 with the current time as the end date, so createXAis builds one
                // day of hourly steps.
                initData(todayStart, todayEnd, 1, new Date(), type);
                break;
            }
            //最近一周,图表默认显示当前周
            case SHOW_WEEK_GRAPH: {
                Calendar calendar = Calendar.getInstance();
                // Moves the calendar to tomorrow, so today's readings fall inside the range and
                // the last x label is tomorrow.
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);

                Date nowDate = calendar.getTime();
                // Example: if today is the 10th, nowDate is the 11th and the start is the 5th, a
                // length of 6 days.
                Date add = DateFormatUtils.addDate(nowDate, -(7 - 1));
                String nowDateStr = DateFormatUtils.formatDate(nowDate);
                String addStr = DateFormatUtils.formatDate(add);
                // Length 6 gives createXAis 7 daily labels: the start day through the end day.
                initDailyData(addStr, nowDateStr, 7 - 1, nowDate, type);

                break;
            }
            //最近一个月
            case SHOW_MONTH_GRAPH: {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);

                Date nowDate = calendar.getTime();
                // Same as the week case but 28 days back, so the month labels run one per week
                // from the start day to the end day.
                Date add = DateFormatUtils.addDate(nowDate, -(29 - 1));
                String nowDateStr = DateFormatUtils.formatDate(nowDate);
                String addStr = DateFormatUtils.formatDate(add);
                // Length 28 gives createXAis 5 labels spaced 7 days apart.
                initDailyData(addStr, nowDateStr, 29 - 1, nowDate, type);


                break;
            }
            default:
                break;
        }
    }

    /**
     * Used only for the day graph; it checks the updateBean kept since the constructor, while
     * initDailyData reads the cache again first.
     */
    private void initData(String startDate, String endDate, int length, Date endData, int taskType) {
        // No cached card: draw the axes with no points instead of requesting data.
        if (updateBean == null) {
            List<MonitorDataBean> listData = new ArrayList<>();
            initGraph(listData, endData, length, taskType);
        } else {
            getData(startDate, endDate, taskType, endData, length);
        }
    }


    /**
     * Starts a new background task each time; the arguments are passed in the order doInBackground
     * reads them.
     */
    private void getData(String startDate, String endDate, int taskType, Date endData, int length) {
        getDataTask = new GetDataTask();
        getDataTask.execute(startDate, endDate, taskType, endData, length);

    }

    private void initDailyData(String startDate, String endDate, int length, Date endData, int taskType) {
        // Refreshes the cached UpdateBean so a value stored after this object was built is picked
        // up for week and month.
        updateBean = CacheManager.getInstance().getUpdateBean();
        if (updateBean == null) {
            List<MonitorDataBean> listData = new ArrayList<>();
            initGraph(listData, endData, length, taskType);
        } else {
            getData(startDate, endDate, taskType, endData, length);
        }
    }

    /**
     * Builds the whole chart on the fragment's views and must run on the UI thread; GetDataTask
     * calls it from onPostExecute.
     */
    private void initGraph(List<MonitorDataBean> list, Date endDate, int dayCount, int taskType) {

        // 创建图表对象
        LineChartView chart = (LineChartView) getFragment().$(R.id.chart);
        chart.setVisibility(View.VISIBLE);
        getFragment().$(R.id.flags_layout).setVisibility(View.VISIBLE);
        //这里保存数据，以便后期动画显示
        final SparseArray<List<PointValue>> pointsArr = new SparseArray<>();

        Calendar instance = Calendar.getInstance();

        // Splits each reading's date string into year, month, day, hour, minute and second; hour
        // and minute feed the x position below.
        for (MonitorDataBean bean : list) {
            try {
                // A date that fails to parse is logged and its bean keeps the earlier field
                // values, so it is still plotted.
                Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(bean.date);
                instance.setTime(parse);
                bean.day = instance.get(Calendar.DAY_OF_MONTH);
                bean.hour = instance.get(Calendar.HOUR_OF_DAY);
                bean.month = instance.get(Calendar.MONTH) + 1;
                bean.year = instance.get(Calendar.YEAR);
                bean.minute = instance.get(Calendar.MINUTE);
                bean.second = instance.get(Calendar.SECOND);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // x轴数据
        List<MonitorDataBean> monitorDataBeans = createXAis(endDate, dayCount, taskType);
        // One axis value per entry from createXAis, at x index 0, 1, 2 and so on; the point
        // positions below use the same index scale.
        List<AxisValue> xAisValues = new ArrayList<>();
        for (int i = 0; i < monitorDataBeans.size(); i++) {
            MonitorDataBean xAisBean = monitorDataBeans.get(i);
            String xAis = "";
            // Day labels are the hour of each step, for example 0, 6, 12, 18 and 24.
            if (taskType == SHOW_DAY_GRAPH) {
                xAisValues.add(new AxisValue(i).setLabel("" + xAisBean.hour));
            } else if (taskType == SHOW_WEEK_GRAPH || taskType == SHOW_MONTH_GRAPH) {

                // Week and month show month and day on the first and last label and only the day
                // number on the others, for example 5月5日, 6, 7, 8, 9, 10, 5月11日.
                if (i == 0 || i == (monitorDataBeans.size() - 1)) {
                    xAis = "" + xAisBean.month + "月" + xAisBean.day + "日";
                } else {
                    xAis = "" + xAisBean.day;
                }
                xAisValues.add(new AxisValue(i).setLabel(xAis));
            } else {
                // Fallback for any other type: a midnight step shows day/month, other steps show
                // the hour.
                xAis = (xAisBean.hour) == 0 ? (xAisBean.day + "/" + xAisBean.month) : (xAisBean.hour + "");
                xAisValues.add(new AxisValue(i).setLabel(xAis));
            }
        }

        // y轴数据，类别：0 血压, 1 血氧, 2 体温, 4 体重, 5 血糖
        String[] y1 = {"20", "50", "80", "110", "140", "170", "200"};
        String[] y2 = {"75", "80", "85", "90", "95", "100"};
        String[] y3 = {"34", "35", "36", "37", "38", "39", "40", "41"};//体温
        String[] y4 = {"0", "20", "40", "60", "80", "100", "120"};//体重
        String[] y5 = {"0 ", "5 ", "10 ", "15 ", "20 ", "25 ", "30 "};//血糖
        String[] yVal = null;
        int lineSize = 0;

        // Blood pressure and blood sugar get two lines each, the other categories one; yVal holds
        // that category's y labels.
        if (mMonitorDataBean.category == 0) {
            lineSize = 2;
            yVal = y1;
        } else if (mMonitorDataBean.category == 1) {
            lineSize = 1;
            yVal = y2;
        } else if (mMonitorDataBean.category == 2) {
            lineSize = 1;
            yVal = y3;
        } else if (mMonitorDataBean.category == 4) {
            lineSize = 1;
            yVal = y4;
        } else if (mMonitorDataBean.category == 5) {
            lineSize = 2;
            yVal = y5;
        }

        // Y labels sit at index positions 0, 1, 2 and so on, one per label string.
        List<AxisValue> yShowAises = new ArrayList<>();
        for (int i = 0; i < yVal.length; i++) {
            yShowAises.add(new AxisValue(i).setLabel(yVal[i]));
        }


        // Pass i builds line i: index 0 is systolic, fasting sugar or the single value, index 1 is
        // diastolic or post-meal sugar.
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < lineSize; i++) {
            List<PointValue> values = new ArrayList<>();
            List<PointValue> pointValues = new ArrayList<>();
            // values holds the starting points and pointValues the real ones; both get an entry
            // under the same condition, so index j matches in both lists.
            for (int j = 0; j < list.size(); j++) {
                MonitorDataBean bean = list.get(j);
                PointValue pointValue = new PointValue();
                //当前时间减去-(7-1)
                long daySub = dayCount - DateFormatUtils.getDaySub(DateFormatUtils.formatStrToDate(bean.date, "yyyy-MM-dd HH:mm:ss"), endDate);

                //表示X轴偏移
                int xOffset = (int) (daySub - 1) * 24 + bean.hour;
                //计算分钟点
                float minute = (Float.parseFloat(bean.minute + "") / 60);
                //1天有多少setp
                float setsByDay = 24f;
                //1周有多少setp
                float setsByWeek = 7f;
                //X轴加上偏移位置
                float xPoint = xOffset + minute;

                if (taskType == SHOW_DAY_GRAPH) {
                    // The day axis has one label per 6 hours, so dividing by 6 maps hours onto
                    // label indexes: with daySub 1, hour 9 and minute 30, xOffset is 9, xPoint 9.5
                    // and then about 1.58, between the 6 and 12 labels.
                    xPoint = xPoint / 6;
                } else if (taskType == SHOW_WEEK_GRAPH) {//一周
                    //表示1天有多少setp
                    xPoint = daySub + Float.parseFloat(bean.hour + "") / setsByDay;
                } else if (taskType == SHOW_MONTH_GRAPH) {//一个月
                    //表示1周有多少setp
                    xPoint = Float.parseFloat(daySub + "") / setsByWeek;
                }

                // Readings whose field is empty keep pointY at 0 and are left off the line.
                float pointY = 0;

                //瞬时图形，显示曲线
                boolean showLine = mMonitorDataBean.category == 0 || mMonitorDataBean.category == 1
                        || mMonitorDataBean.category == 2 ||
                        mMonitorDataBean.category == 4;

                //多次测量，显示点
                boolean showPoint = mMonitorDataBean.category == 5;

                // pointFlag is the starting height before the animation: 1 for systolic and
                // fasting sugar, 0 for single-value categories, 2 for diastolic and post-meal
                // sugar.
                int pointFlag = 2;

                // Week x is daySub plus the fraction of the day, for example daySub 3 at hour 12
                // gives 3.5; month x is daySub divided by 7, so daySub 14 gives 2.0, matching the
                // label at index 2.
                if (showLine) {
                    if (mMonitorDataBean.category == 0) {
                        if (i == 0) {
                            if (!TextUtils.isEmpty(bean.systolic)) {
                                pointY = Float.parseFloat(bean.systolic);
                                pointFlag = 1;
                            }
                        } else if (i == 1) {
                            if (!TextUtils.isEmpty(bean.diastolic)) {
                                pointY = Float.parseFloat(bean.diastolic);
                            }
                        }
                    } else {
                        pointY = 0;
                        if (!TextUtils.isEmpty(bean.value)) {
                            pointY = Float.parseFloat(bean.value);
                        }
                        pointFlag = 0;
                    }
                } else if (showPoint) {
                    if (i == 0) {
                        if (!StringUtil.isEmpty(bean.fastingXT)) {
                            pointY = Float.parseFloat(bean.fastingXT);
                            pointFlag = 1;
                        }
                    } else if (i == 1) {
                        if (!StringUtil.isEmpty(bean.postprandialXT)) {
                            pointY = Float.parseFloat(bean.postprandialXT);
                        }
                    }
                }

                //pointY 结构的特殊性，处理为null的情况，条件不为判断是否是0，而为判断是否不为0
                if (pointY != 0) {
                    // A reading of exactly 0 is treated as missing and skipped.
                    pointValue.set(xPoint, pointY);
                    //高度先设在最底下
                    values.add(new PointValue(xPoint, pointFlag));
                    pointValues.add(pointValue);
                }

            }
            pointsArr.put(i, pointValues);

            // The line is built from the starting points; the real values are applied later as
            // animation targets.
            Line line = new Line(values);
            //日曲线虚线显示,周月曲线实线显示, 总体全部显示
            if (taskType == SHOW_DAY_GRAPH) {
                line.needDashLine = true;
            } else {
                line.needDashLine = false;
            }

            // The line gets the number of y labels through lineCount.
            line.lineCount = yShowAises.size();

            // Each line gets a colour plus high and low bounds from StandardValueUtils;
            // setLevelColor takes the above-high, normal and below-low colours.
            if (i == 0) {
                if (mMonitorDataBean.category == 0) {
                    line.setColor(BLOOD_PRESSURES_SYSTOLIC);
                    line.setLevelColor(COLOR_HIGH, BLOOD_PRESSURES_SYSTOLIC, COLOR_LOW);
                    line.high = StandardValueUtils.getStandardSystolicUpper(mContext);
                    line.low = StandardValueUtils.getStandardSystolicLower(mContext);
                } else {
                    if (mMonitorDataBean.category == 1) {
                        line.setColor(XUEYANG_COLOR);
                        line.setLevelColor(COLOR_HIGH, XUEYANG_COLOR, COLOR_LOW);
                        // Oxygen gets only a lower bound, multiplied by 100 to match the 75 to 100
                        // scale of its labels.
                        line.low = StandardValueUtils.getStandardOxygenLower(mContext) * 100;

                    } else if (mMonitorDataBean.category == 2) {
                        line.setColor(TIWEN_COLOR);
                        line.setLevelColor(COLOR_HIGH, TIWEN_COLOR, COLOR_LOW);
                        line.high = StandardValueUtils.getStandardTemperatureUpper(mContext);
                        line.low = StandardValueUtils.getStandardTemperatureLower(mContext);
                    } else if (mMonitorDataBean.category == 4) {
                        line.setColor(NORMAL_COLOR);
                        line.setLevelColor(COLOR_HIGH, NORMAL_COLOR, COLOR_LOW);
                        line.high = StandardValueUtils.getStandardWeightUpper(mContext);
                        line.low = StandardValueUtils.getStandardWeightLower(mContext);
                    } else if (mMonitorDataBean.category == 5) {
                        line.setColor(BLOOD_SUGAR_FAST);
                        line.setLevelColor(COLOR_HIGH, BLOOD_SUGAR_FAST, COLOR_LOW);
                        line.high = StandardValueUtils.getStandardFastingBloodUpper(mContext);
                        line.low = StandardValueUtils.getStandardFastingBloodLower(mContext);
                    }
                }

            } else if (i == 1) {
                if (mMonitorDataBean.category == 0) {
                    line.setColor(BLOOD_PRESSURES_DIASTOLIC);
                    line.setLevelColor(COLOR_HIGH, BLOOD_PRESSURES_DIASTOLIC, COLOR_LOW);
                    line.high = StandardValueUtils.getStandardDiastolicUpper(mContext);
                    line.low = StandardValueUtils.getStandardDiastolicLower(mContext);
                } else if (mMonitorDataBean.category == 5) {
                    line.setColor(BLOOD_SUGAR_MEAL);
                    line.setLevelColor(COLOR_HIGH, BLOOD_SUGAR_MEAL, COLOR_LOW);
                    line.high = StandardValueUtils.getStandardPostprandialBloodUpper(mContext);
                    line.low = StandardValueUtils.getStandardPostprandialBloodLower(mContext);
                }
            }


            // Point labels show only for a selected point, which works with
            // setValueSelectionEnabled(true) at the end.
            line.setHasLabelsOnlyForSelected(true);
            line.setPointRadius(3);
            line.setStrokeWidth(1);

            lines.add(line);

        }

        // X labels run along the bottom and y labels along the left; the x grid lines are
        // transparent and the y grid lines are grey.
        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(xAisValues);
        axisX.setHasLines(true).setLineColor(Color.TRANSPARENT).setHasSeparationLine(false);
        axisX.setTextColor(Color.parseColor("#999999"));
        Axis axisY = new Axis(yShowAises).setHasLines(true).setLineColor(Color.parseColor("#cccccc")).setHasSeparationLine(false);
        axisY.setTextColor(Color.parseColor("#999999"));
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);


        // Automatic viewport calculation is turned off next so the fixed viewport below stays in
        // place while the points animate.
        chart.setLineChartData(data);

        // 必须手动设置，图表才会根据动画更新
        chart.setViewportCalculationEnabled(false);
        //禁止滚动
        chart.setScrollEnabled(false);

        // 最大方法比例
        Viewport v = new Viewport(chart.getMaximumViewport());

        // The viewport runs from 0 to the top value of the category's scale, for example 200 for
        // blood pressure, and across the full x range.
        v.bottom = 0;

        if (mMonitorDataBean.category == 0) {
            v.top = 200;
        } else if (mMonitorDataBean.category == 1) {
            v.top = 100;
        } else if (mMonitorDataBean.category == 2) {
            v.top = 41;
        } else if (mMonitorDataBean.category == 4) {
            v.top = 120;
        } else if (mMonitorDataBean.category == 5) {
            v.top = 30;
        }

        v.left = 0;

        // Right edge equals the x label count, for example 7 for the week graph.
        v.right = monitorDataBeans.size();
        //设置最大视图
        chart.setMaximumViewport(v);
        //设置视图窗口
        chart.setCurrentViewport(v);
        //设置缩放类型
        chart.setZoomType(ZoomType.HORIZONTAL);


        // divideValue sets the maximum zoom and the starting zoom level; day is 5 / 4 = 1.25, week
        // 7 / 6.45 ≈ 1.085 and month 5 / 4.25 ≈ 1.18.
        float divideValue = Float.valueOf("" + monitorDataBeans.size()) / 6.5f;

        //周月热点微调
        if (taskType == SHOW_DAY_GRAPH) {
            divideValue = Float.valueOf("" + monitorDataBeans.size()) / 4.0f;
        } else if (taskType == SHOW_WEEK_GRAPH) {
            divideValue = Float.valueOf("" + monitorDataBeans.size()) / 6.45f;
        } else if (taskType == SHOW_MONTH_GRAPH) {
            divideValue = Float.valueOf("" + monitorDataBeans.size()) / 4.25f;
        }

        // Each call to initGraph resets the button's zoom factor.
        zoom = 4;

        //放大按钮事件

        getFragment().$(R.id.quxian_text).setOnClickListener(new View.OnClickListener() {
            // Each click raises zoom by 0.1 and sets the zoom level to size / zoom: on the week
            // graph the first click gives 7 / 4.1 ≈ 1.71, the next 7 / 4.2 ≈ 1.67.
            @Override
            public void onClick(View v) {
                zoom += 0.1f;
                float divideValue = Float.valueOf("" + monitorDataBeans.size()) / zoom;
                chart.setZoomEnabled(true);
                chart.setZoomType(ZoomType.HORIZONTAL);
                //设置ZoomLevel时居中
                chart.setZoomLevel(1.5f, 0, divideValue);
            }
        });


        //设置放大最大监听器
        chart.setMaxZoom(divideValue);
        //周月按钮需要居中,默认是可点击
        if (taskType == SHOW_WEEK_GRAPH) {
            // Week centres its zoom at x 1.5; day and month use x 0.
            chart.setZoomLevel(1.5f, 0, divideValue);
        } else {
            chart.setZoomLevel(0, 0, divideValue);
        }

        //使用定时器来加载y数据
        chart.postDelayed(new Runnable() {
            @Override
            public void run() {

                // After 500 ms, zoom is turned off again and each starting point gets its real y
                // value as the target, then the move is animated over 1000 ms.
                chart.setZoomEnabled(false);
                for (Line line : data.getLines()) {
                    List<PointValue> pointValues = null;
                    int count = line.getValues().size();
                    // Finds a line's real points by its colour: the first-line colours use
                    // pointsArr index 0, diastolic and post-meal use index 1.
                    if (line.getColor() == BLOOD_PRESSURES_SYSTOLIC || line.getColor() == XUEYANG_COLOR ||
                            line.getColor() == BLOOD_SUGAR_FAST || line.getColor() == TIWEN_COLOR || line.getColor() == NORMAL_COLOR) {
                        pointValues = pointsArr.get(0);
                    } else if (line.getColor() == BLOOD_PRESSURES_DIASTOLIC || line.getColor() == BLOOD_SUGAR_MEAL) {
                        pointValues = pointsArr.get(1);
                    }
                    // Target index i follows the list order, which lines up because both lists got
                    // an entry for the same readings.
                    for (int i = 0; i < count; i++) {
                        PointValue value = line.getValues().get(i);
                        //修改点数据为真实数据
                        value.setTarget(value.getX(), pointValues.get(i).getY());
                    }

                }
                //启动数据变化
                chart.startDataAnimation(1000);

            }
        }, 500);


        // Zoom stays off after setup, so only the zoom button changes the zoom level.
        chart.setValueSelectionEnabled(true);
        chart.setZoomEnabled(false);

    }


    //判断顺序,年,月,日,小时
    public boolean compare(MonitorDataBean sourceDate, MonitorDataBean compareDate) {
        // True when year, month, day and hour all match; minute and second are ignored.
        return (sourceDate.year == compareDate.year) && (sourceDate.month == compareDate.month) && (sourceDate.day == compareDate.day) && (sourceDate.hour == compareDate.hour);
    }


    /**
     * 创建xAis
     *
     * @param endDate  结束时间
     * @param dayCount 最大取值
     * @param taskType 显示类型
     */
    public List<MonitorDataBean> createXAis(Date endDate, int dayCount, int taskType) {
        // Builds one bean per visible x step, walking hours 0 to 24 × dayCount inclusive and
        // keeping every 6th, 24th or 168th hour for day, week or month.
        List<MonitorDataBean> monitorDataBeans = new ArrayList<>();

        //24点
        int maxHour = 24 * dayCount;

        // The bound is inclusive, so the end point is labelled too: day yields hours 0, 6, 12, 18
        // and 24, which is 5 labels.
        for (int i = 0; i <= maxHour; i++) {
            boolean show = true;

            //6个hour显示一个
            if (taskType == SHOW_DAY_GRAPH && i % 6 != 0) {
                show = false;
            }

            //每天显示一个
            if (taskType == SHOW_WEEK_GRAPH && i % 24 != 0) {
                show = false;
            }

            //一周显示一个
            if (taskType == SHOW_MONTH_GRAPH && i % (24 * 7) != 0) {
                show = false;
            }

            if (show) {
                MonitorDataBean bean = new MonitorDataBean();
                if (taskType == SHOW_DAY_GRAPH) {
                    // For the day graph i never passes 24, so the hour label is i itself and the
                    // last label reads 24 rather than 0.
                    bean.hour = (i) % 666;
                } else {
                    bean.hour = (i) % 24;
                }

                // dayIndex counts days from the start; week and month subtract 1 so the first
                // label falls on the start date.
                int dayIndex = i / 24 + 1;
                //周和月，不要显示当前时间
                if (taskType == SHOW_WEEK_GRAPH || taskType == SHOW_MONTH_GRAPH) {
                    dayIndex = dayIndex - 1;
                }

                // dayCut is the day offset from endDate: week labels get -6 to 0, month labels
                // -28, -21, -14, -7 and 0, and the day graph 0, with 1 for the hour-24 step.
                int dayCut = dayIndex - dayCount;

                try {
                    Date addDate = DateFormatUtils.addDate(endDate, dayCut);
                    bean.date = DateFormatUtils.formatDate(addDate);
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(addDate);
                    bean.day = instance.get(Calendar.DAY_OF_MONTH);
                    bean.month = instance.get(Calendar.MONTH) + 1;
                    bean.year = instance.get(Calendar.YEAR);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                monitorDataBeans.add(bean);
            }
        }
        return monitorDataBeans;

    }


    /**
     * Fetches readings off the UI thread and draws them in onPostExecute; doInBackground stores
     * its arguments in the fields for onPostExecute to use.
     */
    class GetDataTask extends AsyncTask<Object, Object, ResultModel<List<WandaMonitorDataVo>>> {

        private String startDateStr;
        private String endDateStr;
        private int taskType;
        private Date endData;
        private int dayCount;

        @Override
        protected void onPostExecute(ResultModel<List<WandaMonitorDataVo>> resultModel) {
            super.onPostExecute(resultModel);
            // Any status other than 1 ends here, and the chart is not drawn or redrawn.
            if (resultModel.statue != 1) {
                return;
            }

            // An empty or missing result list still draws the chart, with axes and no points.
            List<MonitorDataBean> beans = new ArrayList<>();

            if (resultModel.list != null && resultModel.list.size() > 0) {
                List<WandaMonitorDataVo> voList = resultModel.list;
                if (!StringUtils.isEmpty(voList)) {
                    // Oxygen, temperature and weight are queried without a type, so only this
                    // category's own item is drawn.
                    ItemTypeBean own = CacheManager.getInstance().getItemTypeBeanByName(mContext, mMonitorDataBean.category == 1 ? "血氧饱和度" : (mMonitorDataBean.category == 2 ? "体温" : "体重"));
                    // Each result row becomes a bean with its id and measure date plus the value
                    // field chosen by category and item code.
                    for (WandaMonitorDataVo vo : voList) {

                        MonitorDataBean bean = new MonitorDataBean();

                        //血压：按id复用已有记录
                        if (mMonitorDataBean.category == 0) {
                            // Blood pressure comes back with one row per item under the same id;
                            // reusing the bean for that id puts systolic and diastolic on the same
                            // object.
                            for (MonitorDataBean mbean : beans) {
                                if (mbean.id.equals(vo.id)) {
                                    bean = mbean;
                                    break;
                                }
                            }
                        }

                        // The item codes choose the field: for category 0 one code fills systolic
                        // and the other diastolic, for category 5 one fills fasting and the other
                        // post-meal.
                        if (mMonitorDataBean.category == 0) {
                            if ("001002".equals(vo.item_sn)) {
                                bean.systolic = vo.result;
                            } else if ("001001".equals(vo.item_sn)) {
                                bean.diastolic = vo.result;
                            }
                        } else if (mMonitorDataBean.category == 5) {
                            if ("002001".equals(vo.item_sn)) {
                                bean.fastingXT = vo.result;
                            } else if ("002002".equals(vo.item_sn)) {
                                bean.postprandialXT = vo.result;
                            }

                        } else {
                            // Rows whose item code is not that category's own item are skipped, as
                            // are all rows if that item was not found.
                            if (own == null || !own.sn.equals(vo.item_sn)) {
                                continue;
                            }
                            bean.value = vo.result;
                        }
                        // Every bean that gets here is added to beans.
                        bean.id = vo.id;
                        bean.date = vo.measure_date;
                        beans.add(bean);
                    }
                    //开始画图
                    initGraph(beans, endData, dayCount, taskType);
                }
            } else {
                initGraph(beans, endData, dayCount, taskType);
            }

        }

        @Override
        protected ResultModel<List<WandaMonitorDataVo>> doInBackground(Object... params) {
            // The casts expect the exact order used in getData: start, end, taskType, end Date,
            // day count.
            startDateStr = (String) params[0];
            endDateStr = (String) params[1];
            taskType = (int) params[2];
            endData = (Date) params[3];
            dayCount = (int) params[4];

            // The request asks for page 1 with up to 1000 rows, isPage 0 and the start and end of
            // the range.
            List<Object> params2 = new ArrayList<>();

            Map<String, Object> data = new HashMap<>();
            data.put("page", 1);
            data.put("rows", 1000);
            data.put("isPage", 0);
            data.put("startTime", startDateStr);
            data.put("endTime", endDateStr);

            // A type is sent only for blood pressure and blood sugar; other categories are
            // filtered in onPostExecute.
            if (mMonitorDataBean.category == 0) {
                data.put("type", "001");
            } else if (mMonitorDataBean.category == 5) {
                data.put("type", "002");
            }

            // updateBean is read here without a null check. initDailyData copies the CacheManager
            // instance into this field and checks it before starting this task.
            data.put("idcardNo", updateBean.cardNo);
            // The request takes a single argument, the map, put in a one-item list.
            data.put("idcardType", updateBean.cardType);
            params2.add(data);

            // The call runs in the background thread and its ResultModel is handed to
            // onPostExecute.
            return HttpApi.parserArray(WandaMonitorDataVo.class, "*.jsonRequest", "hcn.measureHealthService", "getMeasureList", params2);
        }
    }
}
