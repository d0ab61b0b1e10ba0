/*
 * Scrolling ECG trace view. dataOperator50 turns each raw byte packet into samples, passes them
 * through ECGBaseLine.operatorNew and the band-pass filter, and scales them. It then writes them
 * into a 1280-sample ring buffer and requests a redraw. onDraw paints a grid, then draws the ring
 * buffer left to right across the full width, leaving a short gap just after the newest sample and
 * marking that sample with a circle. updateHeartRate reads the same buffer oldest-first, finds R
 * peaks and reports a rate through the listener. The buffer and its write cursor index2 are shared
 * by all three methods.
 */
package com.brarivik.s_ecg_module.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.brarivik.base_module.utils.ToolsContext;
import com.brarivik.s_ecg_module.utils.BPreprocessor;
import com.brarivik.s_ecg_module.utils.BluetoothTools;
import com.brarivik.s_ecg_module.utils.ECGBaseLine;
import com.brarivik.base_module.utils.LogUtil;
import com.brarivik.s_ecg_module.utils.QrsDetect;

import java.util.ArrayList;
import java.util.List;

public class SECGXdtDrawView extends View {
    /**
     * Ring buffer capacity; 1280 samples is five seconds on the 256-per-second scale that
     * updateHeartRate uses, and onDraw stretches it over the view width.
     */
    private int maxDataSize = 1280;
    private float xPerWidth;
    /**
     * Write cursor, one past the newest sample. It counts up with each add while the buffer fills
     * and reaches 1280 when full, then wraps to 0 just before the next write, so once full it
     * stays between 1 and 1280.
     */
    private int index2 = 0;
    private int backgroundHeight = 0;
    private float startY = 0;
    private float stopY = 0;
    /**
     * Grid cell size in pixels (5.2 dp); it also sets the trace's vertical gain in dataOperator50.
     */
    private int YScale;

    /**
     * Receives the rate computed by updateHeartRate; while null, the rate is only logged.
     */
    private UpdateAvgXlListener updateAvgXlListener;

    public interface UpdateAvgXlListener {
        void updateAvgXl(int avgXl);
    }

    /**
     * Samples in pixels relative to the vertical center, positive upward.
     */
    private List<Double> xdtList2 = new ArrayList<>();
    private Paint bgLineP = new Paint();
    private Paint bg2LineP = new Paint();
    private Paint xdtLineP = new Paint();
    private Paint xdtLineP2 = new Paint();
    private Paint xdtCricleP = new Paint();

    public SECGXdtDrawView(Context context) {
        this(context, null);
    }

