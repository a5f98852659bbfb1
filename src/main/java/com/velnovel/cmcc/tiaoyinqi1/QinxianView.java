/*
 * Custom ImageView that draws a fan of strings as straight lines, each running from a small circle
 * on the left to the view's right edge, and lets the user pick one by tapping. The geometry comes
 * from dp tables set in the constructor or the four setters. onMeasure turns these into pixel
 * coordinates, and onDraw paints them with the selected line in a highlight colour. onTouchEvent
 * finds the band between neighbouring lines that holds a tap, updates selectedIndex, calls the
 * registered onXianClickListener and redraws. The setters take effect only at the next measure,
 * and a listener must be set before the first tap.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

public class QinxianView extends ImageView{
    private boolean showDots, showPicture, showDecor;   // 显示选项
    private int strokeColor; // 划线颜色
    private int dotRadius;  // 绘制圆点的半径
    private int pointCount; // 点的个数
    private int[] lineStartX, lineStartY;       // 线的起点
    private int[] lineEndX, lineEndY;           // 线的终点
    /**
     * dp tables in which index 0 is the lowest line; onMeasure subtracts 299 from the y values and
     * halves each converted value. All four tables must share one length, since pointCount comes
     * from leftTopMargins.
     */
    private int[] leftMargins, leftTopMargins, rightTopMargins, qinzhenLeftMargins; // 线左右端点横纵坐标、端点x坐标与琴枕中心距离
    private int[] centerX, centerY, pictureX, pictureY;
    private Drawable pictureDrawable, decorDrawable; // 绘制的图片
    private Paint linePaint, dotPaint;          // 绘制笔，分别绘制划线和小圆点
    private int selectedIndex;  // 选择的演奏位置
    private onXianClickListener clickListener;

    public QinxianView(Context context) {
        this(context, null);
    }

    public QinxianView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造QinxianView实例
     * @param context 上下文
     * @param attrs 属性序列
     * @param defStyleAttr 默认的风格属性
     */
    public QinxianView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final int defaultLineColor = 0x977C69; // 默认每个琴弦的划线颜色
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.QinxianView, defStyleAttr, 0);
        // getIndex returns positions in the R.styleable.QinxianView array. Attributes absent from
        // the XML are never visited, so their fields stay false or 0 rather than taking the
        // defaults passed here.
        for (int i = 0; i < array.getIndexCount(); i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case R.styleable.QinxianView_showDots:
                    showDots = array.getBoolean(attr, true);
                    break;
                case R.styleable.QinxianView_showPicture:
                    showPicture = array.getBoolean(attr, false);
                    break;
                case R.styleable.QinxianView_showDecor:
                    showDecor = array.getBoolean(attr, false);
                    break;
                case R.styleable.QinxianView_lineColor:
                    strokeColor = array.getColor(attr, defaultLineColor);
                    break;
                default:
                    break;
            }
        }
        array.recycle();
        // Without dots the radius is 0, so lines start at the dot centre and the circles draw with
        // no size.
        dotRadius = showDots ? dpToPx(9) : 0;
        pictureDrawable = ContextCompat.getDrawable(context, R.drawable.pic_qinzhen);
        decorDrawable = ContextCompat.getDrawable(context, R.drawable.pic_lyre15_2);
        selectedIndex = 0;
        // 绘制划线
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(dpToPx(3));
        linePaint.setColor(strokeColor);
        // 绘制小圆点
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(dpToPx(2));
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor(Color.WHITE);
        // 设定划线左、右端点的横纵坐标
        leftMargins = new int[]{410, 309, 225, 160, 112, 77, 49, 29, 18, 17, 27, 46, 78, 126, 187};
        leftTopMargins = new int[]{1663, 1567, 1472, 1377, 1283, 1188, 1092, 998, 902, 806, 713, 617, 522, 427, 333};
        rightTopMargins = new int[]{1627, 1520, 1413, 1325, 1231, 1147, 1070, 1004, 928, 853, 787, 717, 628, 549, 455};
        qinzhenLeftMargins = new int[leftTopMargins.length]; // 单独获取琴枕图片的左边距
    }

    /**
     * 测量控件尺寸
     * @param widthMeasureSpec 测量的跨度
     * @param heightMeasureSpec 测量的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width comes from the spec; the height is derived from the geometry, so any
        // height asked for in layout is ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        pointCount = leftTopMargins.length;
        centerX = new int[pointCount]; centerY = new int[pointCount];
        lineStartX = new int[pointCount]; lineStartY = new int[pointCount];
        lineEndX = new int[pointCount]; lineEndY = new int[pointCount];
        pictureX = new int[pointCount]; pictureY = new int[pointCount];
        for (int i = 0; i < pointCount ; i++) {
            centerX[i] = dpToPx(leftMargins[i])/2 + dotRadius;
            lineStartX[i] = centerX[i] + dotRadius;
            lineEndX[i] = width; // 线条的右端点横坐标设为控件的总宽度
            pictureX[i] = dpToPx(qinzhenLeftMargins[i])/2;
            centerY[i] = dpToPx(leftTopMargins[i] - 299)/2 + dotRadius;
            lineStartY[i] = centerY[i];
            lineEndY[i] = dpToPx(rightTopMargins[i] - 299)/2;
            pictureY[i] = lineEndY[i];
        }
        int h = (lineStartY[0] > lineEndY[0])? lineStartY[0] : lineEndY[0];
        h += dpToPx(30);
        setMeasuredDimension(width, h); // 设置控件的测量值
    }

    /**
     * 使用Canvas类绘制划线和小圆点
     * @param canvas 用于绘制的画图的类
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制挂饰
        if (showDecor){
            // The decor image is right-aligned to the view's right edge (lineEndX[0] equals the
            // width), with its top 123dp down.
            decorDrawable.setBounds(lineEndX[0] - decorDrawable.getIntrinsicWidth(), dpToPx(123),
                    lineEndX[0], dpToPx(123) + decorDrawable.getIntrinsicHeight());
            decorDrawable.draw(canvas);
        }
        // 绘制划线和小圆点
        for (int i = 0; i < pointCount; i++) {
            // 绘制划线
            if (i == selectedIndex) {
                // The highlight colour is set just for the selected line and then reset to
                // strokeColor, so later lines keep the normal colour.
                linePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorXianSelected));
                canvas.drawLine(lineStartX[i], lineStartY[i], lineEndX[i], lineEndY[i], linePaint);
                linePaint.setColor(strokeColor);
            } else {
                canvas.drawLine(lineStartX[i], lineStartY[i], lineEndX[i], lineEndY[i], linePaint);
            }
            // 绘制琴枕
            if (showPicture) {
                // Each peg picture is vertically centred on its line's right-end y.
                pictureDrawable.setBounds(pictureX[i], pictureY[i] - pictureDrawable.getIntrinsicHeight()/2,
                        pictureX[i] + pictureDrawable.getIntrinsicWidth(), pictureY[i] + pictureDrawable.getIntrinsicHeight()/2);
                pictureDrawable.draw(canvas);
            }
            // 绘制小圆点
            canvas.drawCircle(centerX[i], centerY[i], dotRadius, dotPaint);
        }
    }

    /**
     * 控件触摸事件
     * @param event 获取到的事件信息
     * @return 触摸处理有效返回true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触摸抬起操作
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only ACTION_UP selects; returning true for every event keeps the view receiving the
            // gesture through to the up event.
            float touchX, touchY;
            touchX = event.getX(); touchY = event.getY();
            // 手指触摸点在最内侧划线的内侧
            if (touchY < (interpolatedY(touchX, pointCount - 1) + interpolatedY(touchX, pointCount - 2))/2) {
                // 内侧按钮被点击
                selectedIndex = pointCount - 1;
            } // 手指触摸点在最外侧划线的外侧
            else if (touchY > (interpolatedY(touchX, 0) + interpolatedY(touchX, 1))/2) {
                // 外侧按钮被点击
                selectedIndex = 0;
            } // 手指触摸点在中间
            else {
                // Line i wins when the tap falls between its midpoint with line i + 1 above and
                // its midpoint with line i − 1 below; if no band matches, the previous selection
                // stays.
                for (int i = 1; i < pointCount - 1; i++) {
                    float currY, leftY, rightY;
                    currY = interpolatedY(touchX, i);
                    leftY = interpolatedY(touchX, i + 1);
                    rightY = interpolatedY(touchX, i - 1);
                    if (touchY > (leftY + currY)/2 && touchY < (currY + rightY)/2) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            // clickListener has to be set already, otherwise this call throws a
            // NullPointerException.
            clickListener.onXianSelected(selectedIndex);
            invalidate();   // 重新绘制所有图案
        }
        return true;
    }

    public void setLeftMargin(int[] leftMargins) {
        // Read in onMeasure, so a change applies after the next layout pass; the same applies to
        // the other three setters.
        this.leftMargins = leftMargins;
    }

    public void setLeftTopMargin(int[] leftTopMargins) {
        this.leftTopMargins = leftTopMargins;
    }

    public void setRightTopMargin(int[] rightTopMargins) {
        this.rightTopMargins = rightTopMargins;
    }

    public void setQinzhenLeftMargin(int[] qinzhenLeftMargins) {
        this.qinzhenLeftMargins = qinzhenLeftMargins;
    }

    /**
     * dp转化为像素
     * @param dp 需要转化的dp单位的数据
     * @return 对应的像素值
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * 通过线性插值计算指定划线在touchX处的纵坐标
     * @param touchX 手指触摸点横坐标
     * @param index 指定的Y点在数组中的下标
     * @return index指定位置的Y点的值
     */
    private float interpolatedY(float touchX, int index) {
        return (touchX - lineStartX[index]) * (lineEndY[index] - lineStartY[index])
                / (lineEndX[index] - lineStartX[index]) + lineStartY[index];
    }

    // 提供给UI界面的设置点击事件的接口，回调函数
    public void setOnXianClickListener(onXianClickListener listener) {
        this.clickListener = listener;
    }

    // 供用户选择的回调函数
    public interface onXianClickListener {
        void onXianSelected(int which);
    }
}
