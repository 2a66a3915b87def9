/*
 * Draws a radio button that can add a stroked ring on top of itself. setShowRing stores the flag
 * and asks for a redraw, and onDraw paints the normal button first and then the ring when the flag
 * is set. Each constructor sets up the same anti-aliased paint in a resource colour.
 */
package com.selbenix.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.selbenix.w18.R;

public class MyNotifyRadioButton extends AppCompatRadioButton {
    private boolean showRing;
    private Paint paint;
    public MyNotifyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.new_style_w1));
    }

    public MyNotifyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.new_style_w1));
    }

    public MyNotifyRadioButton(Context context) {
        super(context);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.new_style_w1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(showRing){
            getBackground();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10f);
            int diameter=Math.min(getMeasuredHeight(),getMeasuredWidth());

            // The ring is centred and sized by the shorter side. Taking 5 off the radius keeps the
            // 10px stroke, which straddles the path, inside the view: a 100×60 view gives radius
            // 25, so the stroke runs from 20 to 30.
            canvas.drawCircle(getMeasuredWidth()/2,getMeasuredHeight()/2,diameter/2-5,paint);

        }
    }
    public void setShowRing(boolean showRing) {
        this.showRing = showRing;
        invalidate();//请求重绘
    }
}