    public SECGXdtDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSubV();
    }

    private void initSubV() {
        YScale = ToolsContext.dip2px(getContext(), 5.2f);
        bgLineP.setStyle(Paint.Style.FILL_AND_STROKE);
        bgLineP.setAntiAlias(true);
        bgLineP.setColor(Color.parseColor("#626F86"));
        bgLineP.setStrokeWidth(1);

        bg2LineP.setStyle(Paint.Style.FILL_AND_STROKE);
        bg2LineP.setAntiAlias(true);
        bg2LineP.setColor(Color.parseColor("#CCCCCC"));
        bg2LineP.setStrokeWidth(1);

        xdtLineP.setColor(Color.parseColor("#FF0000"));
        xdtLineP.setStrokeWidth(4);

        xdtLineP2.setColor(Color.parseColor("#67738A"));
        xdtLineP2.setStrokeWidth(4);

        xdtCricleP.setColor(Color.parseColor("#ff0000"));
        xdtCricleP.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed every frame, so a size change needs no extra handling; in a 1280-px-wide view
        // each sample takes one pixel.
        xPerWidth = getWidth() / (float) maxDataSize;
        backgroundHeight = getHeight();
        //背景的填充
        canvas.drawColor(Color.parseColor("#02173C"));
        //左边框及横向网格线
        canvas.drawLine(0 + 0, 0 + 0, 0 + 0, 0 + backgroundHeight, bgLineP);
        // Horizontal lines every YScale pixels counted up from the bottom; every fifth one is
        // drawn with the lighter paint as well.
        for (int i = 0; i * YScale <= backgroundHeight; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(0, backgroundHeight - i * YScale, 0 + getWidth(), backgroundHeight - i * YScale, bg2LineP);
            }
            canvas.drawLine(0, backgroundHeight - i * YScale, 0 + getWidth(), backgroundHeight - i * YScale, bgLineP);
        }
        //底边框及竖向网格线
        canvas.drawLine(0 + 0, 0 + backgroundHeight, 0 + backgroundHeight, 0 + backgroundHeight, bgLineP);
        // Vertical lines every YScale pixels from the left; every fifth one uses the lighter paint
        // instead of the dark one.
        for (int i = 0; i * YScale <= getWidth(); i++) {
            if (i % 5 == 0) {
                canvas.drawLine(0 + i * YScale, 0 + backgroundHeight, 0 + i * YScale, 0 + 0, bg2LineP);
            } else {
                canvas.drawLine(0 + i * YScale, 0 + backgroundHeight, 0 + i * YScale, 0 + 0, bgLineP);
            }
        }

        if (xdtList2.size() > 0) {
            int size = xdtList2.size();
            for (int i = 1; i < size; i++) {
                // Skips segments index2 through index2 + 10, starting at the newest sample (index2
                // - 1), which leaves a gap ahead of the write cursor. Example: with index2 = 100,
                // no line joins sample 99 to sample 110.
                if (i >= index2 && i <= index2 + 10) {

                } else {
                    int paddingTop = 0;
                    int paddingLeft = 0;
                    // Adding half the height and then subtracting from the height maps a value v
                    // to y = height/2 - v, so positive values rise above the center; the circle
                    // below uses the same mapping.
                    startY = xdtList2.get(i - 1).floatValue() + (backgroundHeight / 2);
                    stopY = xdtList2.get(i).floatValue() + (backgroundHeight / 2);
                    canvas.drawLine(paddingLeft + xPerWidth * (i - 1), paddingTop + backgroundHeight - startY,
                            paddingLeft + xPerWidth * (i), paddingTop + backgroundHeight - stopY, xdtLineP2);
                }
            }
            // Marks the newest sample; index2 is 0 only before the first packet arrives.
            if (index2 > 0) {
                canvas.drawCircle(0 + (index2 - 1) * xPerWidth, (backgroundHeight / 2) - xdtList2.get(index2 - 1).floatValue(), 10, xdtLineP2);
            }
        }

    }

    public void dataOperator50(byte[] mmmData) {
        List<Double> statist = ECGBaseLine.operatorNew(BPreprocessor.obtainMvArrByAdc(mmmData));
        // A null result from the baseline step means this packet adds nothing, so the buffer and
        // the view are left unchanged.
        if (statist == null) return;
        // Vertical gain of 13 grid cells (2.6 five-cell blocks) per filtered unit; with YScale =
        // 10 px, a value of 0.5 becomes 65 px.
        float y_paixiao = YScale * 2.6f * 5;
        // The filter returns its own static 16-entry array, so it is scaled in place here and
        // copied out value by value below, before the next packet reuses it.
        double[] data = BluetoothTools.obtainFilterXdtDataBandPass(statist);
        for (int i = 0; i < data.length; i++) {
            data[i] *= y_paixiao;
        }
        for (double tmp : data) {
            // Append while filling; once full, overwrite the oldest slot, first wrapping index2
            // from 1280 to 0.
            if (xdtList2.size() < maxDataSize) {
                xdtList2.add(tmp);
            } else {
                if (index2 == maxDataSize) {
                    index2 = 0;
                }
                xdtList2.set(index2, tmp);
            }
            index2++;
        }
        invalidate();
    }

    public void setUpdateAvgXlListener(UpdateAvgXlListener updateAvgXlListener) {
        this.updateAvgXlListener = updateAvgXlListener;
    }


    /**
     * Runs only when the buffer is full and at least two R peaks are found in its samples, taken in
     * time order (from index2 on, then up to it). The rate is based on a 256-sample-per-second scale.
     */
    public void updateHeartRate() {
        if (xdtList2.size() == maxDataSize) {

            // Rebuild oldest-first, since the slot at index2 is the oldest. When index2 is 1280
            // the first sublist is empty and the second is the whole buffer, still in order.
            List<Double> ordered = new ArrayList<>(xdtList2.subList(index2, maxDataSize));
            ordered.addAll(xdtList2.subList(0, index2));
            int[] tmpRR = QrsDetect.qrs(ordered);
            if (tmpRR.length > 1) {
                int first = tmpRR[0];
                int last = tmpRR[tmpRR.length - 1];
                int rn = tmpRR.length - 1;
                // Integer beats per minute from the mean peak spacing: peaks at 0 and 800 with
                // three in between give rn = 4 and 256*60*4/800 = 76 (76.8 truncated).
                int xl = 256 * 60 * rn / (last - first);
                LogUtil.e("找到" + tmpRR.length + "个R间期，平均：" + (first - last) / rn + "ms,心率：" + xl);
                if (updateAvgXlListener != null) {
                    updateAvgXlListener.updateAvgXl(xl);
                }
            }
        }
    }
}
