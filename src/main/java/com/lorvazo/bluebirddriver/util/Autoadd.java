/*
 * Stores one string in a static field, so every instance shares the same value.
 */
package com.lorvazo.bluebirddriver.util;

public class Autoadd {
	private static String auto;

	public String getAuto() {
		return auto;
	}

	public void setAuto(String auto) {
		this.auto = auto;
	}

}
