/*
 * Draws an ImageView with rounded corners by rendering the whole view into an offscreen bitmap. It
 * then erases a wedge outside a quarter ellipse at each of the four corners and copies the result
 * to the screen canvas. The corner radii come from two dimension attributes, or are 5 dp when the
 * view is built without attributes. Pressing the view switches it to half alpha through
 * BitmapUtils.
 */
package com.velvitra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.velvitra.res.R;
import com.velvitra.utils.BitmapUtils;

public class RoundAngleImageView extends ImageView {

    /**
     * Horizontal corner radius in pixels; doubled, it is the width of each corner's oval.
     */
    private int cornerWidth = 5;
    private int cornerHeight = 5;

    private Paint cornerPaint;
    private Paint bitmapPaint;

    public RoundAngleImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);

    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * 获取属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            // The default of 5 is used as pixels here.
            cornerWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_horizontalRadius, cornerWidth);
            cornerHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_verticalRadius, cornerHeight);
            a.recycle();
        } else {
            // Without attributes the 5 is read as dp: at density 3 each radius becomes 15 px.
            final float density = context.getResources().getDisplayMetrics().density;
            cornerWidth = (int) (cornerWidth * density);
            cornerHeight = (int) (cornerHeight * density);

        }

        cornerPaint = new Paint();
        //用于4个圆角
        cornerPaint.setColor(0xFFFFFFFF);
        // Only this paint's alpha matters: under DST_OUT, the area where the path is opaque is
        // removed from the bitmap.
        cornerPaint.setAntiAlias(true);
        //DST_OUT模式下把图片的4个角挖空
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        //设置用于绘制bitmap的画笔
        bitmapPaint = new Paint();
        //不使用混合模式
        bitmapPaint.setXfermode(null);
    }



    @Override
    public void draw(Canvas canvas) {
        // In the layout editor nothing at all is drawn, not even the background.
        if (!isInEditMode()) {
            //先利用父类绘制bitmap,bitmap边确定不是圆角的
            final int w = getWidth();
            final int h = getHeight();
            // A view with no area has nothing to draw, and createBitmap refuses a zero size.
            if (w <= 0 || h <= 0) {
                return;
            }
            //先画个bitmap一样大小的透明图
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            // super.draw paints the background, the image and the foreground into the offscreen
            // bitmap, so the corners cut through all of them.
            super.draw(c);
            //分别在4个角上挖去圆角
            drawTopLeftCorner(c);
            drawTopRightCorner(c);
            drawBottomLeftCorner(c);
            drawBottomRightCorner(c);
            //将处理后的bitmap绘制到画布上
            canvas.drawBitmap(bitmap, 0, 0,bitmapPaint);
            bitmap.recycle();
        }
    }

    /**
     * 画左上角
     */
    private void drawTopLeftCorner(Canvas c) {
        // The path runs from (0, cornerHeight) to the corner and on to (cornerWidth, 0), then
        // follows the oval back to its start. It encloses only the area outside the curve; with 15
        // px radii the oval spans 0 to 30 on each axis.
        Path mPath = new Path();
        mPath.moveTo(0, cornerHeight);
        mPath.lineTo(0, 0);
        mPath.lineTo(cornerWidth, 0);
        RectF oval = new RectF(0, 0, cornerWidth * 2, cornerHeight * 2);
        // Angle -90 is the oval's top point, and a sweep of -90 turns counter-clockwise to its
        // left point.
        mPath.arcTo(oval, -90, -90);
        mPath.close();
        c.drawPath(mPath, cornerPaint);
    }

    /**
     * 画左下角
     */
    private void drawBottomLeftCorner(Canvas c) {
        Path mPath = new Path();
        // Mirror of the top-left wedge: the arc starts at the oval's bottom point (90) and sweeps
        // clockwise to its left point (180).
        mPath.moveTo(0, getHeight() - cornerHeight);
        mPath.lineTo(0, getHeight());
        mPath.lineTo(cornerWidth, getHeight());
        RectF oval = new RectF(0, getHeight() - cornerHeight * 2, cornerWidth * 2, getHeight());
        mPath.arcTo(oval, 90, 90);
        mPath.close();
        c.drawPath(mPath, cornerPaint);
    }

    /**
     * 画右下角
     */
    private void drawBottomRightCorner(Canvas c) {
        Path mPath = new Path();
        // The lines end at the oval's right point (0 degrees), and the arc sweeps clockwise to its
        // bottom point (90).
        mPath.moveTo(getWidth() - cornerWidth, getHeight());
        mPath.lineTo(getWidth(), getHeight());
        mPath.lineTo(getWidth(), getHeight() - cornerHeight);
        RectF oval = new RectF(getWidth() - cornerWidth * 2, getHeight() - cornerHeight * 2, getWidth(), getHeight());
        mPath.arcTo(oval, 0, 90);
        mPath.close();
        c.drawPath(mPath, cornerPaint);
    }

    /**
     * 画右上角
     */
    private void drawTopRightCorner(Canvas c) {
        Path mPath = new Path();
        // The lines end at the oval's top point (-90), and the arc sweeps clockwise to its right
        // point (0).
        mPath.moveTo(getWidth(), cornerHeight);
        mPath.lineTo(getWidth(), 0);
        mPath.lineTo(getWidth() - cornerWidth, 0);
        RectF oval = new RectF(getWidth() - cornerWidth * 2, 0, getWidth(), cornerHeight * 2);
        mPath.arcTo(oval, -90, 90);
        mPath.close();
        c.drawPath(mPath, cornerPaint);
    }


    /**
     * 监听点击事件
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        //按下设置半透明，反之不透明
        if (isPressed()) {
            BitmapUtils.setHalfAlpha(this);

        } else {
            BitmapUtils.setFullAlpha(this);

        }
    }


}
