/*
 * Tail fields of a Message; all its behavior comes from MapedValues.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.util.MapedValues;

public class MessageTail extends MapedValues
{

}
