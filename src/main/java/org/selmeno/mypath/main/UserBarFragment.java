/*
 * Base for screens with a user bar. It loads the active profile, total points, next rank and
 * points to go into protected fields that subclasses read. onCreateView loads them and builds the
 * bar; onTop reloads them and refreshes the bar when userBarContainer is present.
 */
package org.selmeno.mypath.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.StaticDatabaseHelper;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellFragment;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Rank;
import org.selmeno.mypath.framework.values.UserProfile;

public abstract class UserBarFragment extends ChoosewellFragment
{
   protected UserProfile mProfile;
   protected long mPoints;
   protected Rank mNextRank;
   protected long mPointsToGo;

   private void loadUser()
   {
      ChoosewellActivity activity = getChoosewellActivity();

      UserDatabaseHelper userDbHelper = activity.getUserDbHelper();
      mProfile = userDbHelper.getActiveProfile();
      StaticDatabaseHelper staticDbHelper = activity.getStaticDbHelper();

      mPoints = ChoosewellUtils.getTotalPoints(activity.getApplicationContext());
      // The next rank is looked up from the total points, and the points to go are derived from
      // both.
      mNextRank = staticDbHelper.getNextRank(mPoints);
      mPointsToGo = ChoosewellUtils.calculatePointsToGo(mPoints, mNextRank);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // The superclass builds the view first, so the bar has a view group to load into.
      ViewGroup vg = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);

      loadUser();
      ChoosewellUtils.loadUserBar(getChoosewellActivity(), vg, inflater, mProfile);

      return vg;
   }

   @Override
   public void onTop()
   {
      super.onTop();
      View v = getView().findViewById(R.id.userBarContainer);
      // Without a userBarContainer, onTop skips the reload, and the fields keep their values from
      // the last load.
      if(v != null)
      {
         loadUser();
         ChoosewellUtils.updateUserInfoBar(getChoosewellActivity(), v, mProfile);
      }
   }

}
