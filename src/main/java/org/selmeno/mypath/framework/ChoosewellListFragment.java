/*
 * List-based counterpart of ChoosewellFragment, with the same host delegation, Intent storage and
 * onTop handling of the category action bar. It keeps the superclass's list view and paints the
 * root gray. On each resume it turns the list white, then re-runs initializeFragment and reports
 * the tracking name.
 */
package org.selmeno.mypath.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;

import org.selmeno.mypath.R;

public abstract class ChoosewellListFragment extends SherlockListFragment implements IChoosewellFragment {
    /**
     * Set through setIntent by the host before the fragment is committed; null until then.
     */
    private Intent intent;
    protected boolean mHideCategoryActionBar;
    

    public Intent getIntent() {
        return intent;
    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }
    
    @Override
    public String generateUuid() {
        return ChoosewellUtils.generateUuid();
    }
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the list view, so there is no layout id to choose here; only the
        // background changes.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.grayBg));
        return view;
    }
    
    
    @Override
    public void showNewFragment(Intent intent) {
        // Does nothing once the fragment is detached and getActivity returns null.
        ChoosewellActivity activity = this.getChoosewellActivity();
        if (activity != null)
            activity.showNewFragment(intent);
    }
    
    @Override
    public void showNewFragment(Intent intent, boolean addToBackStack) {
        ChoosewellActivity activity = this.getChoosewellActivity();
        if (activity != null)
            activity.showNewFragment(intent, addToBackStack);
    }
    
    @Override
    public void showNewFragment(Intent intent, boolean addToBackStack, boolean rootFragment) {
        ChoosewellActivity activity = this.getChoosewellActivity();
        if (activity != null)
            activity.showNewFragment(intent, addToBackStack, rootFragment);
    }
    
    @Override
    public ChoosewellActivity getChoosewellActivity() {
        return (ChoosewellActivity) getActivity();
    }
    
    @Override
    public void onTop() {
        // The flag is set by initializeFragment on every resume; a subclass override can clear it
        // to keep the category action bar.
        if (this.mHideCategoryActionBar)
            this.getChoosewellActivity().removeCategoryActionBar();
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Initializes the fragment.  Called each time the fragment resumes.
     */
    @Override
    public void initializeFragment() {
        mHideCategoryActionBar = true;
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Background is transparent so set to white
        this.getListView().setBackgroundColor(getResources().getColor(android.R.color.white));
        
        initializeFragment();
        // Reported after initializeFragment on every resume.
        this.getChoosewellActivity().trackFragment(this.getTrackingName());
    }
    
    /** Displays a toast message. */
    @Override
    public void makeToast(int resId) {
        ChoosewellUtils.makeToast(getActivity(), resId);
    }
    
    @Override
    public String getStaticTrackingName() {
        // showNewFragment uses this as the fragment tag and back-stack name before the fragment is
        // attached.
        return this.getTrackingName();
    }
}
