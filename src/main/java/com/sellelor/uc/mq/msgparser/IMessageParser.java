/*
 * Shares one Thrift binary protocol factory: non-strict reads, strict writes, 2 MiB string limit.
 */
package com.sellelor.uc.mq.msgparser;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocolFactory;

public interface IMessageParser {
    public final static TProtocolFactory factory = new TBinaryProtocol.Factory(false, true, 2097152L, -1);

}
