/*
 * One entry of a protocol layout, filled by ProtocolXMLMapping from a column, loop or reference
 * element and read back by the parser.
 */
package com.lorvazo.android.connection;

import java.util.ArrayList;
import java.util.List;

public class ProtocolColumn 
{	
	public static final String END_WITH_EMPTY_YES = "yes";
	public static final String END_WITH_EMPTY_NO = "no";
	public static final String END_WITH_EMPTY_UNKNOWN = "unknown";
	public static final String CONDITION_NODE_NAME = "condition";
	public static final String LOOP_NODE_NAME = "loop";
	public static final String REFERENCE_NODE_NAME = "reference";
	public static final String TYPE_UP = "up";
	public static final String TYPE_DOWN = "down";
	public String name;
	public String type;
	public int length;
	public boolean isReferenceLength = false;
	/**
	 * For a "$" length, the column holding the length; for a loop, the column holding the repeat
	 * count; for a reference, the referenceMapping name.
	 */
	public String referenceName;
	public boolean isReference;
	public boolean isLoopNode = false;
	public boolean isConditionKey = false;
	public boolean isVirtual = false;
	public String keyColumnName;
	/**
	 * Child columns of a loop, in document order.
	 */
	public List<ProtocolColumn> loopList = new ArrayList<ProtocolColumn>();
	public String stringEndWithEmpty = END_WITH_EMPTY_UNKNOWN;
}
