/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which the code calls through
 * one-letter method names that no published build has. The shown area: a left, b top, c right, d bottom.
 */
package lecho.lib.hellocharts.model;

public class Viewport {
    public float a, b, c, d;

    public Viewport() {
    }

    public Viewport(Viewport v) {
        a = v.a;
        b = v.b;
        c = v.c;
        d = v.d;
    }
}
