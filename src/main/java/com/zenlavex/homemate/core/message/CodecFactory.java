/*
 * Gives the codec filter a fresh FrameDecoder and FrameEncoder on every call, keeping no state of
 * its own, so framing is done per session.
 */
package com.zenlavex.homemate.core.message;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class CodecFactory implements ProtocolCodecFactory {

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return new FrameDecoder();
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return new FrameEncoder();
	}

}
