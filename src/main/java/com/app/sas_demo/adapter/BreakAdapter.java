/*
 * Binds each break entry from the supplied list into a row that shows its ordinal and its start
 * and end times. The list is held by reference and sized through getCount. getView inflates a row
 * once, caches its three text views in a ViewHolder stored as the row's tag, and refills them on
 * every call, including when the list hands back a recycled row.
 */
package com.app.sas_demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.sas_demo.R;
import com.app.sas_demo.model.BreakTimeBean;

import java.util.ArrayList;

public class BreakAdapter extends ArrayAdapter<BreakTimeBean> {

	Activity activity;
	ArrayList<BreakTimeBean> breakTimeBeen;

	public BreakAdapter(Activity activity, ArrayList<BreakTimeBean> breakTimeBeen) {
		// The base class receives only the layout, not the items, so the row count comes from the
		// overridden getCount below, which reads the held list.
		super(activity, R.layout.lv_breaks_row);

		this.activity = activity;
		this.breakTimeBeen = breakTimeBeen;
	}
	
	@Override
	public int getCount() {
		return breakTimeBeen.size();
	}
	
	static class ViewHolder {
		TextView tvBreakIn, tvBreakOut, tvBreakNo;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater viewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = viewInflater.inflate(R.layout.lv_breaks_row, null);

			viewHolder = new ViewHolder();
			viewHolder.tvBreakIn = (TextView) convertView.findViewById(R.id.tvBreakIn);
			viewHolder.tvBreakOut = (TextView) convertView.findViewById(R.id.tvBreakOut);
			viewHolder.tvBreakNo = (TextView) convertView.findViewById(R.id.tvBreakNo);
			convertView.setTag(viewHolder);
			// Each keyed tag stores a text view under its own resource id, while the plain tag
			// holds the ViewHolder that the recycle branch reads back.
			convertView.setTag(R.id.tvBreakIn, viewHolder.tvBreakIn);
			convertView.setTag(R.id.tvBreakOut, viewHolder.tvBreakOut);
			convertView.setTag(R.id.tvBreakNo, viewHolder.tvBreakNo);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The ordinal is one-based: position 0 shows "Break 1", position 2 shows "Break 3".
		viewHolder.tvBreakNo.setText("Break "+(position+1));
		viewHolder.tvBreakIn.setText("Start: "+breakTimeBeen.get(position).break_time_in);
		viewHolder.tvBreakOut.setText("End: "+breakTimeBeen.get(position).break_time_out);
		
		// Each view's tag mirrors its displayed text, so code that reads tags gets the same
		// strings.
		viewHolder.tvBreakIn.setTag("Start: "+breakTimeBeen.get(position).break_time_in);
		viewHolder.tvBreakOut.setTag("End: "+breakTimeBeen.get(position).break_time_out);

		return convertView;
	}
}
