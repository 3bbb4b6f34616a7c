/*
 * Parses a raw reply in the constructor by finding the first known command from
 * Command.getAllCMD() inside the bytes and dropping everything before it. It then reads the last
 * two bytes to set the ACK, NCK, set-suffix or query-suffix codes. When the reply ends in byte 6
 * followed by 33 or 46, the bytes between the command and those two trailer bytes become the
 * parameter value. Fields that do not match keep their defaults of null or 0, and the setters can
 * overwrite any parsed value later.
 */
package com.dravano.bean;

import com.dravano.config.Command;
import com.util.StringTool;

/**
 * 接收到的信息
 */
public class MessageReceiving {
	private byte[] mCMD = null;                     //通讯命令名字
	/**
	 * The parsing in build never sets this, so it stays 0 unless setCMDLength is called.
	 */
	private int   CMDLength= 0;                     //通讯命令长度
	private byte[] mReturnParaValue = null;         //响应的参数值    
	private byte   mACKCode = 0;                    //响应代码[来自上位机]，正确响应
	private byte   mNCKCode = 0;                    //响应错误[来自上位机]，错误响应
	private byte   mSetSuffix = 0;                  //SET命令下的后缀[来自上位机]
	private byte   mQuerySuffix = 0;                //QUERY命令下的后缀[来自上位机]
	private byte[] mCompleteReturnValue = null;     //完整的响应值
	
	public MessageReceiving(byte[] _CompleteReturnValue){
		build(_CompleteReturnValue);
	}
	private void build(byte[] _CompleteReturnValue){		
		int index = -1;
		// Commands are tried in the order getAllCMD returns them, and the first one found anywhere
		// in the reply wins.
		for(String cmd:Command.getAllCMD()){
			 index = StringTool.subBytesContains(_CompleteReturnValue, StringTool.asciiStringToBytes(cmd), 0);
			 StringTool.byteArrayToString(StringTool.asciiStringToBytes(cmd), 0, StringTool.asciiStringToBytes(cmd).length + index);
			 // A negative index means this command's bytes do not occur in the reply.
			 if(index < 0){
				 continue;
			 }else{				
				 mCMD = new byte[cmd.length()];
				 System.arraycopy(StringTool.asciiStringToBytes(cmd), 0, mCMD, 0, mCMD.length);		
				 break;
			 }
		 }
		// index still holds the match position here because the loop breaks right after a hit.
		if(mCMD != null){
			// mCompleteReturnValue starts at the command, so offsets below are relative to it
			mCompleteReturnValue = new byte[_CompleteReturnValue.length - index];
			System.arraycopy(_CompleteReturnValue, index, mCompleteReturnValue, 0, mCompleteReturnValue.length);
			if(mCompleteReturnValue[mCompleteReturnValue.length - 1] == 21){
				mNCKCode = 21;
			}					
			if(mCompleteReturnValue[mCompleteReturnValue.length - 2] == 6){
				mACKCode = 6;
				if(mCompleteReturnValue[mCompleteReturnValue.length - 1] == 33){
					mQuerySuffix = 33;
					// Example: a 3-byte command in a 7-byte value leaves 7 - 3 - 2 = 2 parameter
					// bytes, copied from offset 3.
					if(mCompleteReturnValue.length > mCMD.length + 2){
						mReturnParaValue = new byte[mCompleteReturnValue.length - mCMD.length - 2];
						System.arraycopy(mCompleteReturnValue, mCMD.length, mReturnParaValue, 0, mReturnParaValue.length);
					}else {
						mReturnParaValue = null;
					}
				}
				if(mCompleteReturnValue[mCompleteReturnValue.length - 1] == 46){
					mSetSuffix = 46;
					if(mCompleteReturnValue.length > mCMD.length + 2){
						mReturnParaValue = new byte[mCompleteReturnValue.length - mCMD.length - 2];
						System.arraycopy(mCompleteReturnValue, mCMD.length, mReturnParaValue, 0, mCompleteReturnValue.length - mCMD.length - 2);
 					}else {
						mReturnParaValue = null;
					}
				}
			}		     
		}
	}
	
	public byte[] getCMD() {
		return mCMD;
	}
	public void setCMD(byte[] mCMD) {
		this.mCMD = mCMD;
	}    
	public int getCMDLength() {
		return CMDLength;
	}
	public void setCMDLength(int cMDLength) {
		CMDLength = cMDLength;
	}
	public byte[] getReturnParaValue() {
		return mReturnParaValue;
	}
	public void setReturnParaValue(byte[] mReturnParaValue) {
		this.mReturnParaValue = mReturnParaValue;
	}
	public byte getACKCode() {
		return mACKCode;
	}
	public void setACKCode(byte mACKCode) {
		this.mACKCode = mACKCode;
	}
	public byte getNCKCode() {
		return mNCKCode;
	}
	public void setNCKCode(byte mNCKCode) {
		this.mNCKCode = mNCKCode;
	}
	public byte getSetSuffix() {
		return mSetSuffix;
	}
	public void setSetSuffix(byte mSetSuffix) {
		this.mSetSuffix = mSetSuffix;
	}
	public byte getQuerySuffix() {
		return mQuerySuffix;
	}
	public void setQuerySuffix(byte mQuerySuffix) {
		this.mQuerySuffix = mQuerySuffix;
	}
	public byte[] getCompleteReturnValue() {
		return mCompleteReturnValue;
	}
	public void setCompleteReturnValue(byte[] mCompleteReturnValue) {
		this.mCompleteReturnValue = mCompleteReturnValue;
	}		
}
