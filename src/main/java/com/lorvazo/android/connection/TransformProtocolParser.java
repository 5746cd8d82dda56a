/*
 * Parser for protocols whose frames are transformed on the wire: encode builds a frame with
 * encode0 and then applies transform, while parse undoes it with reverseTransform before reading
 * header, body and tail.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.exception.IllegallyMessageException;

import java.util.ArrayList;
import java.util.List;

public abstract class TransformProtocolParser<F> extends BaseProtocolParser<F>
{
	
	@Override
	public List<Message> parse(F data) throws IllegallyMessageException
	{
		List<Message> messages = new ArrayList<Message>();

		// Leftover data from the previous call is put in front, and the new remainder is kept for
		// the next call.
		data = combine(this.excess, data);
		SplitResult result = split(data);
		Object[] datas = result.datas;
		this.excess = result.excessData;

		if (datas != null) {
			for (int i = 0; i < datas.length; i++) {
				F oneData = (F) datas[i];

				// A null frame drops every message parsed so far in this call, though excess is
				// already updated.
				if (oneData == null) {
					messages = new ArrayList<Message>();
					return messages;
				}

				oneData = reverseTransform(oneData);

				MessageHeader header = parseHeader(oneData);

				Message body = parseBody(oneData,header);

				MessageTail tail = parseTail(oneData,header,body);

				body.setHeader(header);
				body.setTail(tail);

				messages.add(body);
			}
		}

		return messages;
	}

	@Override
	public F encode(Message message) {
		F data = encode0(message);
		data = transform(data);
		return data;
	}
	
	protected abstract F reverseTransform(F data);
	
	protected abstract F encode0(Message message);

	protected abstract F transform(F data);

}
