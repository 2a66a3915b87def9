/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which the code calls through
 * one-letter method names that no published build has. The listener of a tapped point.
 */
package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.PointValue;

public interface LineChartOnValueSelectListener {

    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

    void onValueDeselected();
}
