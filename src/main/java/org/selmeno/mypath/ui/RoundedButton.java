/*
 * A Button subclass that adds nothing of its own; its constructors pass through with the platform
 * button style as the default.
 */
package org.selmeno.mypath.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RoundedButton extends Button {

	public RoundedButton(Context context) {
		this(context, null);
	}

	public RoundedButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public RoundedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
