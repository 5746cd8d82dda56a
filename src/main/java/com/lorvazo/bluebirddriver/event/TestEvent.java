/*
 * Presets an event to the test source with an empty type.
 */
package com.lorvazo.bluebirddriver.event;

import com.lorvazo.android.pool.event.Event;

public class TestEvent extends Event {
	public TestEvent(){
		setSource("test");
		setType("");
	}
}
