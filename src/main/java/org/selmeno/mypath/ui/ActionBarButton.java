/*
 * Image button for an action bar that switches between two looks: a normal background with the
 * normal icon, and a highlighted background with a reverse icon. The constructor loads both
 * backgrounds and shows the normal one. setReverseIcon supplies the other icon, and setActive
 * swaps between the two pairs.
 */
package org.selmeno.mypath.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import org.selmeno.mypath.R;

public class ActionBarButton extends ImageButton {
	private Drawable mBackground;

	private Drawable mBackgroundHighlight;

	private Drawable mNormalIcon = null;

	private Drawable mReverseIcon;

	public ActionBarButton(Context context) {
		this(context, null);
	}

	public ActionBarButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public ActionBarButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Resources res = this.getResources();

		this.mBackground = res.getDrawable(R.drawable.actionbar_button);
		this.mBackgroundHighlight = res
				.getDrawable(R.drawable.actionbar_button_highlight);

		this.setBackgroundDrawable(this.mBackground);
	}

	public void setActive(boolean active) {
		// The icon shown at the first call is kept as the normal icon, so later calls can bring it
		// back after the reverse icon has replaced it.
		if (this.mNormalIcon == null)
			this.mNormalIcon = this.getDrawable();

		if (this.mReverseIcon != null)
			this.mReverseIcon.setBounds(this.mNormalIcon.copyBounds());

		if (active) {
			this.setBackgroundDrawable(this.mBackgroundHighlight);
			this.setImageDrawable(this.mReverseIcon);
		} else {
			this.setBackgroundDrawable(this.mBackground);
			this.setImageDrawable(this.mNormalIcon);
		}
	}

	public void setReverseIcon(int id) {
		this.mReverseIcon = this.getResources().getDrawable(id);
	}
}
