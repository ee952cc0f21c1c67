/*
 * Shows a congratulation popup for either a medal or a rank, chosen by the POPUP_TYPE intent
 * extra. customizeLayout loads that medal or rank from the static database, fills the heading,
 * badge, points and description, and wires the close and share buttons. The buttons and
 * getTrackingName branch on the same mType. Close logs an event and asks the activity to hide the
 * popup. Share logs an event and fires a plain-text send intent.
 */
package org.selmeno.mypath.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.StaticDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellFragment;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Medal;
import org.selmeno.mypath.framework.values.Rank;
import org.selmeno.mypath.ui.TextHeading;

public class PopupFragment extends ChoosewellFragment
{
   /**
    * Values of the POPUP_TYPE extra. Any other value, including the -1 default when the extra is
    * absent, loads nothing and leaves the texts and badge unset.
    */
   public static final int MEDAL_POPUP = 0;
   public static final int RANK_POPUP = 1;

   /**
    * Popup kind read in customizeLayout; the click handlers and getTrackingName branch on it.
    */
   private int mType;

   /**
    * Only the field matching mType is loaded; the other stays null.
    */
   private Rank mRank;
   private Medal mMedal;

   @Override
   public int getFragmentLayout()
   {
      return R.layout.main_popup;
   }

   @Override
   public void initializeFragment()
   {
   }

   @Override
   public void customizeLayout(View layout)
   {
      super.customizeLayout(layout);

      Intent intent = getIntent();
      mType = intent.getIntExtra(POPUP_TYPE, -1);
      final ChoosewellActivity activity = getChoosewellActivity();
      StaticDatabaseHelper staticDbHelper = activity.getStaticDbHelper();
      String medalId;
      String rankId;
      switch(mType)
      {
         case MEDAL_POPUP:
            medalId = intent.getStringExtra(MEDAL_ID);
            mMedal = staticDbHelper.getMedal(activity.getApplicationContext(), medalId);
            break;
         case RANK_POPUP:
            rankId = intent.getStringExtra(RANK_ID);
            mRank = staticDbHelper.getRank(rankId);
            break;
      }

      TextView congrats = (TextView)layout.findViewById(R.id.popupCongrats);
      TextHeading heading = (TextHeading)layout.findViewById(R.id.popupHeading);
      ImageView badge = (ImageView)layout.findViewById(R.id.popupBadge);
      // Stays null for an unknown type or when decodeBlob returns null; in those cases the badge
      // keeps the layout's image.
      Bitmap badgeIcon = null;
      TextView points = (TextView)layout.findViewById(R.id.popupPoints);
      TextView description = (TextView)layout.findViewById(R.id.popupDescription);

      switch(mType)
      {
         case MEDAL_POPUP:
            congrats.setText(R.string.popupCongratsMedal);
            heading.setText(mMedal.getName());
            badgeIcon = ChoosewellUtils.decodeBlob(mMedal.getImage());
            points.setVisibility(View.GONE);
            description.setText(mMedal.getDescription());

            // Medal popups show popupBack and popupFront, and rank popups hide them; both branches
            // set them explicitly.
            layout.findViewById(R.id.popupBack).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.popupFront).setVisibility(View.VISIBLE);

            break;
         case RANK_POPUP:
            congrats.setText(R.string.popupCongratsRank);
            heading.setText(mRank.getName());
            badgeIcon = ChoosewellUtils.decodeBlob(mRank.getImage());
            // Shows the rank's minimum points followed by "+", so 500 becomes "500+". Medal popups
            // hide this field instead.
            points.setText(mRank.getMinPoints() + "+");
            description.setText(mRank.getMessage());

            layout.findViewById(R.id.popupBack).setVisibility(View.GONE);
            layout.findViewById(R.id.popupFront).setVisibility(View.GONE);

            break;
      }
      if(badgeIcon != null)
      {
         badge.setImageBitmap(badgeIcon);
      }

      Button btnClose = (Button)layout.findViewById(R.id.btnPopupClose);
      btnClose.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            switch(mType)
            {
               case MEDAL_POPUP:
                  activity.trackEvent("Achievement Notification", "Cancel", mMedal.getName());
                  break;
               case RANK_POPUP:
                  activity.trackEvent("Rank Notification", "Cancel", mRank.getName());
                  break;
            }
            // Hiding is left to the hosting activity's hidePopup.
            getChoosewellActivity().hidePopup();
         }
      });

      Button btnShare = (Button)layout.findViewById(R.id.btnPopupShare);
      btnShare.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            ChoosewellActivity activity = getChoosewellActivity();
            // Stays empty for an unknown type, so the send intent carries empty text.
            String text = "";
            switch(mType)
            {
               case MEDAL_POPUP:
                  activity.trackEvent("Achievement Notification", "Share", mMedal.getName());
                  text = activity.getString(R.string.shareMedal);
                  // String.replace puts the name in place of every "%s" in the template.
                  text = text.replace("%s", mMedal.getName());
                  break;
               case RANK_POPUP:
                  activity.trackEvent("Rank Notification", "Share", mRank.getName());
                  text = activity.getString(R.string.shareRank);
                  text = text.replace("%s", mRank.getName());
                  break;
            }

            // An implicit ACTION_SEND with type text/plain goes to whichever app accepts plain
            // text; it is not wrapped in a chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
         }
      });
   }

   @Override
   public String getTrackingName()
   {
      String result;
      // Returns the same names used as event categories by the buttons; an unknown type falls back
      // to "Popup".
      switch(mType)
      {
         case MEDAL_POPUP:
            result = "Achievement Notification";
            break;
         case RANK_POPUP:
            result = "Rank Notification";
            break;
         default:
            result = getStaticTrackingName();
      }
      return result;
   }

   @Override
   public String getStaticTrackingName()
   {
      return "Popup";
   }

   @Override
   public void onTop()
   {
      // Set before super.onTop runs, so any use of the flag there sees false.
      mHideCategoryActionBar = false;

      super.onTop();
   }

}
