/*
 * Base fragment for full-screen views hosted by a ChoosewellActivity.
 * ChoosewellFragmentActivity.showNewFragment stores the launching Intent through setIntent before
 * committing. Each resume re-runs initializeFragment and reports the tracking name. onCreateView
 * inflates the subclass layout on a gray, touch-consuming background, and onTop drops the category
 * action bar while the flag is set. The remaining helpers read the app's custom input widgets and
 * format dates, returning null or false when a view or value is absent.
 */
package org.selmeno.mypath.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.selmeno.mypath.R;
import org.selmeno.mypath.ui.DateSelector;
import org.selmeno.mypath.ui.Dropdown;
import org.selmeno.mypath.ui.Textbox;
import org.selmeno.mypath.ui.Toggle;

/**
 * Extends the default {@link SherlockFragment} class with some necessary extensions to
 * support our application so we don't have to repeat so much code.
 */
public abstract class ChoosewellFragment extends SherlockFragment implements IChoosewellFragment {
    private Intent mIntent;
    
    /**
     * Set to true by initializeFragment on every resume and read by onTop.
     */
    protected boolean mHideCategoryActionBar;


    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public void setIntent(Intent intent) {
        mIntent = intent;
    }
    
    /**
     * Initializes the fragment and tracks it each time it resumes.
     */    
    @Override
    public void onResume() {
        super.onResume();
        initializeFragment();
        // Every resume, not only the first, re-initializes the fragment and reports the tracking
        // name.
        getChoosewellActivity().trackFragment(getTrackingName());
    }
    
    @Override
    public void initializeFragment() {
        // A subclass that overrides this without calling super leaves the flag at its default
        // false, so onTop keeps the category action bar.
        mHideCategoryActionBar = true;
    }

    @Override
    public void onTop() {
        // Called from the host's back-stack listener when this fragment becomes the top entry or,
        // with an empty stack, the root again.
        if (this.mHideCategoryActionBar)
            this.getChoosewellActivity().removeCategoryActionBar();
    }


    @Override
    public String generateUuid() {
        return ChoosewellUtils.generateUuid();
    }


    /**
     * Derived classes will determine the appropriate layout
     * @return A layout resource id, or a negative value to create no view
     */
    public abstract int getFragmentLayout();
    
    /**
     * Override this function in derived classes to customize the layout.
     * @param layout the inflated fragment layout
     */
    public void customizeLayout(View layout) {
        
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        
        final int fragLayout = this.getFragmentLayout();
        // A negative layout id yields a null view, so the fragment has no UI.
        if (fragLayout > -1) {
            view = inflater.inflate(fragLayout, container, false);
            view.setBackgroundColor(getResources().getColor(R.color.grayBg));
            // Clickable so taps are consumed here and do not reach the fragment beneath, because
            // showNewFragment adds non-root fragments over the root in the same container.
            view.setClickable(true);
            
            this.customizeLayout(view);
        }
        
        return view;
    }
    
    
    @Override
    public void showNewFragment(Intent intent) {
        // Does nothing once the fragment is detached and getActivity returns null; the other
        // overloads below behave the same way.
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
        // Throws ClassCastException if the host activity is not a ChoosewellActivity.
        return (ChoosewellActivity) getActivity();
    }
    
    
    public String getTextboxValue(View container, int id) {
        if (container != null) {
            // Returns null when container is null or has no view with this id; the view found is
            // cast before the check, so it must be a Textbox.
            final Textbox tb = (Textbox) container.findViewById(id);
            if (tb != null && tb instanceof Textbox) {
                return tb.getValue();
            }
        }
        
        return null;
    }
    
    
    public Date getDateSelectorValue(View container, int id) {
        if (container != null) {
            final DateSelector ds = (DateSelector) container.findViewById(id);
            if (ds != null && ds instanceof DateSelector) {
                return ds.getDate();
            }
            
        }
        
        return null;
    }

    
    public boolean getToggleValue(View container, int id) {
        if (container != null) {
            // A missing container or toggle reads as unchecked, so false.
            Toggle t = (Toggle) container.findViewById(id);
            if (t != null && t instanceof Toggle) {
                return t.isChecked();
            }
            
        }
        
        return false;
    }
    
    
    public String getDropdownValue(View container, int id) {
        if (container != null) {
            Dropdown d = (Dropdown) container.findViewById(id);
            if (d != null && d instanceof Dropdown) {
                // Gives the selected item's toString, or null when nothing is selected or the view
                // is missing.
                Object value = d.getSelectedItem();
                
                if (value != null)
                    return value.toString();
            }
            
        }
        
        return null;
    }
    

    public String getShortDate(Date date) {
        String s;
        
        if (date == null) {
            s = null;
        } else {
            // Short style in the default locale, so the text varies with device settings.
            DateFormat sdf = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
            s = sdf.format(date);
        }
        
        return s;
    }
    
    public String getShortDateOrBlank(Date date) {
        String s = getShortDate(date);
        // Returns an empty string instead of null when the date is null.
        return (date == null ? "" : s);
    }
    
    /** Displays a toast message. */
    @Override
    public void makeToast(int resId) {
        ChoosewellUtils.makeToast(getActivity(), resId);
    }
    
    @Override
    public String getStaticTrackingName() {
        // showNewFragment calls this on a freshly instantiated fragment before it is attached. It
        // uses the result as both the tag and the back-stack name, so getTrackingName must work
        // without a host and differ between screens looked up by tag.
        return this.getTrackingName();
    }
    
}
