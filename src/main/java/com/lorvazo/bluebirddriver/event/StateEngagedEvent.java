/*
 * Defines a system-source event with an empty type and a fixed identification.
 */
package com.lorvazo.bluebirddriver.event;

import com.lorvazo.android.pool.event.Event;

public class StateEngagedEvent extends Event {
	public StateEngagedEvent(){
		setSource("system");
		setType("");
		setIdentification("StateEngagedEvent");
	}
}
