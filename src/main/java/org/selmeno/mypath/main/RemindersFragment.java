/*
 * Lists the user's reminders through a loader, and switches between the list container and the
 * empty container depending on whether the user database has any reminders. onViewCreated wires
 * item clicks, starts the loader and sets the containers. onTop restarts the loader and checks
 * again. Tapping a row opens the activity linked to that reminder.
 */
package org.selmeno.mypath.main;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.SqliteSupport;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.values.Category;

public class RemindersFragment extends UserBarListFragment
{

   @Override
   public int getFragmentLayout()
   {
      return R.layout.main_reminders;
   }

   private void loadData()
   {
      // initLoader reuses an existing reminder loader; onTop uses restartLoader to force a fresh
      // query.
      getLoaderManager().initLoader(REMINDER_LOADER, null, this);
   }

   @Override
   public void onTop()
   {
      super.onTop();
      // Always re-queries on return, whereas loadData's initLoader would keep the existing
      // results.
      getLoaderManager().restartLoader(REMINDER_LOADER, null, this);
      View v = getActivity().findViewById(R.id.listPageContainer);
      updateListView(v);
   }

   @Override
   protected void updateListView(View v)
   {
      // A null view is skipped, since onTop passes the result of an activity-wide lookup.
      if(v != null)
      {
         final ChoosewellActivity activity = getChoosewellActivity();
         // Emptiness comes from a separate hasReminders query, not from the loader's cursor.
         if(activity.getUserDbHelper().hasReminders())
         {
            v.findViewById(R.id.remindersListContainer).setVisibility(View.VISIBLE);
            v.findViewById(R.id.remindersEmptyContainer).setVisibility(View.GONE);
         }
         else
         {
            v.findViewById(R.id.remindersListContainer).setVisibility(View.GONE);
            v.findViewById(R.id.remindersEmptyContainer).setVisibility(View.VISIBLE);
         }
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);

      getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
      {

         @Override
         public void onItemClick(AdapterView<?> parent, View v, int position, long id)
         {
            // The adapter returns a Cursor for the item; its "AActivityID" column names the
            // activity to open with Category.all().
            Cursor c = (Cursor) getListAdapter().getItem(position);
            ChoosewellActivity activity = getChoosewellActivity();
            activity.showActivityDetail(Category.all(),
            SqliteSupport.stringFromCursor(c, "AActivityID"));
         }

      });

      loadData();

      updateListView(view);
   }

   @Override
   public String getTrackingName()
   {
      return "Reminders";
   }

}
