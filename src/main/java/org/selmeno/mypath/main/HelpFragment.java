/*
 * Displays a help overlay on a translucent background and keeps the action-bar help indicators in
 * step with its lifecycle: they are shown on resume and hidden on stop. Pressing Continue also
 * hides them before the fragment is popped.
 */
package org.selmeno.mypath.main;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import org.selmeno.mypath.R;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellFragment;

public class HelpFragment extends ChoosewellFragment {

	@Override
	public void customizeLayout(View layout) {
		super.customizeLayout(layout);

		// Get the main activity
		final ChoosewellActivity activity = this.getChoosewellActivity();

		// Set the background color to a semi-transparent gray
		int color = Color.argb(63,0,0,0);
		// An alpha of 63 out of 255 gives black at about a quarter opacity, so the screen beneath
		// stays visible.
		layout.setBackgroundColor(color);

		// Wire up the Continue button
		Button btnContinue = (Button)layout.findViewById(R.id.btnHelpContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit the help
				activity.hideActionBarHelp();
				// The help is hidden before popping; onStop hides it again, which does no harm.
				activity.popTheTop();
			}
		});
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.main_help;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the help indicators reappear whenever this fragment comes back
		// into view.
		this.getChoosewellActivity().showActionBarHelp();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.getChoosewellActivity().hideActionBarHelp();
	}

	@Override
	public String getTrackingName() {
		return "Help";
	}

}
