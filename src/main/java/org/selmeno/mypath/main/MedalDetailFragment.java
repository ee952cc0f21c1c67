/*
 * Shows one medal's name, description and image, plus a row for each of its requirements, loading
 * the medal by the id in the hosting intent. onCreateView loads the medal before calling the
 * superclass, which loads the user bar. It then fills the header and calls updateRequirements.
 * onTop calls updateRequirements again on the detail container, so the rows reflect progress
 * recorded since the screen was built. Tapping a requirement row opens that requirement's activity
 * detail.
 */
package org.selmeno.mypath.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.selmeno.mypath.R;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Category;
import org.selmeno.mypath.framework.values.Medal;
import org.selmeno.mypath.framework.values.MedalRequirement;

public class MedalDetailFragment extends UserBarFragment
{

   /**
    * Id from the MEDAL_ID intent extra; it is kept so that updateRequirements can reload the medal
    * on every refresh.
    */
   private String mMedalId;
   /**
    * Last medal loaded; updateRequirements replaces it. getTrackingName reads it, so that method
    * needs onCreateView to have run first.
    */
   private Medal mMedal;

   @Override
   public int getFragmentLayout()
   {
      return R.layout.main_medal_detail;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      final ChoosewellActivity activity = getChoosewellActivity();

      Intent intent = getIntent();
      mMedalId = intent.getStringExtra(MEDAL_ID);
      mMedal = activity.getStaticDbHelper().getMedal(activity.getApplicationContext(), mMedalId);

      View v = super.onCreateView(inflater, container, savedInstanceState);

      TextView heading = (TextView)v.findViewById(R.id.medalHeading);
      heading.setText(mMedal.getName());
      TextView description = (TextView)v.findViewById(R.id.medalDescription);
      description.setText(mMedal.getDescription());

      final ImageView icon = (ImageView)v.findViewById(R.id.medalIcon);
      icon.setImageBitmap(ChoosewellUtils.decodeBlob(mMedal.getImage()));

      // An incomplete medal hides the medalDetailBack and medalDetailFront views; a complete one
      // leaves them at their layout visibility.
      if(!mMedal.isComplete())
      {
         v.findViewById(R.id.medalDetailBack).setVisibility(View.GONE);
         v.findViewById(R.id.medalDetailFront).setVisibility(View.GONE);
      }

      updateRequirements(v);

      return v;
   }

   private void updateRequirements(View v)
   {

      ViewGroup layout = (ViewGroup)v.findViewById(R.id.medalRequirementsContainer);
      // Clearing first keeps rows from piling up, since onTop calls this again on the same
      // container.
      layout.removeAllViews();
      final ChoosewellActivity activity = getChoosewellActivity();
      // Reloading picks up requirement progress recorded since the last load.
      mMedal = activity.getStaticDbHelper().getMedal(activity.getApplicationContext(), mMedalId);
      List<MedalRequirement> requirements = mMedal.getRequirements();

      for(final MedalRequirement requirement : requirements)
      {
         LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Inflated with no parent, so the row's root layout attributes are not applied; addView
         // at the end of the loop attaches it.
         View row = inflater.inflate(R.layout.row_medal, null);

         TextView activityName = (TextView)row.findViewById(R.id.rowMedalLabel);
         activityName.setText(requirement.getName());

         TextView frequency = (TextView)row.findViewById(R.id.rowMedalRequirementLabel);
         int times = requirement.getNumberOfTimes();
         int quantity = requirement.getQuantity();
         // Clamps the count to the target so the text never goes past it; for example, 5 done of 3
         // needed shows "3/3".
         if(times > quantity) times = quantity;
         frequency.setText(times + "/" + quantity);

         // A completed row gets a blueGreen requirement container, a green checkmark left of the
         // count spaced by drawable_padding, and an actionButtonHighlight row background.
         if(requirement.isComplete()) // Completed requirement
         {
            View requirementContainer = row.findViewById(R.id.rowMedalRequirementContainer);
            Resources res = getResources();
            requirementContainer.setBackgroundColor(res.getColor(R.color.blueGreen));

            frequency.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkmark_green, 0, 0, 0);
            frequency.setCompoundDrawablePadding((int)res.getDimension(R.dimen.drawable_padding));

            row.setBackgroundColor(res.getColor(R.color.actionButtonHighlight));
         }

         row.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v) 
            {
               // Passes Category.all() along with the requirement's activity id.
               activity.showActivityDetail(Category.all(), requirement.getActivityId());
            }
         });

         layout.addView(row);
      }

   }


   @Override
   public void onTop()
   {
      super.onTop();
      // The container is looked up in the activity's view tree by the id medalDetailContainer.
      updateRequirements(getActivity().findViewById(R.id.medalDetailContainer));
   }

   @Override
   public String getTrackingName()
   {
      return mMedal.getName();
   }

   @Override
   public String getStaticTrackingName()
   {
      // Fixed name, unlike getTrackingName, which changes with the medal.
      return "Achievement Detail";
   }

}
