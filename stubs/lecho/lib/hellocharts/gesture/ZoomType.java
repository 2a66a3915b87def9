/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which the code calls through
 * one-letter method names that no published build has. Only the members the code calls.
 */
package lecho.lib.hellocharts.gesture;

public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
