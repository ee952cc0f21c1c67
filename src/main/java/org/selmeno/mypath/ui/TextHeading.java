/*
 * Text view that draws its text in a bold italic heading font loaded from the app's assets.
 */
package org.selmeno.mypath.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextHeading extends TextView {
	private static Typeface headingTypeface = null;

	public TextHeading(Context context) {
		this(context, null);
	}

	public TextHeading(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public TextHeading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// All instances share one typeface, which is loaded on the first construction so later
		// headings reuse it without reading the asset again.
		if (TextHeading.headingTypeface == null)
			TextHeading.headingTypeface = Typeface.createFromAsset(context.getAssets(), "Utopia Bold Italic.ttf");

		this.setTypeface(TextHeading.headingTypeface);
	}

}
