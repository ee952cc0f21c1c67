/*
 * Shows the user's current rank, its badge and message, a progress bar toward the rank's upper
 * bound, the next rank's badge, and the points still needed. Points, next rank and points to go
 * come from the UserBarFragment fields. updateView derives the current rank from those points and
 * writes every widget. It runs from customizeLayout and again from onTop, after super.onTop has
 * reloaded the user values.
 */
package org.selmeno.mypath.main;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.StaticDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Rank;

public class RankFragment extends UserBarFragment
{

   private Rank mCurrentRank;
   private Bitmap mCurrentRankBitmap;
   private Bitmap mNextRankBitmap;
   private String mFullName;
   private int mDrawablePadding;
   private int mProgressBarHeight;

   @Override
   public int getFragmentLayout()
   {
      return R.layout.main_rank;
   }

   @Override
   public void customizeLayout(View layout)
   {
      super.customizeLayout(layout);

      updateView(layout);
   }

   private void updateView(View v)
   {
      ChoosewellActivity activity = getChoosewellActivity();
      Resources res = getResources();
      StaticDatabaseHelper staticDbHelper = activity.getStaticDbHelper();

      mCurrentRank = staticDbHelper.getCurrentRank(mPoints);
      mFullName = activity.getUserDbHelper().getActiveProfile().getFullName();
      mDrawablePadding = (int)res.getDimension(R.dimen.drawable_padding);
      mProgressBarHeight = (int)res.getDimension(R.dimen.progress_bar_height);

      final ImageView nextRankIcon = (ImageView)v.findViewById(R.id.nextRankIcon);
      final ImageView nextRankUpArrow = (ImageView)v.findViewById(R.id.nextRankUpArrow);
      final TextView nextRankPoints = (TextView)v.findViewById(R.id.nextRankPoints);
      // With no next rank, or an image that does not decode, the icon goes INVISIBLE rather than
      // GONE, so it keeps its space in the layout.
      if(mNextRank == null)
      {
         nextRankIcon.setVisibility(View.INVISIBLE);
      }
      else
      {
         mNextRankBitmap = ChoosewellUtils.decodeBlob(mNextRank.getImage());
         if(mNextRankBitmap == null)
         {
            nextRankIcon.setVisibility(View.INVISIBLE);
         }
         else
         {
            BitmapDrawable nextRankIconDrawable = new BitmapDrawable(res, mNextRankBitmap);
            nextRankIcon.setImageDrawable(nextRankIconDrawable);
            nextRankIcon.setVisibility(View.VISIBLE);
         }
      }

      final ImageView currentRankIcon = (ImageView)v.findViewById(R.id.currentRankIcon);
      mCurrentRankBitmap = ChoosewellUtils.decodeBlob(mCurrentRank.getImage());
      if(mCurrentRankBitmap == null)
      {
         currentRankIcon.setVisibility(View.INVISIBLE);
      }
      else
      {
         BitmapDrawable currentRankIconDrawable = new BitmapDrawable(res, mCurrentRankBitmap);
         currentRankIcon.setImageDrawable(currentRankIconDrawable);
         currentRankIcon.setVisibility(View.VISIBLE);
      }

      TextView currentRankLabel = (TextView)v.findViewById(R.id.rankLabel);
      currentRankLabel.setText(mCurrentRank.getName());

      if(mCurrentRankBitmap != null)
      {
         BitmapDrawable bd = new BitmapDrawable(res, mCurrentRankBitmap);
         // Copies the bounds of the label's right-hand compound drawable so the badge takes its
         // size. This requires rankLabel to have a right drawable set at this point.
         bd.setBounds(currentRankLabel.getCompoundDrawables()[2].copyBounds());
         currentRankLabel.setCompoundDrawables(null, null, bd, null);
      }
      else
      {
         currentRankLabel.setCompoundDrawables(null, null, null, null);
      }

      currentRankLabel.setCompoundDrawablePadding(mDrawablePadding);

      int minPoints = mCurrentRank.getMinPoints();
      TextView minPointsTextView = (TextView)v.findViewById(R.id.currentPoints);
      minPointsTextView.setText(ChoosewellUtils.sNumberFormat.format(minPoints));

      TextView currentRankDescription = (TextView)v.findViewById(R.id.rankDescription);
      String descriptionText = mCurrentRank.getMessage();
      if(descriptionText == null)
      {
         currentRankDescription.setVisibility(View.GONE);
      }
      else
      {
         currentRankDescription.setText(descriptionText);
         currentRankDescription.setVisibility(View.VISIBLE);
      }

      float ratio;
      // Points above the rank's maximum fill the bar and hide the up arrow and the next-rank
      // points.
      if(mPoints > mCurrentRank.getMaxPoints())
      {
         ratio = 1f;
         nextRankUpArrow.setVisibility(View.GONE);
         nextRankPoints.setVisibility(View.GONE);
      }
      else
      {
         // Progress within the rank's band. For example, min 100, max 300 and 250 points gives
         // 150/200 = 0.75. Multiplying by 1f first makes this float division; plain long division
         // would truncate it to 0.
         ratio = 1f * (mPoints - minPoints) / (mCurrentRank.getMaxPoints() - minPoints);
         nextRankPoints.setText(ChoosewellUtils.sNumberFormat.format(mCurrentRank.getMaxPoints()));
      }
      // Both bars have zero width, so their weights split the row; 0.75 gives three quarters green
      // and one quarter white.
      float inverseRatio = 1f - ratio;

      View greenBar = v.findViewById(R.id.rankGreenBar);
      LinearLayout.LayoutParams greenParams = new LinearLayout.LayoutParams(0, mProgressBarHeight, ratio);
      greenBar.setLayoutParams(greenParams);

      View whiteBar = v.findViewById(R.id.rankWhiteBar);
      LinearLayout.LayoutParams whiteParams = new LinearLayout.LayoutParams(0, mProgressBarHeight, inverseRatio);
      whiteBar.setLayoutParams(whiteParams);

      // mPointsToGo was computed in UserBarFragment from the total points and the next rank.
      ChoosewellUtils.updatePointsToGo(v, res, R.id.rankPointsToGo, mPointsToGo);

      TextView mainHeading = (TextView)v.findViewById(R.id.rankHeading);
      // A blank full name leaves the heading text as it was.
      if(!ChoosewellUtils.isBlank(mFullName))
      {
         mainHeading.setText(mFullName);
      }

   }

   @Override
   public void onTop()
   {
      super.onTop();
      updateView(getActivity().findViewById(R.id.rankContainer));
   }

   @Override
   public String getTrackingName()
   {
      return "Rank";
   }

}
