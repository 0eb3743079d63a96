/*
 * Lists notifications with a title, body and time, and tints the unread ones. getView builds each
 * row once and caches its four text views in a ViewHolder tag. On every call it sets the
 * background from the entry's read flag and refills the texts from the held list.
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

public class NotificationAdapter extends ArrayAdapter<NotificationBean> {

	Activity activity;
	ArrayList<NotificationBean> notificationBeens;

	public NotificationAdapter(Activity activity, ArrayList<NotificationBean> notificationBeens) {
		// The base class holds no items; getCount reports the size of the held list instead.
		super(activity, R.layout.notif_list_row);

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

		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater viewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = viewInflater.inflate(R.layout.notif_list_row, null);

			viewHolder = new ViewHolder();
			viewHolder.tvNotifTittle = (TextView) convertView.findViewById(R.id.tvNotifTittle);
			viewHolder.tvNotifContent = (TextView) convertView.findViewById(R.id.tvNotifContent);
			viewHolder.tvNotifGeofence = (TextView) convertView.findViewById(R.id.tvNotifGeofence);
			viewHolder.tvNotifTime = (TextView) convertView.findViewById(R.id.tvNotifTime);
			// The plain tag carries the holder that the recycle branch casts back; the keyed tags
			// store each view under its id.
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
			// Read entries get a transparent background and unread ones a translucent orange; both
			// cases must be set because a recycled row keeps the last colour it was given.
			convertView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
		}else{
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.app_orange_transp));
		}
		
		// tvNotifGeofence is not written here, so it keeps whatever text its layout gives it.
		viewHolder.tvNotifTittle.setText(notificationBeens.get(position).tittle);
		viewHolder.tvNotifContent.setText(notificationBeens.get(position).body);
		viewHolder.tvNotifTime.setText(notificationBeens.get(position).dateTime);

		return convertView;
	}
}
