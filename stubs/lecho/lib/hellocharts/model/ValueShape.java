/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which the code calls through
 * one-letter method names that no published build has. Only the members the code calls.
 */
package lecho.lib.hellocharts.model;

public enum ValueShape {
    CIRCLE, SQUARE, DIAMOND
}
