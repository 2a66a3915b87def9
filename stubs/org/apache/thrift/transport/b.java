/*
 * Stand-in for the push SDK's renamed copy of Thrift's TMemoryBuffer, whose constructor takes only
 * a size and throws nothing (the served libthrift's TMemoryBuffer(int) throws a checked
 * TTransportException): a transport that hands on to the served memory buffer; b_() is the number
 * of bytes written to it.
 */
package org.apache.thrift.transport;

import org.apache.thrift.TConfiguration;

public class b extends TTransport {
    private final TMemoryBuffer buffer;

    public b(int size) {
        try {
            buffer = new TMemoryBuffer(size);
        } catch (TTransportException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int b_() {
        return buffer.length();
    }

    @Override
    public boolean isOpen() {
        return buffer.isOpen();
    }

    @Override
    public void open() {
        buffer.open();
    }

    @Override
    public void close() {
        buffer.close();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        return buffer.read(buf, off, len);
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        buffer.write(buf, off, len);
    }

    @Override
    public TConfiguration getConfiguration() {
        return buffer.getConfiguration();
    }

    @Override
    public void updateKnownMessageSize(long size) throws TTransportException {
        buffer.updateKnownMessageSize(size);
    }

    @Override
    public void checkReadBytesAvailable(long numBytes) throws TTransportException {
        buffer.checkReadBytesAvailable(numBytes);
    }

    @Override
    public void resetMessageSizeAndConsumedBytes(long newSize) throws TTransportException {
        buffer.resetMessageSizeAndConsumedBytes(newSize);
    }
}
