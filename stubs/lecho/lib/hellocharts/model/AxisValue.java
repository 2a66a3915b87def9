/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which the code calls through
 * one-letter method names that no published build has. A value of an axis with its label.
 */
package lecho.lib.hellocharts.model;

public class AxisValue {
    private final float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
