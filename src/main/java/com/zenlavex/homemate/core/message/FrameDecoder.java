/*
 * Splits the TCP byte stream into frames with a four-byte header. The first two bytes must
 * hex-format to "6864". StringUtil.bytesToInt reads the length from offset 2, and that length
 * counts the whole frame, header included. Each complete frame is written out as a byte array for
 * ClientHandler.
 */
package com.zenlavex.homemate.core.message;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.StringUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class FrameDecoder extends CumulativeProtocolDecoder {

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, final ProtocolDecoderOutput out) throws Exception {
		// 消息头长度4
		final int headLen = 4;
		final int actualLen = in.remaining();
		// Four bytes or fewer wait; returning false keeps them for the next read.
		if (actualLen <= headLen) {
			DebugLog.getComm().error("\u63a5\u6536\u5230\u7684\u6570\u636e\u957f\u5ea6\u5c0f\u4e8e\u7b49\u4e8e4,actualLen:" + actualLen);
			return false;
		}
		final byte[] headByte=new byte[headLen];
		// mark and reset only peek at the header, so the frame copy below starts at the header.
		in.mark();
		in.get(headByte);
		in.reset();
		String  head  =  StringUtil.bytesToHex(headByte, 0,2);
		if (!"6864".equals(head)) {
			// On a bad marker or too small a length, every buffered byte is consumed and
			// discarded, and with nothing left the decode pass ends.
			final byte[] allBytes = new byte[actualLen];
			in.get(allBytes);
			DebugLog.getComm().error("head is wrong["+head+"],actualLen:" + actualLen+ StringUtil.toHexString(allBytes));
			return true;
		}
		final int realMsgLen = StringUtil.bytesToInt(headByte,2); //获取报文长度		
		if (realMsgLen < headLen) {
			final byte[] allBytes = new byte[actualLen];
			in.get(allBytes);
			DebugLog.getComm().error("length is wrong["+realMsgLen+"],actualLen:" + actualLen+ StringUtil.toHexString(allBytes));
			return true;
		}
		// Example: length 20 with 30 bytes buffered emits 20 bytes, and true makes MINA call again
		// for the other 10; with 15 bytes buffered nothing is consumed until more arrive.
		if (realMsgLen <= actualLen) {
			final byte[] realMsg = new byte[realMsgLen];
			in.get(realMsg);
			out.write(realMsg);
			if(in.remaining()>0){//还有剩余数据，进行粘包处理
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

}
