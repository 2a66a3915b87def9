/*
 * Stand-in for the push SDK's renamed copy of Thrift's TException: carries the exception of the
 * served libthrift that the real serialising work raised.
 */
package org.apache.thrift;

public class f extends Exception {
    public f(Throwable cause) {
        super(cause);
    }
}
