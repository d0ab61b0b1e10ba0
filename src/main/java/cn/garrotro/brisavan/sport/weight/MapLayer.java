/*
 * Draws a route through a list of screen points as a green stroked line that appears a little more
 * on each frame. setLineList builds a Path and a PathMeasure from the points and starts an
 * animator. Each animation frame stores a fraction from 0 to 1 and requests a redraw. onDraw turns
 * that fraction into a dash phase, so only that share of the path length is drawn.
 */
package cn.garrotro.brisavan.sport.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

/*
* 说明：自定义地图路线路径
*/
public class MapLayer extends View{


    private List<Point> lineList;
    private Paint linePaint;

    private PathMeasure mPathMeasure;
    private Path path;
    /** 路径长度 */
    private float mPathLength;
    /** 当前百分比 */
    private float mPercentage;




    public MapLayer(Context context) {
        super(context);
        init();
    }

    public MapLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }



    /**
     * Needs a non-null list; an empty list builds an empty path of length zero, so nothing
     * appears. Each call restarts a 2000 ms reveal.
     */
    public void setLineList(List<Point> lineList) {
        this.lineList = lineList;
        createPath();
        startAnimation(2000);
    }

    private void init() {
        //初始化画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        //设置类型
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(10);
        linePaint.setColor(Color.GREEN);
        linePaint.setTextAlign(Paint.Align.CENTER);
        // Style is set twice; STROKE, set last, is the one in effect, so the path is drawn as a
        // 10-pixel line with round ends.
        linePaint.setStyle(Paint.Style.STROKE);

    }



    /**
     * 根据点列表创建路径
     */
    private void createPath() {
        path = new Path();

        //创建路线
        path.reset();
        for(int i=0;i<lineList.size();i++){
            Point point = lineList.get(i);
            // The first point starts the contour, and the lineTo that follows on the same point
            // adds a zero-length segment, so the route begins exactly at that point.
            if(i==0){
                path.moveTo(point.x, point.y);
            }
            path.lineTo(point.x, point.y);
        }
        //创建path测量类，并将Path对象与之关联
        mPathMeasure = new PathMeasure();
        // With forceClosed false, the measured length is that of the open route, with no closing
        // segment back to the start.
        mPathMeasure.setPath(path, false);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Nothing is drawn until setLineList has built the path and its measure.
        if (mPathMeasure!=null){
            // Worked example: with length 300 and percentage 0.5 the phase is 150, so the pattern
            // starts midway through its 300-long dash, giving 150 px drawn before a 300 gap, which
            // is half the route. At 0 the phase of 300 starts on the gap and nothing shows; at 1
            // the whole route shows.
            mPathLength = mPathMeasure.getLength();
            // 实线与空白段都等于路径长度，偏移量随百分比减小，使路径逐步显现
            DashPathEffect effect = new DashPathEffect(
                    new float[]{mPathLength, mPathLength}, mPathLength - (mPathLength) * mPercentage);

            linePaint.setPathEffect(effect);
            canvas.drawPath(path, linePaint);//绘制路径
        }
    }

    /**
     * 开始动画
     * @param duration 动画时间
     */
    public void startAnimation(long duration){
        ValueAnimator animator = ValueAnimator.ofFloat(0,1);
        // The reveal starts slowly and speeds up toward the end.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(duration);

        //批量动画监听，会走以下4个回调
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        //动画更新监听
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stores a fraction from 0 to 1 for onDraw to read; postInvalidate schedules that
                // redraw.
                MapLayer.this.mPercentage = (float) animation.getAnimatedValue();
                MapLayer.this.postInvalidate();
            }
        });


        animator.start();
    }
}
