/*
 * Feeds RvSelectableAdapter the leave subjects: each row's label is the bean's reason and its mark
 * is its isSelected flag. The adapter keeps the caller's list itself, so the caller changes
 * selection by setting isSelected on those beans.
 */
package com.app.sas_demo.sas_new.adapter;

import android.app.Activity;

import com.app.sas_demo.model.LeaveSubjectBean;

import java.util.ArrayList;

/**
 * The leave subjects to choose from, the selected one marked.
 */
public class RvLeaveSubjectAdapter extends RvSelectableAdapter {

    ArrayList<LeaveSubjectBean> leaveSubjectBeans;

    public RvLeaveSubjectAdapter(Activity activity, ArrayList<LeaveSubjectBean> leaveSubjectBeans) {
        super(activity);
        this.leaveSubjectBeans = leaveSubjectBeans;
    }

    @Override
    String getText(int position) {
        return leaveSubjectBeans.get(position).reason;
    }

    @Override
    boolean isSelected(int position) {
        return leaveSubjectBeans.get(position).isSelected;
    }

    @Override
    public int getItemCount() {
        return leaveSubjectBeans.size();
    }
}
