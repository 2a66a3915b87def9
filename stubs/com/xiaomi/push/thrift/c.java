/*
 * Stand-in for the push SDK's statistics packet (a Thrift struct): an id, the operator and the
 * list of records, kept by reference as f fills it; written with the served libthrift's protocol.
 */
package com.xiaomi.push.thrift;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class c {
    private final String id;
    public final List<b> stats;
    private String operator;

    public c(String id, List<b> stats) {
        this.id = id;
        this.stats = stats;
    }

    public void a(String operator) {
        this.operator = operator;
    }

    public void b(TProtocol p) throws TException {
        p.writeStructBegin(new TStruct("StatsEvents"));
        b.string(p, 1, id);
        b.string(p, 2, operator);
        p.writeFieldBegin(new TField("", TType.LIST, (short) 3));
        p.writeListBegin(new TList(TType.STRUCT, stats.size()));
        for (b item : stats) item.b(p);
        p.writeListEnd();
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
    }
}
