/*
 * Shows notifications in rows of the newer layout with a title, body and time, and marks unread
 * entries with a translucent dark blue background. Each row is inflated once with a ViewHolder
 * stored as its tag. Every getView call resets the background and the text from the entry at that
 * position in the held list.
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
import com.app.sas_demo.model.NotificationBean;

import java.util.ArrayList;

public class NotificationAdapterNew extends ArrayAdapter<NotificationBean> {

	Activity activity;
	ArrayList<NotificationBean> notificationBeens;

	public NotificationAdapterNew(Activity activity, ArrayList<NotificationBean> notificationBeens) {
		// Only the layout reaches the base class; the count and the data come from the held list.
		super(activity, R.layout.notif_list_row_new);

		this.activity = activity;
		this.notificationBeens = notificationBeens;
	}
	
	@Override
	public int getCount() {
		return notificationBeens.size();
	}
	
	static class ViewHolder {
		TextView tvNotifTittle, tvNotifContent, tvNotifGeofence, tvNotifTime;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The holder starts null and is assigned in one of the two branches before it is used.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater viewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = viewInflater.inflate(R.layout.notif_list_row_new, null);

			viewHolder = new ViewHolder();
			viewHolder.tvNotifTittle = (TextView) convertView.findViewById(R.id.tvNotifTittle);
			viewHolder.tvNotifContent = (TextView) convertView.findViewById(R.id.tvNotifContent);
			viewHolder.tvNotifGeofence = (TextView) convertView.findViewById(R.id.tvNotifGeofence);
			viewHolder.tvNotifTime = (TextView) convertView.findViewById(R.id.tvNotifTime);
			convertView.setTag(viewHolder);
			convertView.setTag(R.id.tvNotifTittle, viewHolder.tvNotifTittle);
			convertView.setTag(R.id.tvNotifContent, viewHolder.tvNotifContent);
			convertView.setTag(R.id.tvNotifGeofence, viewHolder.tvNotifGeofence);
			convertView.setTag(R.id.tvNotifTime, viewHolder.tvNotifTime);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Highlight unread notifications
		if(notificationBeens.get(position).isRead){
			// Read entries are transparent and unread ones dark blue; both branches exist so a
			// recycled row drops the colour of its earlier entry.
			convertView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
		}else{
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.app_bluedark_transp));
		}
		
		// tvNotifGeofence is cached but not written, so it shows its layout text.
		viewHolder.tvNotifTittle.setText(notificationBeens.get(position).tittle);
		viewHolder.tvNotifContent.setText(notificationBeens.get(position).body);
		viewHolder.tvNotifTime.setText(notificationBeens.get(position).dateTime);

		return convertView;
	}
}
