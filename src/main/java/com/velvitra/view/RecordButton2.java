/*
 * Draws a fixed-size round capture button and turns a touch into either a photo or a timed
 * recording. A press starts a 16 ms tick on the main looper. Once the hold passes 200 ms, the tick
 * moves the state from IDLE to RECORDING, fires onRecordStart, and advances a 10 s progress arc
 * along with a one-second grow animation of the discs. Release, or the arc reaching full, goes
 * through stopRecording, which reports a photo or the recorded length and restores the ring
 * geometry. onDraw only reads the fields that the tick and stopRecording write.
 */
package com.velvitra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.velvitra.utils.DensityUtil;

public class RecordButton2 extends View {
    /*参数定义*/
    private int size;//指定view宽高
    private Context context;
    private float centerX, centerY;//中心x,y
    private int strokeWidth;//进度条宽度
    private int backgroundColor;//背景颜色
    private float outerRadius;//外圆环半径
    private int strokeWidthGrow;//进度条宽度增量
    private float arcRadius;//进度圆环半径
    private float baseInnerRadius;//初始内圆环半径
    private float maxInnerRadius;//最大内圆环半径
    private float ringRadius;//外圈描边半径
    private float idleRadius;//中心点空闲半径
    private float pulseRadius;//中心点占线状态半径
    /**
     * Stays 0 until the grow animation, so the backdrop circle is invisible while idle.
     */
    private int fillRadius=0;//填充圆半径
    private float innerRadius;//内圆环半径
    private RectF arcBounds;//圆弧边界
    /**
     * Holds one of the States constants and starts at IDLE, because an int field defaults to 0.
     */
    private int recordState;
    /**
     * Set only when a listener is attached; onRecordFinished is its only reader.
     */
    private long recordStartTime;//录制开始时间
    /**
     * Set on each press; the tick measures the hold from this value, not from recordStartTime.
     */
    private long pressTime;//按下时间

    private Paint progressPaint;//进度画笔
    private LinearGradient gradient;//渐变
    private Paint gradientPaint;
    private Paint whitePaint;
    private Paint recordingPaint;
    private Paint ringPaint;
    private Paint backgroundPaint;//背景画笔
    private float startAngle=270;
    private float sweepAngle=0;//进度扫过的角度

    private boolean recordable;//可录制
    private boolean touchable;//可用功能标志位

    private RecordProgressBar.RecordListener listener;//录制监听

    private TickHandler ticker;


    private TickHandler.TickListener tickListener=new TickHandler.TickListener() {
        @Override
        public void onTick() {
            // t is the recording fraction: 0 at 200 ms of holding and 1 at 10.2 s. For example, a
            // 700 ms hold gives t = 0.05 and an arc of 360*0.05 = 18 degrees.
            long delay=System.currentTimeMillis()-pressTime;
            float t=(delay-200)/10000f;
            if(delay>=200){
                // The first tick past the 200 ms mark switches IDLE to RECORDING. Later ticks see
                // RECORDING and skip the block, so onRecordStart fires once per press.
                synchronized (RecordButton2.this){
                    if(recordState==States.IDLE){
                        recordState=States.RECORDING;
                        if(listener!=null){
                            recordStartTime=System.currentTimeMillis();
                            listener.onRecordStart();
                        }
                    }
                }
                // With recordable false, the state still becomes RECORDING, but the arc never
                // advances and the 10 s limit never triggers; only a release ends it.
                if(recordable){
                    sweepAngle=360*t;
                    //从0-0.1fs为加载动画
                    if(t<=1){
                        // In the first tenth (t up to 0.1, the first second of recording) the
                        // discs and stroke grow; after that they keep the last values computed
                        // here.
                        if(t<=0.1f){
                            float percent=t/0.1f;

                            float radiusGrow=1*percent;
                            // At percent 0.5 the stroke is strokeWidth plus half of
                            // strokeWidthGrow and the arc bounds widen by 0.5 px per side.
                            // ringRadius then sits at the inner edge of that thicker stroke.
                            float currentStrokeWidth=strokeWidth+strokeWidthGrow*percent;
                            progressPaint.setStrokeWidth(currentStrokeWidth);
                            ringRadius=arcRadius+radiusGrow-(currentStrokeWidth)/2;
                            arcBounds = new RectF(centerX - arcRadius - radiusGrow, centerY - arcRadius - radiusGrow, centerX + arcRadius + radiusGrow, centerY + arcRadius + radiusGrow);
                            //根据进度条的粗细来进行再次调整大小
                            //中心圆半径加大后依次画
                            fillRadius=(int)(arcRadius+radiusGrow);
                            float innerPercent=1-percent;
                            // The gradient disc shrinks with percent but is floored at 0.4827 of
                            // its maximum, which it reaches at a percent of about 0.517.
                            innerPercent=innerPercent<0.4827f?0.4827f:innerPercent;
                            innerRadius=maxInnerRadius*innerPercent;
                            // The pulse disc grows four times faster, so it reaches outerRadius at
                            // percent 0.25 (a 450 ms hold) and stays there.
                            float pulsePercent=percent*4;
                            pulsePercent=pulsePercent>=1?1:pulsePercent;
                            pulseRadius=outerRadius*pulsePercent;

                        }


                        // Redrawn on every tick until t passes 1.
                        invalidate();
                    }else {
                        // Past t = 1 (a 10.2 s hold) the recording ends by itself. The state
                        // becomes FINIFSHED, so the later ACTION_UP only returns it to IDLE and
                        // fires no second callback.
                        stopRecording();
                    }

                }
            }
        }
    };
    /**
     * 录制状态
     */
    private static class States {
        public final static int IDLE=0;//空闲
        public final static int RECORDING=1;//录制
        /**
         * Set by each stop that ended a recording. The next stop turns it back to IDLE without a
         * callback, and the next press also resets it to IDLE.
         */
        public final static int FINIFSHED=2;//完成
    }

