/*
 * Stand-in for the push SDK's renamed copy of Thrift's TProtocol: holds the served libthrift
 * protocol that records write themselves to.
 */
package org.apache.thrift.protocol;

public class e {
    public final TProtocol a;

    public e(TProtocol protocol) {
        a = protocol;
    }
}
