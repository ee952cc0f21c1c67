package org.selmeno.mypath.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.util.EmptyStackException;
import java.util.Stack;

import org.selmeno.mypath.R;
import org.selmeno.mypath.framework.values.Category;
import org.selmeno.mypath.main.ActivitiesFragment;
import org.selmeno.mypath.main.ActivityDetailFragment;
import org.selmeno.mypath.main.CategoryFragment;
import org.selmeno.mypath.signup.LandingFragment;
import org.selmeno.mypath.signup.NameFragment;
import org.selmeno.mypath.ui.TextHeading;

/**
 * This class provides our functionality of a Fragment Activity.
 */
public abstract class ChoosewellFragmentActivity extends SherlockAnalyticsActivity implements IChoosewellActivity {
    /** Used to maintain a list of popup fragments. */
    protected Stack<Fragment> mPopups;
    
    /** The view to display in the Action Bar when a tab is selected. */
    protected View mTabActionBarView;
    
    /** 
     * The view to display in the Action Bar when a category is selected to
     * display category-specific data.
     */
    protected View mCategoryActionBarView;
    
    /** Indicates whether to show the Category Action Bar. */
    protected boolean mShowingCategoryActionBar = false;

    
    /** Unique ID for the fragment that is on the top of the stack. */
    protected String mTopFragmentTag = null;
    
    /** Unique ID for the fragment that is at the base of the stack. */
    protected String mRootFragmentTag = null;
    
    /**
     * Back stack entry id to pop back to when the root is replaced or the top is cleared.
     */
    int mBottomFragmentId = 0;
    
    
    /**
     * The back-stack listener is registered before super.onCreate, so transactions run during
     * creation already update the top tag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initBackStack();
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    public void showNewFragment(Intent intent) {
        this.showNewFragment(intent, true);
    }
    
    @Override
    public void showNewFragment(Intent intent, boolean addToBackStack) {
        this.showNewFragment(intent, addToBackStack, false);
    }
    
    /**
     * Root screens (explicit, or one of the three listed classes) pop the whole stack back to
     * mBottomFragmentId, inclusive, and replace the main layout; they are never added to the back
     * stack. CLEAR_TOP pops to that entry without removing it. Other fragments are added into the
     * container of the current root, so a root must already exist, otherwise findFragmentByTag
     * returns null and getId fails.
     */
    @Override
    public void showNewFragment(Intent intent, boolean addToBackStack, boolean rootFragment) {
        String fragClass = intent.getComponent().getClassName();
        
        // Replace, rather than stack on top of, the root screen.
        rootFragment = rootFragment
                || ActivitiesFragment.class.getName().equals(fragClass)
                || LandingFragment.class.getName().equals(fragClass)
                || NameFragment.class.getName().equals(fragClass);
        
        addToBackStack = addToBackStack && (!rootFragment);
        // Tests the CLEAR_TOP bit of the intent flags.
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) > 0;
        
        final FragmentManager fragManager = this.getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        
        int fragmentId = mBottomFragmentId;
        if (fragmentId < 0)
            fragmentId = 0;
        if (rootFragment || clearTop)
            fragManager.popBackStack(fragmentId, rootFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        
        // The tracking name serves both as the fragment tag and as the back-stack entry name;
        // onBackStackChanged and getTopFragment look fragments up by it.
        IChoosewellFragment frag = (IChoosewellFragment) Fragment.instantiate(this.getApplicationContext(), fragClass);
        final String fragTitle = frag.getStaticTrackingName();
        
        if (addToBackStack)
            fragTransaction.addToBackStack(fragTitle);
        frag.setIntent(intent);
        
        if (rootFragment) {
            fragTransaction.replace(R.id.mainLayout, (Fragment) frag, fragTitle);
            mRootFragmentTag = fragTitle;
        } else {
            Fragment topFrag = fragManager.findFragmentByTag(mRootFragmentTag);
            int topFragId = topFrag.getId();
            fragTransaction.add(topFragId, (Fragment) frag, fragTitle);
        }
        
        // Allows commits after state is saved, then executes at once so the new fragment can be
        // found by tag immediately afterwards, as showPopup needs.
        fragTransaction.commitAllowingStateLoss();
        fragManager.executePendingTransactions();
        
        mTopFragmentTag = fragTitle;
    }
    
