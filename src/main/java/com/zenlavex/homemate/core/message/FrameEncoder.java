/*
 * Sends each outgoing byte array as it is, copied into an auto-expanding buffer; no header or
 * length is added, so callers pass complete frames.
 */
package com.zenlavex.homemate.core.message;

import com.zenlavex.homemate.common.log.DebugLog;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class FrameEncoder implements ProtocolEncoder {

	@Override
	public void dispose(IoSession session) throws Exception {
	}

	@Override
	public void encode(IoSession session, Object  message, ProtocolEncoderOutput out)
			throws Exception {
		byte[] msg = (byte[]) message;

		int length = msg.length;
		// An empty array is logged and nothing is written to the output.
		if (length == 0) {
			DebugLog.getComm().error("encode()-\u5373\u5c06\u53d1\u9001\u7684\u6570\u636e\u957f\u5ea6\u4e3a0");
			return;
		}
		// Starts at 5 KB and grows for larger messages; flip then sets the limit to the bytes put,
		// so only the message is sent.
		IoBuffer buff = IoBuffer.allocate(5*1024).setAutoExpand(true);

		for (int i = 0; i < length; i++) {
			buff.put(msg[i]);
		}
		buff.flip();
		try {
			out.write(buff);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}
	}

}
