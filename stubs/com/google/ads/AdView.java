// Stand-in for the old AdMob SDK's banner: there is no ad network here, so the view stays empty
// and every load tells the listener that no ad came (NO_FILL).
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener mListener;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (mListener != null) {
            mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        }
    }

    public void destroy() {
        mListener = null;
    }
}
