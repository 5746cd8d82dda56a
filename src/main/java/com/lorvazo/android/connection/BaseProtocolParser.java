/*
 * Turns a stream of chunks into messages: each call joins leftover data with the new chunk, lets
 * the subclass split it into complete frames plus a remainder, and parses every frame as header,
 * body, then tail. The remainder is kept in excess for the next call until clear resets it.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.exception.IllegallyMessageException;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProtocolParser<F> implements ProtocolParser<F>{
	protected F excess;
	@Override
	public List<Message> parse(F data) throws IllegallyMessageException {
		List<Message> messages=new ArrayList<Message>();
		
		// On the first call or after clear, excess is null, so combine must accept a null first
		// argument.
		F allData=combine(excess,data);
		SplitResult splitResult=split(allData);
		F[] datas=splitResult.datas;
		excess=splitResult.excessData;
		for (int i = 0; i < datas.length; i++) {
			// Header is parsed first because body and tail parsing both take it; the tail also
			// receives the parsed body.
			MessageHeader header=parseHeader(datas[i]);
			Message message=parseBody(datas[i], header);
			MessageTail tail=parseTail(datas[i], header, message);
			
			message.setHeader(header);
			message.setTail(tail);
			messages.add(message);
		}
		return messages;
	}
	/**
	 * 合并数据
	 * 
	 * @param excessData
	 *            剩余数据
	 * @param data
	 *            新数据
	 */
	protected abstract F combine(F excessData, F data);
	/**
	 * 分割数据
	 * 
	 * @param data
	 *            待分割数据
	 */
	protected abstract SplitResult split(F data)
			throws IllegallyMessageException;
	
	
	public abstract MessageHeader parseHeader(F data)throws IllegallyMessageException;
	
	public abstract Message parseBody(F data,MessageHeader header) throws IllegallyMessageException;
	
	public abstract MessageTail parseTail(F data,MessageHeader header,Message message) throws IllegallyMessageException;
	
	
	public F getExcess() {
		return excess;
	}
	
	public class SplitResult{
		public F[] datas;
		public F excessData;
		
		public SplitResult() {
			
		}
		
		public SplitResult(F[] datas,F excessData) {
			this.datas=datas;
			this.excessData=excessData;
		}
	}
	/**
	 * 清除缓存中的数据
	 */
	@Override
	public void clear(){
		this.excess = null;
	}
}
