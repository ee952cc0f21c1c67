package org.selmeno.mypath.framework;

import android.content.Intent;

/**
 * Lifecycle and tracking calls a hosted fragment must answer, on top of the shared UI contract.
 */
public interface IChoosewellFragment extends IChoosewellUi {
	void initializeFragment();
	void setIntent(Intent intent);
	void onTop();
	String getStaticTrackingName();
	String getTrackingName();
}
