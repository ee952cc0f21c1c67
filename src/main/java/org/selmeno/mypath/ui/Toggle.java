/*
 * A ToggleButton subclass whose constructors pass through, defaulting to the platform
 * toggle-button style, and add no behaviour.
 */
package org.selmeno.mypath.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class Toggle extends ToggleButton {

	public Toggle(Context context) {
		this(context, null);
	}

	public Toggle(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyleToggle);
	}

	public Toggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
