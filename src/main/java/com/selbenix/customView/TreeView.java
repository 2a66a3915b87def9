/*
 * Draws a vertical timeline. Each list entry gets a small circle down the horizontal centre, the
 * circles are joined by line segments, and the entry's date and formatted value are written beside
 * its circle on alternating sides. init reads the text size from the styled attributes and builds
 * three paints: a black stroke, black left-aligned date text and red right-aligned value text.
 * setBranchData swaps in a new list and invalidates, so the next onDraw lays the rows out again
 * from the measured size.
 */
package com.selbenix.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.selbenix.moudle.wm7.entity.ReportEntity;
import com.selbenix.w18.R;

import java.util.ArrayList;

public class TreeView extends View{
    private Context context;
    private Paint linePaint,textPaint,rightTextPaint;
    private ArrayList<ReportEntity> branchData=new ArrayList<>();
    private int viewWidth;
    private int viewHeight;

    /*******************以下为构造函数*******************/
    public TreeView(Context context) {
        super(context);
        init(context,null);
    }
    public TreeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    public TreeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }
    /*******************以上为构造函数*******************/
    private void init(Context context, AttributeSet attrs) {
        this.context=context;
        //从属性值集合中获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.huyu_tree);
        // Text size in pixels comes from the first huyu_tree attribute, or 16sp when it is absent.
        int textSize = (int) typedArray.getDimension(0, spToPx(context, 16));
        typedArray.recycle();

        linePaint =new Paint();
        linePaint.setStrokeWidth(5);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);

        rightTextPaint = new Paint();
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setColor(Color.RED);
        rightTextPaint.setTextSize(textSize);
        rightTextPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * The list is stored by reference, so a null list makes the next onDraw fail on size().
     */
    public void setBranchData(ArrayList<ReportEntity> list) {
        this.branchData = list;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();
        // Circle i sits at itemHeight*i/2, so rows are half an itemHeight apart, and the divisor
        // n/2+0.5 leaves half a row free below the last circle. A 600px view with 5 entries gives
        // 200, with circles at 100, 200 … 500. An empty list gives 1200 and the loop draws
        // nothing.
        float itemHeight = viewHeight / (branchData.size() / 2f + 0.5f);
        // The 50dp cap stops a short list from spreading over a tall view; the rows then start at
        // the top and leave the rest empty.
        itemHeight = Math.min(itemHeight, dpToPx(context,50));
        float textMargin=20;
        for (int i = 1; i <= branchData.size(); i++) {

            canvas.drawCircle(viewWidth / 2f, (itemHeight * i) / 2, 10, linePaint);
            if (i > 1) {
                // Joins the previous circle to this one, starting and ending 10px from the centres
                // so the segment stops at the circles' 10px radius.
                canvas.drawLine(viewWidth / 2, (itemHeight * (i - 1)) / 2 + 10, viewWidth / 2, (itemHeight * i) / 2 - 10, linePaint);
            }
            ReportEntity entity = branchData.get(i - 1);
            if(entity.getType()==5){
              //类型为5时，缩小文字间距
                textMargin=10;
            }else{
                textMargin=20;
            }
            // Even rows put the date just right of centre and the value right-aligned at the right
            // edge. Odd rows, including the first, put the date at the left margin and end the
            // value just left of centre. The y value is the circle centre minus
            // (ascent+descent)/2, which centres the text on its circle because ascent is negative.
            if (i % 2 == 0) {
                canvas.drawText(entity.getDate(), viewWidth / 2 +dpToPx(context,textMargin), ((itemHeight * i) - textPaint.descent() - textPaint.ascent()) / 2, textPaint);
                canvas.drawText(entity.getFormatValue(), viewWidth - dpToPx(context,textMargin), ((itemHeight * i) - textPaint.descent() - textPaint.ascent()) / 2, rightTextPaint);
            } else {
                canvas.drawText(entity.getDate(), dpToPx(context,textMargin), ((itemHeight * i) - textPaint.descent() - textPaint.ascent()) / 2, textPaint);
                canvas.drawText(entity.getFormatValue(), viewWidth/2 -dpToPx(context,textMargin), ((itemHeight * i) - textPaint.descent() - textPaint.ascent()) / 2, rightTextPaint);
            }
        }
    }

    /**
     * Returns the scaled value plus 0.5 without truncating, so the offset stays in the result:
     * 50dp at density 2 gives 100.5.
     */
    public float dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (dp * density + 0.5f);
    }
    /**
     * Unlike dpToPx, this truncates to an int and adds no rounding offset.
     */
    public int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                context.getResources().getDisplayMetrics()
        );
    }
}
