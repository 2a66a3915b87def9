/*
 * Stand-in for the push SDK's Thrift enum of statistics record types (only the one f uses).
 */
package com.xiaomi.push.thrift;

public enum a {
    CHANNEL_STATS_COUNTER(1);

    private final int value;

    a(int value) {
        this.value = value;
    }

    public int a() {
        return value;
    }
}
