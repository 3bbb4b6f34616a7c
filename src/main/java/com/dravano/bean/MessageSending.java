/*
 * Builds an outgoing command as one byte array with Command.buildCMD, which takes a prefix, body,
 * parameter and one-byte suffix, and callers read the result from getCompleteCMD.
 */
package com.dravano.bean;

import com.dravano.config.Command;

/**
 * 发送的信息
 */
public class MessageSending  {
    private byte[]  mCMDPrefix = Command.CMD_PERFIX;   //前缀标志
	private byte[]  mCMDBody = null;                   //命令本身
	private byte[]  mCMDParameter = null;              //命令参数
	private byte    mCMDSuffix = 46;                   //后缀包括：设置命令->46  查询命令->33
	
	private byte[]  mCompleteCMD = null;               //完整的命令
	/**
	 * Only the no-argument constructor calls this, and it throws when buildCMD returns null.
	 */
	private MessageSending(byte[] _CMDBody) throws Exception{
		super();
		mCompleteCMD = Command.buildCMD(null, _CMDBody, null, null);
		if(mCompleteCMD == null){
			throw new Exception("Error constructor Command syntax!");
		}
	}
    public MessageSending(byte[] _CMDBody,byte[] _CMDParameter){
		mCMDBody = _CMDBody;
		mCMDParameter = _CMDParameter;
		// The field initializers have already set the prefix and the suffix 46, so every message
		// built here uses the set suffix.
		mCompleteCMD = Command.buildCMD(mCMDPrefix, mCMDBody, mCMDParameter, new byte[]{mCMDSuffix});
	}
	public MessageSending() throws Exception{
		this(Command.START_SCAN);
	}

	public byte[] getCompleteCMD() {
		return mCompleteCMD;
	}
}
