/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which the code calls through
 * one-letter method names that no published build has. It keeps the data, viewports and listener it is handed and
 * draws the first line as a plain polyline across the current viewport; a tap hands the nearest
 * point to the listener. The zoom and interaction settings are not kept.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

public class LineChartView extends View {
    private LineChartData data;
    private Viewport maximumViewport = new Viewport(), currentViewport = new Viewport();
    private LineChartOnValueSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    public void setOnValueTouchListener(LineChartOnValueSelectListener listener) {
        this.listener = listener;
    }

    public void setMaxZoom(float maxZoom) {
    }

    public void setZoomType(ZoomType zoomType) {
    }

    public void setValueSelectionEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setInteractive(boolean interactive) {
    }

    public void setViewportCalculationEnabled(boolean enabled) {
    }

    public LineChartData getLineChartData() {
        return data;
    }

    public void setLineChartData(LineChartData data) {
        this.data = data;
        invalidate();
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    public void setMaximumViewport(Viewport viewport) {
        maximumViewport = new Viewport(viewport);
    }

    public void setCurrentViewport(Viewport viewport) {
        currentViewport = new Viewport(viewport);
        invalidate();
    }

    /** Redraws with the data and viewports set. */
    public void a() {
        invalidate();
    }

    private List<PointValue> points() {
        return data == null || data.getLines().isEmpty() ? null : data.getLines().get(0).getValues();
    }

    private float toX(float x) {
        return getWidth() * (x - currentViewport.a) / Math.max(1, currentViewport.c - currentViewport.a);
    }

    private float toY(float y) {
        return getHeight() * (currentViewport.b - y) / Math.max(1, currentViewport.b - currentViewport.d);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<PointValue> points = points();
        if (points == null) {
            return;
        }
        paint.setColor(data.getLines().get(0).getColor());
        for (int i = 0; i < points.size(); i++) {
            PointValue p = points.get(i);
            canvas.drawCircle(toX(p.getX()), toY(p.c()), 5, paint);
            if (i > 0) {
                PointValue q = points.get(i - 1);
                canvas.drawLine(toX(q.getX()), toY(q.c()), toX(p.getX()), toY(p.c()), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<PointValue> points = points();
        if (event.getAction() != MotionEvent.ACTION_UP || points == null || points.isEmpty() || listener == null) {
            return true;
        }
        int nearest = 0;
        for (int i = 1; i < points.size(); i++) {
            if (Math.abs(toX(points.get(i).getX()) - event.getX()) < Math.abs(toX(points.get(nearest).getX()) - event.getX())) {
                nearest = i;
            }
        }
        listener.onValueSelected(0, nearest, points.get(nearest));
        return true;
    }
}
