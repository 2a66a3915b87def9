/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which the code calls through
 * one-letter method names that no published build has. An axis keeps its name and values; a(int) is the line colour,
 * b(int) the text colour, c(int) the text size, d(int) the label width, a(boolean) whether it
 * draws lines. Only the name and values are kept.
 */
package lecho.lib.hellocharts.model;

import java.util.List;

public class Axis {
    private String name;
    private List<AxisValue> values;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValues(List<AxisValue> values) {
        this.values = values;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public void a(boolean hasLines) {
    }

    public void a(int lineColor) {
    }

    public void b(int textColor) {
    }

    public void c(int textSize) {
    }

    public void d(int maxLabelChars) {
    }
}
