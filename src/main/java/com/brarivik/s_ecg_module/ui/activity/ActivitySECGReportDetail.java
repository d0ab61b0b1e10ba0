/*
 * Shows one ECG measurement record. It fetches the record detail and its AI diagnosis from the
 * server, fills in the heart-rate and diagnosis text, and plots the waveform ten minutes at a
 * time. The recording is stored as half-hour CSV files, each split into three 150000-point
 * segments. A file is read from the app root folder, or downloaded from KS3 as a zip and unzipped
 * first. The seek bar and the chart update each other through listeners, and the clock label is
 * rebuilt from the start time, the file and segment indices and the scroll fraction. A failed or
 * empty result re-runs the detail query every 10 seconds through the handler until AI results
 * arrive.
 */
package com.brarivik.s_ecg_module.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarivik.base_module.SDKUtils;
import com.brarivik.base_module.http.BaseDataModel;
import com.brarivik.base_module.http.BaseResultModel;
import com.brarivik.base_module.http.DataHttpResultObserver;
import com.brarivik.base_module.http.ResultHttpResultObserver;
import com.brarivik.base_module.http.RetrofitClient;
import com.brarivik.base_module.http.SchedulersUtils;
import com.brarivik.base_module.permission.UtilsWithPermission;
import com.brarivik.base_module.ui.ActivityPDF;
import com.brarivik.base_module.ui.BaseActivity;
import com.brarivik.base_module.utils.ToastUtils;
import com.brarivik.base_module.utils.ToolsFileOperation;
import com.brarivik.base_module.utils.ToolsTimeFormat;
import com.brarivik.base_module.utils.ToolsZip;
import com.brarivik.s_ecg_module.R;
import com.brarivik.s_ecg_module.api.SECGApi;
import com.brarivik.s_ecg_module.bean.SECGAIResultInfo;
import com.brarivik.s_ecg_module.bean.SECGFocusTeamInfo;
import com.brarivik.s_ecg_module.bean.SECGModelAIResult;
import com.brarivik.s_ecg_module.bean.SECGModelUserRecordDetail;
import com.brarivik.s_ecg_module.ui.adapter.SECGAIAdapter;
import com.brarivik.s_ecg_module.utils.DataUtils;
import com.brarivik.s_ecg_module.utils.KS3Tools;
import com.brarivik.base_module.utils.LogUtil;
import com.jakewharton.rxbinding2.view.RxView;
import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.result.GetObjectResult;
import com.ksyun.ks3.services.handler.GetObjectResponseHandler;
import com.seeker.luckychart.charts.ECGChartView;
import com.seeker.luckychart.model.Coordinateport;
import com.seeker.luckychart.model.ECGPointValue;
import com.seeker.luckychart.model.chartdata.ECGChartData;
import com.seeker.luckychart.model.container.ECGPointContainer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class ActivitySECGReportDetail extends BaseActivity {

    /**
     * Message code that mHandler turns into a fresh call to queryXzRecordDetail.
     */
    private static final int REFRESH = 1;
    private RelativeLayout mRlBack;
    private TextView mTvTitle;
    private TextView mTvRight;
    private ECGChartView mEcgChart;
    private AppCompatSeekBar mSecgSeekbar;
    private LinearLayout mLlSecg;
    private RelativeLayout mRlSecgEmpty;
    private TextView mTvHeartRate;
    private TextView mTvState;
    private TextView mTvReportTime;
    private RecyclerView mRvAiResult;
    private RelativeLayout mRlAiEmpty;
    private TextView mTvHeartRateDataTime;
    private TextView mTvHeartRateDataAverage;
    private TextView mTvHeartRateDataFastest;
    private TextView mTvHeartRateDataSlowest;
    private TextView mTvDoctorSecgDiagnose;
    private TextView mTvDoctorHeartRateDiagnose;
    private Button mBtn2PdfReport;
    private LinearLayout mLlDoctorDiagnose;
    private Button mBtnConfirm;
    private RelativeLayout mRlBefore;
    private RelativeLayout mRlAfter;
    private RelativeLayout mRlHeartRateEmpty;
    private TextView mTvSecgNowTime;
    private String record_id;
    /**
     * Stays null until the first detail request succeeds. The seek and clock methods return early
     * while it is null.
     */
    private SECGModelUserRecordDetail userXzRecord;
    /**
     * Taken from the AI result. check2Pdf only opens a report once this has been filled.
     */
    private String pdfUrl;
    /**
     * This one pattern both parses the record's start time and formats the clock label, so both
     * strings share one layout.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Sample values of the ten-minute segment now on the chart, cut out of ecgDataStrList.
     */
    private List<Float> floatEcgList = new ArrayList<>();
    /**
     * Zero-based half-hour file index and ten-minute segment index (0 to 2). They are changed only
     * after a segment has loaded, so a failed load leaves the last shown position in place.
     */
    private int currentFileIndex;
    private int currentShowIndex;
    /**
     * Every line of the current CSV file. It is kept so that moving between segments of the same
     * file does not re-read the file.
     */
    private List<String> ecgDataStrList = new ArrayList<>();
    /**
     * 250 × 60 × 10 = 150000 points, one ten-minute segment at 250 samples per second.
     */
    private int tenMDotCount = 250 * 60 * 10;
    private int totalFileCount;
    /**
     * True when the last file is shown and its segment holds fewer than 150000 points, which
     * blocks seek2After.
     */
    private boolean isShowEnd;
    private String diagnose_state;
    /**
     * The same list object is handed to the adapter, so notifyDataSetChanged shows whatever has
     * been added here.
     */
    private List<SECGAIResultInfo> mAIresults = new ArrayList<>();

    private SECGAIAdapter secgaiAdapter;
    private SECGApi secgApi = RetrofitClient.getInstance().create(SECGApi.class);

    /**
     * Starts this screen with the two extras that initData reads back under the same keys.
     */
    public static void newInstance(Context context, String record_id,String diagnose_state) {
        Intent intent = new Intent(context, ActivitySECGReportDetail.class);
        intent.putExtra("record_id", record_id);
        intent.putExtra("diagnose_state", diagnose_state);
        context.startActivity(intent);
    }

    @Override
    public int initLayout() {
        return R.layout.activity_secg_report_detail;
    }

    @Override
    public void initView() {
        mRlBack = findViewById(R.id.rl_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvRight = findViewById(R.id.tv_right);
        mEcgChart = findViewById(R.id.ecgChart);
        mSecgSeekbar = findViewById(R.id.secg_seekbar);
        mLlSecg = findViewById(R.id.ll_secg);
        mRlSecgEmpty = findViewById(R.id.rl_secg_empty);
        mTvHeartRate = findViewById(R.id.tv_heart_rate);
        mTvState = findViewById(R.id.tv_state);
        mTvReportTime = findViewById(R.id.tv_report_time);
        mRvAiResult = findViewById(R.id.rv_ai_result);
        mRlAiEmpty = findViewById(R.id.rl_ai_empty);
        mTvHeartRateDataTime = findViewById(R.id.tv_heart_rate_data_time);
        mTvHeartRateDataAverage = findViewById(R.id.tv_heart_rate_data_average);
        mTvHeartRateDataFastest = findViewById(R.id.tv_heart_rate_data_fastest);
        mTvHeartRateDataSlowest = findViewById(R.id.tv_heart_rate_data_slowest);
        mTvDoctorSecgDiagnose = findViewById(R.id.tv_doctor_secg_diagnose);
        mTvDoctorHeartRateDiagnose = findViewById(R.id.tv_doctor_heart_rate_diagnose);
        mBtn2PdfReport = findViewById(R.id.btn_2_pdf_report);
        mLlDoctorDiagnose = findViewById(R.id.ll_doctor_diagnose);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mRlBefore = findViewById(R.id.rl_before);
        mRlAfter = findViewById(R.id.rl_after);
        mRlHeartRateEmpty = findViewById(R.id.rl_heart_rate_empty);
        mTvSecgNowTime = findViewById(R.id.tv_secg_now_time);

        mTvTitle.setText(getTitle());
        // AI result categories are laid out two per row.
        mRvAiResult.setLayoutManager(new GridLayoutManager(this, 2));
        secgaiAdapter = new SECGAIAdapter(R.layout.item_secg_ai, mAIresults);
        mRvAiResult.setAdapter(secgaiAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.paxz_shape_divider));
        mRvAiResult.addItemDecoration(divider);

        // Each click stream takes only the first tap in any one-second window, so a double tap
        // cannot start a request or a seek twice.
        RxView.clicks(mRlBack)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> onBackPressed());
        RxView.clicks(mTvRight)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> shareReport());
        RxView.clicks(mBtn2PdfReport)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> check2Pdf());
        RxView.clicks(mBtnConfirm)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> applyForDiagnose());
        RxView.clicks(mRlBefore)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> seek2Before());
        RxView.clicks(mRlAfter)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> seek2After());


        mEcgChart.setFrameRate(0.0);
        mEcgChart.setTouchable(true);//设置控件可触摸
        mEcgChart.setRenderMode(0);
        //ECG滑动条监听
        mSecgSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Turns the bar position into a 0–1 fraction. For example, 300 of a max of 1000
                // gives 0.3.
                float v = (progress * 1.0f) / seekBar.getMax();
                // Only user drags move the chart. Progress set by the chart's own listener below
                // must not be fed back, or the two would drive each other.
                if (fromUser) {
                    mEcgChart.setProgress(v);
                }
                // The clock label follows both user drags and programmatic changes.
                refreshEcgNowTime(v);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mEcgChart.setOnVisibleCoorPortChangedListener((Coordinateport visiblePort, Coordinateport totalPort) -> {
            // The fraction is the left edge over the scrollable range. For example, a total width
            // of 1000, a visible width of 200 and a left of 400 give 400 / 800 = 0.5, so the bar
            // moves to half its max.
            float beginPercentX = visiblePort.left / (totalPort.width() - visiblePort.width());
            mSecgSeekbar.setProgress((int) (beginPercentX * mSecgSeekbar.getMax()));
        });
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Missing extras fall back to record "0" and the finished-diagnosis layout. With no
            // bundle at all, the screen closes.
            this.record_id = bundle.getString("record_id", "0");
            this.diagnose_state = bundle.getString("diagnose_state", "HAS_DIAGNOSE");
        } else {
            finish();
            return;
        }

        // Any state other than these three leaves the layout's default visibility unchanged.
        switch (diagnose_state){
            case "HAS_DIAGNOSE"://已经完成医生诊断
                mLlDoctorDiagnose.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.GONE);
                break;
            case "WAIT_DIAGNOSE"://已经申请了，等待医生诊断
                mLlDoctorDiagnose.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.GONE);
                mBtn2PdfReport.setVisibility(View.GONE);
                break;
            case "WAIT_PAY"://未申请医生诊断
                mLlDoctorDiagnose.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                break;
        }

        // The record is loaded only once storage read and write access is granted, because the ECG
        // files are read from and unzipped into app storage. A denial closes the screen.
        UtilsWithPermission.getReadAndWritePermission(new UtilsWithPermission.PermissionListener() {
            @Override
            public void onPermissionOk() {
                queryXzRecordDetail();
            }

            @Override
            public void onPermissionDenied() {
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // finish is also called after the default back handling, so the screen closes even if
        // super did not.
        super.onBackPressed();
        finish();
    }

    /**
     * 获取报告详情
     */
    private void queryXzRecordDetail() {
        secgApi
                .queryMobileUserXzRecordDetail(SDKUtils.user_id, record_id)
                .compose(bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .subscribe(new ResultHttpResultObserver<SECGModelUserRecordDetail>() {
                    @Override
                    protected void onSuccess(BaseResultModel<SECGModelUserRecordDetail> response) {
                        // Re-runs triggered by REFRESH pass through here again, so labels are
                        // refilled and the current segment is reloaded with the present indices.
                        userXzRecord = response.getResultObject();

                        mRlHeartRateEmpty.setVisibility(View.GONE);
                        String startTime = ToolsTimeFormat.secToTime(userXzRecord.getMeasureTime());
                        mTvHeartRateDataTime.setText(startTime);
                        mTvReportTime.setText(startTime);
                        // Divides the measure time by 1800 (half an hour per file) and adds one. For
                        // example, 1500 gives 0 + 1 = 1, and 2400 gives 2.
                        totalFileCount = (userXzRecord.getMeasureTime() / 1800) + 1;
                        //默认展示第一个十分钟
                        refreshEcgNowTime(0);
                        // Extra heart-rate fields are filled only when the average is present and
                        // its integer form is above zero. A null maximum or minimum shows "--".
                        if (!TextUtils.isEmpty(userXzRecord.getAvgXlResult())) {
                            String s = DataUtils.getInteger(userXzRecord.getAvgXlResult());
                            mTvHeartRate.setText(s + "bpm");
                            if (Integer.parseInt(s) > 0) {
                                mTvHeartRateDataAverage.setText(s + "bpm");
                                mTvHeartRateDataFastest.setText(userXzRecord.getMaxXlResult() == null ? "--" :
                                        (DataUtils.getInteger(userXzRecord.getMaxXlResult()) + "bpm"));
                                mTvHeartRateDataSlowest.setText(userXzRecord.getMinXlResult() == null ? "--" :
                                        (DataUtils.getInteger(userXzRecord.getMinXlResult()) + "bpm"));
                            }
                        }

                        String measureDoctorState = userXzRecord.getMeasureDoctorState();
                        if ("WAIT_DIAGNOSE".equals(measureDoctorState)) {
                            mTvDoctorSecgDiagnose.setText("心电图诊断结果：等待医生判读存疑心电图");
                        }

                        // The AI request is keyed by the file MD5, so it can only start once the
                        // detail has supplied that value.
                        getSEcgDiagnoseResult(userXzRecord.getMeasureFileMd5());

                        //显示第一个十分钟
                        showEcgData(userXzRecord.getMeasureFileMd5(), currentFileIndex, currentShowIndex);
                    }

                    @Override
                    protected void onFail(String errMessage) {
                        // A failed detail request is retried after 10 seconds through mHandler.
                        mHandler.sendEmptyMessageDelayed(REFRESH, 10000);
                    }
                });
    }

    /**
     * 获取AI诊断结果
     */
    private void getSEcgDiagnoseResult(String measureFileMd5) {
        secgApi.getSECGDiagnoseResult(measureFileMd5)
                .compose(bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .subscribe(new DataHttpResultObserver<SECGModelAIResult>() {
                    @Override
                    protected void onSuccess(BaseDataModel<SECGModelAIResult> response) {
                        SECGModelAIResult aiResult = response.getData();
                        if (aiResult != null){
                            if(!TextUtils.isEmpty(aiResult.getDiagnosis_result())){
                                mTvDoctorSecgDiagnose.setText("心电图诊断结果："+aiResult.getDiagnosis_result());
                            }
                            if(!TextUtils.isEmpty(aiResult.getAf_diagnosis_detail()) || !TextUtils.isEmpty(aiResult.getXl_diagnosis_result())){
                                String heartRateDiagnose = "心率诊断结果："+ (aiResult.getAf_diagnosis_detail() == null ? "" : aiResult.getAf_diagnosis_detail());
                                heartRateDiagnose += aiResult.getXl_diagnosis_result() == null ? "" : aiResult.getXl_diagnosis_result();
                                mTvDoctorHeartRateDiagnose.setText(heartRateDiagnose);
                            }

                            // Only categories with a non-zero series count are added. Each gets
                            // the next position in count, so the positions stay consecutive: for
                            // example, normal and noise only give 0 and 1.
                            int count = 0;
                            if (aiResult.getNormal_series() != 0){
                                SECGAIResultInfo aiResultInfo = new SECGAIResultInfo("正常：",aiResult.getNormal_series(), count);
                                mAIresults.add(aiResultInfo);
                                count++;
                            }
                            if (aiResult.getAf_series() != 0){
                                SECGAIResultInfo aiResultInfo = new SECGAIResultInfo("疑似房颤：",aiResult.getAf_series(), count);
                                mAIresults.add(aiResultInfo);
                                count++;
                            }
                            if(aiResult.getNoisy_series() != 0){
                                SECGAIResultInfo aiResultInfo = new SECGAIResultInfo("噪音：",aiResult.getNoisy_series(), count);
                                mAIresults.add(aiResultInfo);
                                count++;
                            }
                            if(aiResult.getOthers_series() != 0){
                                SECGAIResultInfo aiResultInfo = new SECGAIResultInfo("存疑：",aiResult.getOthers_series(), count);
                                mAIresults.add(aiResultInfo);
                                count++;
                            }
                            pdfUrl = aiResult.getPdfurl();
                            // Any results cancel every pending REFRESH message. No results, or a
                            // null payload or failure below, schedule another full detail query in
                            // 10 seconds.
                            if(mAIresults.size() != 0){
                                mRlAiEmpty.setVisibility(View.GONE);
                                mHandler.removeCallbacksAndMessages(null);
                            }else {
                                mHandler.sendEmptyMessageDelayed(REFRESH, 10000);
                                mRlAiEmpty.setVisibility(View.VISIBLE);
                            }
                            secgaiAdapter.notifyDataSetChanged();
                        }else {
                            mHandler.sendEmptyMessageDelayed(REFRESH, 10000);
                        }
                    }

                    @Override
                    protected void onFail(String errMessage) {
                        mHandler.sendEmptyMessageDelayed(REFRESH, 10000);
                    }
                });
    }

    /**
     * 查看报告PDF
     */
    private void check2Pdf() {
        if (!TextUtils.isEmpty(pdfUrl)) {
            ActivityPDF.newInstance(this, "诊断报告", pdfUrl);
        } else {
            ToastUtils.showToast("暂无报告");
        }
    }

    /**
     * 申请医生诊断
     */
    private void applyForDiagnose() {
        // Asks which care teams the user follows. Only a null or empty list produces a message
        // here.
        secgApi.queryFoucsInfo(SDKUtils.user_id)
                .compose(bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .subscribe(new DataHttpResultObserver<List<SECGFocusTeamInfo>>() {
                    @Override
                    protected void onSuccess(BaseDataModel<List<SECGFocusTeamInfo>> response) {
                        if (null == response.getData() || response.getData().size() == 0) {
                            ToastUtils.showToast("您未关注慢病团队无法申请诊断,请尽快关注慢病团队或到医院进行就诊");
                        }
                    }

                    @Override
                    protected void onFail(String errMessage) {
                        ToastUtils.showToast(errMessage);
                    }
                });
    }

    private void shareReport() {
    }

    /**
     * 寻找之前存档
     */
    private void seek2Before() {
        // A missing record or file MD5 does nothing. Position (0, 0) is the start of the
        // recording.
        if (null == userXzRecord || TextUtils.isEmpty(userXzRecord.getMeasureFileMd5())) {
            return;
        } else if (currentFileIndex == 0 && currentShowIndex == 0) {
            ToastUtils.showToast("没有更早的记录了");
        } else {
            // Going back from segment 0 moves to segment 2 of the previous file. For example, (1,
            // 0) goes to (0, 2), while (1, 1) goes to (1, 0).
            if (currentShowIndex == 0) {
                showEcgData(userXzRecord.getMeasureFileMd5(), currentFileIndex - 1, 2);
            } else {
                showEcgData(userXzRecord.getMeasureFileMd5(), currentFileIndex, currentShowIndex - 1);
            }
        }
    }

    /**
     * 寻找之后存档
     */
    private void seek2After() {
        if (null == userXzRecord || TextUtils.isEmpty(userXzRecord.getMeasureFileMd5())) {
            return;
        } else if (isShowEnd) {
            ToastUtils.showToast("没有更晚的记录了");
        } else {
            // Going forward from segment 2 moves to segment 0 of the next file. For example, (0,
            // 2) goes to (1, 0).
            if (currentShowIndex == 2) {
                showEcgData(userXzRecord.getMeasureFileMd5(), currentFileIndex + 1, 0);
            } else {
                showEcgData(userXzRecord.getMeasureFileMd5(), currentFileIndex, currentShowIndex + 1);
            }
        }
    }

    /**
     * Works out the wall-clock time at a point in the shown segment. It returns early while there
     * is no record or its measure time is zero.
     */
    private void refreshEcgNowTime(float progress) {
        if (null == userXzRecord || userXzRecord.getMeasureTime() == 0) {
            return;
        }
        try {
            String startTime = userXzRecord.getMeasureStartTime();
            Date parse = sdf.parse(startTime);
            // A null parse result makes the base time zero. A ParseException leaves the label
            // unchanged.
            long nowTime = parse != null ? parse.getTime() : 0;
            // Adds 30 minutes per earlier file and 10 minutes per earlier segment. For example, a
            // start of 08:00:00 with file 1, segment 2 and progress 0 shows 08:50:00.
            nowTime += (currentFileIndex * 60 * 30 * 1000L); //半小时
            nowTime += (currentShowIndex * 10 * 60 * 1000L); //十分钟
            // The in-segment offset scales the progress fraction by four milliseconds per point
            // (250 samples per second). For example, 0.5 with 150000 points adds 300000.
            nowTime += Float.valueOf(progress * (floatEcgList.size() * 4)).intValue();

            String showTime = sdf.format(nowTime);
            mTvSecgNowTime.setText(showTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param md5
     * @param fileIndex            第几个半小时 --暂时只考虑半小时
     * @param showIndex    0:0-10, 1:10-20, 2:20-30
     */
    private void showEcgData(final String md5, final int fileIndex, final int showIndex) {
        // Files are named with a 1-based, four-digit index, so fileIndex 0 maps to
        // "…_TOTAL_0001_FILTER.csv".
        String csvFileName = md5 + "_TOTAL_" + String.format("%04d",(fileIndex + 1)) + "_FILTER.csv";
        String csvFilePath = ToolsFileOperation.obtainAppRootPath() + File.separator + csvFileName;
        // A file already in the app root is loaded right away. Otherwise its zip is downloaded
        // from the KS3 bucket to the same folder and unzipped next to itself, which produces the
        // same CSV path.
        if (new File(csvFilePath).exists()) {
            mRlSecgEmpty.setVisibility(View.GONE);
            // file2FloatList has to run before the indices are updated, because it compares the
            // requested segment with the old currentShowIndex to decide whether to re-read the
            // file.
            file2FloatList(showIndex, csvFilePath );
            refreshEcgView();
            currentFileIndex = fileIndex;
            currentShowIndex = showIndex;
            // Example: with totalFileCount 2, loading file 1 with a 90000-point segment sets
            // isShowEnd, so later segments are not requested.
            isShowEnd = currentFileIndex == totalFileCount - 1 && floatEcgList.size() < tenMDotCount;
            refreshEcgNowTime(0);
        } else {
            String zipFileName = csvFileName + ".zip";
            String zipPath = ToolsFileOperation.obtainAppRootPath() + File.separator + zipFileName;
            File file = new File(zipPath);
            KS3Tools.downloadFile(zipFileName, new GetObjectResponseHandler(file, KS3Tools.mBucketname, zipFileName) {
                @Override
                public void onTaskFinish() {

                }

                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskSuccess(int status, Header[] headers, GetObjectResult result) {
                    LogUtil.e("onTaskSuccess");
                    mRlSecgEmpty.setVisibility(View.GONE);
                    File file = result.getObject().getFile();
                    try {
                        LogUtil.e("--------UnZipFolder");
                        ToolsZip.UnZipFolder(file.getAbsolutePath(), file.getParent());
                        LogUtil.e("--------readEcgFile");
                        file2FloatList(showIndex, csvFilePath);
                        LogUtil.e("--------refreshEcgView");
                        refreshEcgView();
                        currentFileIndex = fileIndex;
                        currentShowIndex = showIndex;
                        isShowEnd = (currentFileIndex == totalFileCount - 1 && floatEcgList.size() < tenMDotCount);
                        refreshEcgNowTime(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTaskFailure(int status, Ks3Error error, Header[] headers, Throwable throwable, File file) {
                    // A failed download shows the empty-ECG placeholder, and the indices stay as
                    // they were.
                    mRlSecgEmpty.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTaskProgress(final double progressPercent) {
                }

                @Override
                public void onTaskCancel() {
                }
            });

        }
    }

    private void file2FloatList(int showIndex, String csvFilePath) {
        // The whole CSV is re-read only when moving to a different file or on the first load. That
        // means segment 0 from segment 0, segment 0 from segment 2 (next file), or segment 2 from
        // segment 0 in a later file (previous file). Other moves reuse the cached lines.
        if ((showIndex == 0 && currentShowIndex == 0)
                || (showIndex == 0 && currentShowIndex == 2)
                || (showIndex == 2 && currentShowIndex == 0 && currentFileIndex > 0)) {
                ecgDataStrList.clear();
                ecgDataStrList.addAll(ToolsFileOperation.readEcgFile(csvFilePath));
        }
        floatEcgList.clear();
        int startIndex = showIndex * tenMDotCount;
        int endIndex = (showIndex + 1) * tenMDotCount < ecgDataStrList.size() ? (showIndex + 1) * tenMDotCount : ecgDataStrList.size();
        LogUtil.e("--------str > float");
        for (int j = startIndex; j < endIndex; j++) {
            // Each line must parse as a float. Otherwise Float.valueOf throws, and the caller's
            // catch (download path) or nothing (local path) handles it.
            floatEcgList.add(Float.valueOf(ecgDataStrList.get(j)));//string转float
        }
    }

    /**
     * Rebuilds the chart from floatEcgList. Only Y values are set; the points' X positions are
     * left to the chart library.
     */
    private void refreshEcgView() {
        ECGPointValue[] ecgPointValues = new ECGPointValue[floatEcgList.size()];
        LogUtil.e("--------float > ECGPointValue ");
        for (int i = 0; i < floatEcgList.size(); i++) {
            ECGPointValue ecgPointValue = new ECGPointValue();
            ecgPointValue.setCoorY(floatEcgList.get(i));
            ecgPointValues[i] = ecgPointValue;
        }
        LogUtil.e("--------float > ECGPointValue 结束");
        ECGPointContainer ecgPointContainer = ECGPointContainer.create(ecgPointValues);
        // R-peak markers are off and noise marks are on for this waveform.
        ecgPointContainer.setDrawRpeak(false);
        ecgPointContainer.setDrawNoise(true);
        ECGChartData combineData = ECGChartData.create(ecgPointContainer);
        mEcgChart.setChartData(combineData);
        LogUtil.e("--------applyRenderUpdate");
        // The new data is drawn only after applyRenderUpdate.
        mEcgChart.applyRenderUpdate();
        LogUtil.e("--------closeProgressDialog");
    }

    /**
     * Created without a Looper, so it uses the looper of the thread that builds the activity.
     * Messages come only from the retry paths, and the AI success path clears them all.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    // A retry re-runs the whole detail query, which in turn re-requests the AI
                    // result and reloads the current segment.
                    queryXzRecordDetail();
                    break;
                default:
                    break;
            }
        }
    };
}
