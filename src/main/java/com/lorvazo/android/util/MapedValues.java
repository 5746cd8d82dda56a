/*
 * Holds named values in a map and turns them into one string of key##type##value entries joined by
 * ==, and back again. Data supplies the type tag, the text form of each value and the parsing back
 * to an object.
 */
package com.lorvazo.android.util;

import com.lorvazo.android.pool.data.Data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MapedValues {
	public static final String VALUES_SPLITER = "==";
	public static final String KEY_VALUE_SPLITER = "##";
	protected Map<String, Object> values = new HashMap<String, Object>();

	public void putValue(String key, Object value) {
		values.put(key, value);
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public String getAllValues() {
		StringBuffer buffer = new StringBuffer();
		// Entry order follows HashMap iteration, so the text order is not fixed.
		for (Iterator<String> iter = values.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			Object value = values.get(key);
			String type = Data.getType(value);
			if (buffer.length() != 0) {
				buffer.append(VALUES_SPLITER);
			}
			buffer.append(key).append(KEY_VALUE_SPLITER);
			buffer.append(type).append(KEY_VALUE_SPLITER);
			buffer.append(Data.toString(type, value));
		}
		// An empty map gives null rather than an empty string, and putValues treats null as
		// nothing to add.
		return "".equals(buffer.toString()) ? null : buffer.toString();
	}

	public void putValues(String values) {
		if (values == null) {
			return;
		}
		String cols[] = values.split(VALUES_SPLITER);
		for (int i = 0; i < cols.length; i++) {
			String col = cols[i];
			String vs[] = col.split(KEY_VALUE_SPLITER);
			// Entries with fewer than three parts are skipped, including an empty value, because
			// split drops trailing empty strings; parts after the third are ignored, so a value
			// containing ## or == does not come back whole.
			if (vs.length < 3) {
				System.err.println("wrong data:" + col);
				continue;
			}
			String key = vs[0];
			String type = vs[1];
			String value = vs[2];
			// Keys already present are overwritten, and keys absent from the string keep their
			// current values.
			this.values.put(key, Data.cast(type, value));
		}
	}
}
