/*
 * Edit text field whose getValue returns its current contents as a plain String.
 */
package org.selmeno.mypath.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

public class Textbox extends EditText {

	public Textbox(Context context) {
		this(context, null);
	}

	public Textbox(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public Textbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getValue() {
		Editable e = this.getText();

		// If getText yields null, getValue returns null rather than an empty string.
		return (e != null) ? e.toString() : null;
	}
}
