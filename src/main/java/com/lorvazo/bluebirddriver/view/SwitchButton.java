package com.lorvazo.bluebirddriver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * An on/off switch showing its state: each tap toggles it and tells its OnCheckedChangeListener.
 */
public class SwitchButton extends ToggleButton {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
