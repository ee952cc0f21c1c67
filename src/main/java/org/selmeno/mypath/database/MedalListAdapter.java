/*
 * Shows a list of medals as grid cells, each with the medal's decoded image and name. The back and
 * front views appear only for completed medals, and recycled cells are reused rather than inflated
 * again.
 */
package org.selmeno.mypath.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.selmeno.mypath.R;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Medal;

public class MedalListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stored as the given reference, so count, items and ids follow whatever this list holds at
	 * each call.
	 */
	private List<Medal> mMedals;
	
	public MedalListAdapter(Context ctx, List<Medal> medals) {
		mContext = ctx;
		mMedals = medals;
	}

	@Override
	public int getCount() {
		return mMedals.size();
	}

	@Override
	public Object getItem(int position) {
		return mMedals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the uuid's hashCode, so a medal keeps the same id wherever it sits in the
		// list.
		return mMedals.get(position).getUuid().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout item;
		if (convertView == null) {
			LayoutInflater inflater =
	                (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item = (RelativeLayout)inflater.inflate(R.layout.grid_item_medal, null);
		} else {
			item = (RelativeLayout)convertView;
		}
		
		Medal medal = mMedals.get(position);
		
		ImageView medalImage = (ImageView)item.findViewById(R.id.medalImage);
		medalImage.setImageBitmap(ChoosewellUtils.decodeBlob(medal.getImage()));
		
		TextView medalLabel = (TextView)item.findViewById(R.id.medalLabel);
		medalLabel.setText(medal.getName());
		
		// Both views are set on every call because a recycled cell may still carry the previous
		// medal's state.
		if (medal.isComplete()) {
			item.findViewById(R.id.medalBack).setVisibility(View.VISIBLE);
			item.findViewById(R.id.medalFront).setVisibility(View.VISIBLE);
		} else {
			item.findViewById(R.id.medalBack).setVisibility(View.GONE);
			item.findViewById(R.id.medalFront).setVisibility(View.GONE);
		}
		
		return item;
	}

}
