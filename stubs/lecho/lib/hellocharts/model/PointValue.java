/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which the code calls through
 * one-letter method names that no published build has. A point; c() is its y.
 */
package lecho.lib.hellocharts.model;

public class PointValue {
    private final float x, y;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float c() {
        return y;
    }
}
