/*
 * Shows its drawable as a circle inside a coloured ring on a filled disc. Each onDraw turns the
 * drawable into a 200 by 200 bitmap. makeRoundBitmap masks a slightly smaller copy to a circle,
 * draws the border ring and fill disc on a fresh 200 by 200 bitmap, and centres the circle on
 * them. The result is then stretched to the view. The selected flag switches the ring colour, and
 * without a drawable the plain ImageView drawing is used.
 */
package com.velvitra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.velvitra.res.R;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.DensityUtil;

public class RoundImageView extends ImageView {
    private Paint bitmapPaint;
    private Paint borderPaint;
    /**
     * Read by makeRoundBitmap to pick the ring colour.
     */
    private boolean selected = false;
    private int borderWidth;// 绘制圆的画笔宽度
    private int borderColor = 0xFFFFFFFF;
    /**
     * Fill colour of the disc behind the image, not the view background.
     */
    private int backgroundColor = 0x99000000;

    /**
     * 创建对象传入上下文
     */
    public RoundImageView(Context context) {
        this(context, null);
    }

    /**
     * 构造方法，传入上下文、属性集，初始化画笔对象
     */
    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法，传入上下文、属性集、以及默认样式，初始化画笔对象
     */
    public RoundImageView(Context context, AttributeSet attrs,
                          int defStyle) {

        super(context, attrs, defStyle);
        // Made clickable so the view takes clicks and pressed state without extra setup.
        setClickable(true);
        //获取声明自定义属性的数组
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundImageView);
        //获取边框颜色和背景色
        borderColor = a.getColor(R.styleable.RoundImageView_borderColor, borderColor);
        backgroundColor = a.getColor(R.styleable.RoundImageView_fillColor, backgroundColor);
        a.recycle();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.FILL);
        // 2 dp in pixels. It sets both the ring's stroke and how far the image circle is inset.
        borderWidth = (int) DensityUtil.dpToPx(2);
        //设置画笔粗细
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * 设置背景色
     */
    @Override
    public void setBackgroundColor(int backgroundColor){
        // Stores only the disc fill. It neither calls the ImageView version nor invalidates, so
        // the change appears on the next redraw and the view background stays as it was.
        this.backgroundColor=backgroundColor;
    }

    /**
     * 设置选择属性,改变色调
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.selected = selected;
        //重新绘制UI
        invalidate();
    }

    /**
     * 在本方法中进行图片的处理操作
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //对象获取ImageView的图片
        Drawable mDrawable = getDrawable();
        if (mDrawable != null) {
            Bitmap mBitmap;
            // Every source becomes a 200x200 bitmap each draw, which fixes the circle geometry;
            // the result is then stretched to the view bounds.
            if (mDrawable instanceof BitmapDrawable) {
                mBitmap=BitmapUtils.scale(((BitmapDrawable)mDrawable).getBitmap(),200,200);
            } else {
                // Any other drawable (vector, colour, shape) is drawn from its bounds straight
                // into the 200x200 bitmap.
                Rect bounds = mDrawable.getBounds();
                mBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(mBitmap);
                // Scaling, then translating, maps the drawable's bounds rectangle onto 0 to 200 on
                // both axes.
                bitmapCanvas.scale(200f / bounds.width(), 200f / bounds.height());
                bitmapCanvas.translate(-bounds.left, -bounds.top);
                mDrawable.draw(bitmapCanvas);
            }


            //首先绘制圆形图片
            mBitmap = makeRoundBitmap(mBitmap);
            Rect mSrcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            // The square result is stretched over the whole view, so a non-square view shows an
            // ellipse.
            Rect mDestRect = new Rect(0, 0, getWidth(), getHeight());
            // Replacing the paint drops the SRC_IN mode that makeRoundBitmap left on it. This draw
            // and the next mask circle then use normal compositing.
            bitmapPaint.reset();
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            //绘制圆角图片
            canvas.drawBitmap(mBitmap, mSrcRect, mDestRect, bitmapPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    private Bitmap makeRoundBitmap(Bitmap bitmap) {
        // With borderWidth 4 px (2 dp at density 2), a 200 px source gives a 188 px inner bitmap,
        // three border widths smaller.
        Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth()-borderWidth*3,
                bitmap.getHeight()-borderWidth*3,
                Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);

        Rect mSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect mDestRect = new Rect(0, 0, mBitmap.getWidth(),mBitmap.getHeight());
        //设置画布背景为透明
        mCanvas.drawARGB(0, 0, 0, 0);
        //设置圆角图片的宽度
        int width = mBitmap.getWidth();
        //开始绘制前景图片的圆角背景
        mCanvas.drawCircle(width/2, width/2, width/2, bitmapPaint);
        //通过SRC_IN模式将原图裁剪到圆形背景内
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mCanvas.drawBitmap(bitmap, mSrcRect, mDestRect, bitmapPaint);


        //以下绘制边框
        //绘制背景边框圆
        Bitmap mBitmap1 = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas mcanvas1 = new Canvas(mBitmap1);
        if (selected){
            borderPaint.setColor(0xF050E3C2);
        }else {
            borderPaint.setColor(borderColor);
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        // The ring has radius 100 - 4 = 96 and a 4 px stroke, so it covers 94 to 98 from the
        // centre.
        mcanvas1.drawCircle(mBitmap1.getWidth()/2, mBitmap1.getWidth()/2
                ,mBitmap1.getWidth()/2 - borderWidth, borderPaint);

        //绘制填充色
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(backgroundColor);//填充色
        // The fill disc has radius 100 - 6 = 94, the same as the image circle once that is
        // centred.
        mcanvas1.drawCircle(mBitmap1.getWidth()/2, mBitmap1.getWidth()/2
                ,mBitmap1.getWidth()/2-1.5f*borderWidth, borderPaint);
        // White with full alpha, so the next drawBitmap is not faded by the fill colour's alpha.
        borderPaint.setColor(0xFFFFFFFF);
        //底层背景边框
        Rect mSrcRect1 = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // Centres the inner bitmap: the offset is (200 - 188) / 2 = 6, so it spans 6 to 194.
        Rect mDestRect1 = new Rect((mBitmap1.getWidth()-mBitmap.getWidth())/2,
                (mBitmap1.getHeight()-mBitmap.getHeight())/2,
                ((mBitmap1.getWidth()-mBitmap.getWidth())/2)+mBitmap.getWidth(),
                ((mBitmap1.getHeight()-mBitmap.getHeight())/2)+mBitmap.getHeight());
        mcanvas1.drawBitmap(mBitmap, mSrcRect1, mDestRect1, borderPaint);
        // The intermediate circle is no longer needed once copied; the caller gets the new 200 px
        // bitmap.
        mBitmap.recycle();
        //将处理好的圆角图像返回
        return mBitmap1;
    }
}
