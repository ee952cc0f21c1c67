/*
 * A Spinner subclass with the platform spinner style as its default, plus an inner string adapter
 * for its entries.
 */
package org.selmeno.mypath.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class Dropdown extends Spinner {

	public Dropdown(Context context) {
		this(context, null);
	}

	public Dropdown(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.spinnerStyle);
	}

	public Dropdown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The list of text entries the dropdown shows.
	 */
	public class Adapter extends ArrayAdapter<String> {

		/**
		 * resource is the layout used for each row. The list starts empty, and because the class
		 * is inner, it is created through a Dropdown instance.
		 */
		public Adapter(Context context, int resource) {
			super(context, resource);
		}
	}
}
