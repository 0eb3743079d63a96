/*
 * Feeds RvSelectableAdapter the break types: each row's label is its breakType and its mark is its
 * isSelected flag. The adapter keeps the caller's list itself, so the caller changes selection by
 * setting isSelected on those beans.
 */
package com.app.sas_demo.sas_new.adapter;

import android.app.Activity;

import com.app.sas_demo.sas_new.model.BreakTypeBean;

import java.util.ArrayList;

/**
 * The break types to choose from, the selected one marked.
 */
public class RvBreakTypeAdapter extends RvSelectableAdapter {

    ArrayList<BreakTypeBean> breakTypeBeans;

    public RvBreakTypeAdapter(Activity activity, ArrayList<BreakTypeBean> breakTypeBeans) {
        super(activity);
        this.breakTypeBeans = breakTypeBeans;
    }

    @Override
    String getText(int position) {
        return breakTypeBeans.get(position).breakType;
    }

    @Override
    boolean isSelected(int position) {
        return breakTypeBeans.get(position).isSelected;
    }

    @Override
    public int getItemCount() {
        return breakTypeBeans.size();
    }
}
