/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which the code calls through
 * one-letter method names that no published build has. The lines with the bottom (a(Axis)) and left (b(Axis)) axes;
 * a(int) and the base value tune the look and are not kept.
 */
package lecho.lib.hellocharts.model;

import java.util.List;

public class LineChartData {
    private final List<Line> lines;
    private Axis axisXBottom, axisYLeft;

    public LineChartData(List<Line> lines) {
        this.lines = lines;
    }

    public List<Line> getLines() {
        return lines;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    public void a(Axis axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    public void b(Axis axisYLeft) {
        this.axisYLeft = axisYLeft;
    }

    public void a(int valueLabelTextSize) {
    }

    public void setBaseValue(float baseValue) {
    }
}
