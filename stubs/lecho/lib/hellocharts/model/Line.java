/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which the code calls through
 * one-letter method names that no published build has. A line keeps its points and colour (a(int)); the other
 * one-letter setters tune the look (stroke, point radius, labels, fill) and are not kept.
 */
package lecho.lib.hellocharts.model;

import java.util.List;

public class Line {
    private final List<PointValue> values;
    private int color;

    public Line(List<PointValue> values) {
        this.values = values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public void a(int color) {
        this.color = color;
    }

    public void setShape(ValueShape shape) {
    }

    public void a(boolean flag) {
    }

    public void b(boolean flag) {
    }

    public void c(boolean flag) {
    }

    public void d(boolean flag) {
    }

    public void f(boolean flag) {
    }

    public void b(int strokeWidth) {
    }

    public void c(int pointRadius) {
    }
}