    public void initBackStack() {
        FragmentManager fragManager = this.getSupportFragmentManager();
        fragManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
           @Override
           public void onBackStackChanged() {
               FragmentManager fragManager = getSupportFragmentManager();
               int count = fragManager.getBackStackEntryCount();
               
               // With entries left, the newest entry's name becomes the top tag. With an empty
               // stack the root is back on top.
               if (count > 0) {
                   FragmentManager.BackStackEntry entry = fragManager.getBackStackEntryAt(count - 1);
                   mTopFragmentTag = entry.getName();
                   
                   final IChoosewellFragment top = getTopFragment();
                   if (top != null)
                       top.onTop();
               } else {
                   mTopFragmentTag = mRootFragmentTag;
                   if (mRootFragmentTag != null) {
                       final IChoosewellFragment rootFrag = (IChoosewellFragment) fragManager.findFragmentByTag(mRootFragmentTag);
                       if (rootFrag != null)
                           rootFrag.onTop();
                   }
               }
           }
        });
    }
    
    public IChoosewellFragment getTopFragment() {
        return mTopFragmentTag == null ? null : (IChoosewellFragment) this.getSupportFragmentManager().findFragmentByTag(mTopFragmentTag);
    }
    
    /** Pops the top entry off the back stack. */
    public void popTheTop() {
        this.getSupportFragmentManager().popBackStack();
    }
    
    public abstract void hideMenu();
    
    public abstract void setMenuEnabled(boolean enabled);
    
    /**
     * Stacks the passed popup fragment on the current fragment.  This
     * popup fragment may later be removed by a call to hidePopup.
     * 
     * @param popupFragment
     * @param id
     * @param intent
     */
    public void showPopup(Class<? extends IChoosewellFragment> popupFragment, String id, Intent intent) {
        this.hideMenu();
        getSupportActionBar().hide();
        
        intent.setClass(this, popupFragment);
        intent.putExtra(TITLE_KEY, id);
        
        this.showNewFragment(intent, true, false);
        
        Fragment frag = (Fragment) this.getTopFragment();
        if (frag != null)
            mPopups.push(frag);
    }
    
    /** Pops the current popup off the stack. */
    public void hidePopup() {
        // Pop old popup
        try {
            Fragment popup = mPopups.pop();

            if (popup != null) {
                final FragmentManager fragManager = this.getSupportFragmentManager();
                final FragmentTransaction ft = fragManager.beginTransaction();
                ft.remove(popup);
                ft.commit();
            }
        } catch (EmptyStackException e) {
            // no op
        }
        
        // Is there a lower popup?
        try {
            mPopups.peek();
        } catch (EmptyStackException e) {
            // no more popups so show the action bar
            this.getSupportActionBar().show();
        }
    }
    
    public void showScreen(Class<? extends IChoosewellFragment> fragment, int id) {
        Intent rootIntent = new Intent(this, fragment);
        rootIntent.putExtra(TITLE_KEY, this.getString(id));
        this.showNewFragment(rootIntent, true, false);
    }
    
    
    /**
     * Displays the detail screen for the passed Category.
     * 
     * @param category
     */
    public void showCategory(Category category) {
        this.trackEvent("Show", "Category", category.getName());
        this.showCategoryActionBar(category);
        
        Intent rootIntent = new Intent(this, CategoryFragment.class);
        rootIntent.putExtra(CATEGORY_ID, category.getUuid());
        this.showNewFragment(rootIntent, true, false);
    }
    
    /**
     * Navigates to the detail screen for the passed activity.
     * @param category
     * @param activityId
     */
    public void showActivityDetail(Category category, String activityId) {
        // Looks up the activity in the static database only for its tracking name; an unknown id
        // fails on getName.
        this.trackEvent("Show", "Activity", this.getStaticDbHelper().getActivity(activityId, this.getUserDbHelper()).getName());
        this.showCategoryActionBar(category);
        
        Intent rootIntent = new Intent(this, ActivityDetailFragment.class);
        rootIntent.putExtra(ACTIVITY_ID, activityId);
        rootIntent.putExtra(CATEGORY_ID, category.getUuid());
        this.showNewFragment(rootIntent, true, false);
    }

    /**
     * A null category changes nothing. The "all" category uses a bundled icon; every other
     * category decodes its image blob, which can be null when the blob is empty.
     */
    public void showCategoryActionBar(Category category) {
        if (category != null) {
            mShowingCategoryActionBar = true;
            
            ActionBar actionBar = this.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setCustomView(mCategoryActionBarView);
            
            TextHeading label = (TextHeading) mCategoryActionBarView.findViewById(R.id.categoryLabel);
            label.setText(category.getName());
            TextView points = (TextView) mCategoryActionBarView.findViewById(R.id.categoryPoints);
            points.setText(String.valueOf(ChoosewellUtils.getTotalPoints(this.getApplicationContext())));
            
            setMenuEnabled(false);
            
            actionBar.setDisplayUseLogoEnabled(true);
            Drawable logo;
            if (Category.ALL.equals(category.getUuid()))
                logo = this.getResources().getDrawable(R.drawable.icon_category_all);
            else
                logo = new BitmapDrawable(this.getResources(), decodeBlob(category.getImage()));
            actionBar.setLogo(logo);
            
            actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.lightGray)));
            actionBar.setIcon(R.drawable.abs__ic_ab_back_holo_light);
        }
    }
    
    /**
     * Undoes showCategoryActionBar: restores the tab view, the menu, the launcher logo and the
     * default colour.
     */
    public void removeCategoryActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(mTabActionBarView);
        setMenuEnabled(true);

        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.drawable.ic_launcher);
        
        actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.actionButtonDefault)));
        mShowingCategoryActionBar = false;
    }
    
    /** Helper method that decodes the passed binary data (e.g., fetched from a SQLite database) into a Bitmap object. */
    public Bitmap decodeBlob(byte[] b) {
        Bitmap bitmap = null;
        if (b != null && b.length != 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inInputShareable = true;
            opts.inPurgeable = true;
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, opts);
        }
        
        return bitmap;
    }
}
