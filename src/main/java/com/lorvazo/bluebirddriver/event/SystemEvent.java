/*
 * Presets an event to the system source with an empty type.
 */
package com.lorvazo.bluebirddriver.event;

import com.lorvazo.android.pool.event.Event;

public class SystemEvent extends Event {
	public SystemEvent(){
		setSource("system");
		setType("");
	}
}
