/*
 * Stand-in for the push SDK's renamed copy of Thrift's TCompactProtocol: its factory a gives the
 * served libthrift's compact protocol over a memory buffer.
 */
package org.apache.thrift.protocol;

import org.apache.thrift.transport.b;

public class k {
    public static class a {
        public e a(b transport) {
            return new e(new TCompactProtocol(transport.a));
        }
    }
}
