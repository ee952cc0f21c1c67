/*
 * Shows the active profile's medals in a grid, under a message that counts the medals earned, and
 * opens MedalDetailFragment for a tapped medal. updateView builds both parts on create and again
 * in onTop, and sets a new adapter each time. The clicked position indexes mMedals, which is the
 * same list handed to the adapter, so positions line up.
 */
package org.selmeno.mypath.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.MedalListAdapter;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.values.Medal;
import org.selmeno.mypath.framework.values.UserProfile;

public class MedalsFragment extends UserBarFragment implements AdapterView.OnItemClickListener
{

   /**
    * The same list given to the grid adapter; onItemClick depends on its positions matching the
    * grid's.
    */
   private List<Medal> mMedals;
   /**
    * Earned-medal count read from the user database at the last refresh.
    */
   private int mMedalsCount;

   @Override
   public int getFragmentLayout()
   {
      return R.layout.main_medals;
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View v = super.onCreateView(inflater, container, savedInstanceState);

      updateView(v);

      return v;
   }

   @Override
   public void onTop()
   {
      super.onTop();
      updateView(getActivity().findViewById(R.id.medalContainer));
   }

   private void updateView(View v)
   {
      final ChoosewellActivity activity = getChoosewellActivity();
      Context ctx = activity.getApplicationContext();

      TextView medalTextView = (TextView)v.findViewById(R.id.medalMessage);
      // Reset to visible because an earlier refresh with zero medals may have hidden it.
      medalTextView.setVisibility(View.VISIBLE);
      mMedalsCount = getChoosewellActivity().getUserDbHelper().getMedalsCount();
      // Zero hides the message. One uses the singular string. Any higher count replaces every "%s"
      // in the plural string; for example, 4 puts "4" there.
      switch(mMedalsCount)
      {
         case 0:
            medalTextView.setVisibility(View.GONE);
            break;
         case 1:
            medalTextView.setText(R.string.earnedMedal);
            break;
         default:
         {
            String medalMessage = getString(R.string.earnedMedals);
            medalTextView.setText(medalMessage.replace("%s", String.valueOf(mMedalsCount)));
         }
      }

      UserProfile profile = activity.getUserDbHelper().getActiveProfile();

      // The static database query is given the active profile's gender along with the context.
      mMedals = activity.getStaticDbHelper().getAllMedals(ctx, profile.getGender());
      MedalListAdapter adapter = new MedalListAdapter(ctx, mMedals);

      GridView grid = (GridView)v.findViewById(R.id.medalGrid);
      grid.setAdapter(adapter);
      grid.setOnItemClickListener(this);

   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
   {
      Medal medal = mMedals.get(pos);

      getChoosewellActivity().trackEvent("Show", "Medal", medal.getName());

      Intent intent = new Intent();
      intent.setClass(getActivity().getApplicationContext(), MedalDetailFragment.class);
      // Only the uuid is passed; the detail screen reloads the medal by that id.
      intent.putExtra(MEDAL_ID, medal.getUuid());
      showNewFragment(intent);
   }

   @Override
   public String getTrackingName()
   {
      return "Medals";
   }

}
