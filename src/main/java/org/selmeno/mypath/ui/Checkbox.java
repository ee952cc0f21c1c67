/*
 * Checkbox whose two-argument constructor passes the platform checkbox style as its default, so
 * inflating it from layout XML looks like a standard CheckBox.
 */
package org.selmeno.mypath.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class Checkbox extends CheckBox {

	public Checkbox(Context context) {
		this(context, null);
	}

	public Checkbox(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.checkboxStyle);
	}

	public Checkbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
