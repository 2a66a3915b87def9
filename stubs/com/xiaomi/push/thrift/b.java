/*
 * Stand-in for the push SDK's statistics record (a Thrift struct): the fields f sets, written
 * with the served libthrift's protocol.
 */
package com.xiaomi.push.thrift;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class b {
    public int a_3;
    public int c;
    private int type;
    private String network;
    private int code;
    private String text;
    private int time;
    private String host;

    public void a(int type) {
        this.type = type;
    }

    public void a(String network) {
        this.network = network;
    }

    public void c(int code) {
        this.code = code;
    }

    public void c(String text) {
        this.text = text;
    }

    public void d(int time) {
        this.time = time;
    }

    public void e(String host) {
        this.host = host;
    }

    public void b(TProtocol p) throws TException {
        p.writeStructBegin(new TStruct("StatsEvent"));
        i32(p, 1, type);
        i32(p, 2, a_3);
        i32(p, 3, c);
        i32(p, 4, code);
        i32(p, 5, time);
        string(p, 6, network);
        string(p, 7, text);
        string(p, 8, host);
        p.writeFieldStop();
        p.writeStructEnd();
    }

    static void i32(TProtocol p, int id, int value) throws TException {
        p.writeFieldBegin(new TField("", TType.I32, (short) id));
        p.writeI32(value);
        p.writeFieldEnd();
    }

    static void string(TProtocol p, int id, String value) throws TException {
        if (value == null) return;
        p.writeFieldBegin(new TField("", TType.STRING, (short) id));
        p.writeString(value);
        p.writeFieldEnd();
    }
}