    public RecordButton2(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public RecordButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public RecordButton2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }
    void init(){

        recordable=true;
        touchable=true;
        // All geometry comes from dp: the view is 100 dp square with its centre at 50 dp.
        size=DensityUtil.dpToPxInt(100);
        strokeWidth=DensityUtil.dpToPxInt(4.0f);
        strokeWidthGrow=DensityUtil.dpToPxInt(4.3f);
        baseInnerRadius=DensityUtil.dpToPxInt(29.16f);
        outerRadius=DensityUtil.dpToPxInt(44.0f);
        backgroundColor=0x26ffffff;
        //圆环画笔
        progressPaint = new Paint();
        progressPaint.setColor(0xffff5f7d);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        //渐变
        gradientPaint=new Paint();
        gradient = new LinearGradient(1.5f*baseInnerRadius, 0,baseInnerRadius/2,2*baseInnerRadius,0xffff728e,0xffd5ab99, Shader.TileMode.CLAMP);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setShader(gradient);
        //白色画笔
        whitePaint=new Paint();
        whitePaint.setColor(0xffffffff);
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        recordingPaint=new Paint();
        recordingPaint.setColor(0xffeeeeee);
        recordingPaint.setAntiAlias(true);
        recordingPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        ringPaint=new Paint();
        ringPaint.setColor(0xffeeeeee);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DensityUtil.dpToPx(7));
        backgroundPaint=new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        centerX=size/2;
        centerY=size/2;
        // The arc sits one stroke width inside the outer radius, so 44 dp minus 4 dp gives 40 dp.
        arcRadius=outerRadius-strokeWidth;
        maxInnerRadius=DensityUtil.dpToPx(29.16f);
        innerRadius=baseInnerRadius;
        idleRadius=DensityUtil.dpToPx(5);
        ringRadius=DensityUtil.dpToPx(34.5f);
        arcBounds = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        //计时器
        ticker=new TickHandler(Looper.getMainLooper(),tickListener);
        pulseRadius=0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //背景圆
        canvas.drawCircle(centerX, centerY, fillRadius, backgroundPaint);
        //底层应该为录制中填充圆
        if(recordState==States.RECORDING){
            canvas.drawCircle(centerX,centerY,pulseRadius,recordingPaint);

        }
        //圆环
        canvas.drawCircle(centerX,centerY,innerRadius,gradientPaint);

        // The white centre dot shows in IDLE and FINIFSHED and is hidden only while recording.
        if(recordState!=States.RECORDING){
            //中心点
            canvas.drawCircle(centerX,centerY,idleRadius,whitePaint);

        }
        // The arc starts at 270 degrees, the top, and runs clockwise by sweepAngle. The outer ring
        // is drawn last, over the arc.
        canvas.drawArc(arcBounds,startAngle,sweepAngle,false,progressPaint);
        canvas.drawCircle(centerX,centerY,ringRadius,ringPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view is always size by size pixels, whatever the
        // layout asks.
        setMeasuredDimension(size,size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while touchable keeps the gesture, so the ACTION_UP that ends it arrives
        // here; only DOWN and UP are acted on.
        boolean result=true;
        if(!touchable){
            result=false;
        }else {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    startRecording();
                    break;
                case MotionEvent.ACTION_UP:
                    stopRecording();
                    break;
            }
        }
        return result;
    }

    /**
     * A release before 200 ms of holding finds IDLE and counts as a photo. The reported duration
     * runs from the first recording tick, so it leaves out the 200 ms hold.
     */
    public void stopRecording() {
        synchronized (this){
            if (recordState==States.RECORDING){
                if(listener!=null){
                    listener.onRecordFinished((int) (System.currentTimeMillis()-recordStartTime));
                }
                recordState=States.FINIFSHED;
            }else if(recordState==States.FINIFSHED){
                recordState=States.IDLE;
            }else {
                if (listener!=null){
                    listener.onPhotoTaken();
                }
            }
        }
        // Called from inside onTick, this still ends the chain, because TickHandler checks its
        // repeating flag after the callback returns.
        ticker.cancel();
        sweepAngle=0;
        // Every value the tick animates goes back to its init value, so the next press starts from
        // the idle look.
        innerRadius=baseInnerRadius;
        arcBounds = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        fillRadius=0;
        progressPaint.setStrokeWidth(strokeWidth);
        ringRadius=DensityUtil.dpToPx(34.5f);
        pulseRadius=0;
        invalidate();
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void startRecording() {
        synchronized (this){
            // Each press begins from IDLE, clearing a leftover FINIFSHED or RECORDING.
            if(recordState!=States.IDLE){
                recordState=States.IDLE;
            }
        }
        pressTime=System.currentTimeMillis();
        // The first tick runs at once, then roughly every 16 ms, about one per frame at 60 Hz.
        ticker.startTicking(0,16);
    }

    /**
     * The listener type is shared with RecordProgressBar. With none set, the state still changes,
     * but the start time and callbacks are skipped.
     */
    public void setListener(RecordProgressBar.RecordListener listener) {
        this.listener = listener;
    }
}
