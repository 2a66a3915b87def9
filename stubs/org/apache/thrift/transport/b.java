/*
 * Stand-in for the push SDK's renamed copy of Thrift's TMemoryBuffer: hands on to the served
 * libthrift's memory buffer; b_() is the number of bytes written to it.
 */
package org.apache.thrift.transport;

public class b {
    public final TMemoryBuffer a;

    public b(int size) {
        try {
            a = new TMemoryBuffer(size);
        } catch (TTransportException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int b_() {
        return a.length();
    }
}
