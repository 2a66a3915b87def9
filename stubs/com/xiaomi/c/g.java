/*
 * Stand-in for the push SDK's listener that ties f to the service configuration: it only holds
 * the f it was made for.
 */
package com.xiaomi.c;

public class g {
    final f a;

    public g(f stats) {
        a = stats;
    }
}
