/*
 * Abstract RecyclerView adapter whose subclasses supply each row's text and selected state through
 * getText and isSelected. onBindViewHolder reads both on every bind and paints the chip app_orange
 * when selected and top_blue otherwise. The adapter keeps no selection of its own, so the listener
 * changes the subclass's state. The new colours appear only after the rows are bound again, for
 * example after notifyDataSetChanged.
 */
package com.app.sas_demo.sas_new.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.sas_demo.R;

/**
 * A horizontal row of choices, each shown as a chip that is coloured while it is selected. A tap
 * is handed to the OnItemClickListener, which decides what is selected.
 */
public abstract class RvSelectableAdapter extends RecyclerView.Adapter<RvSelectableAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Used both to inflate each row and to resolve the two chip colours.
     */
    Activity activity;
    OnItemClickListener onItemClickListener;

    RvSelectableAdapter(Activity activity) {
        this.activity = activity;
    }

    abstract String getText(int position);

    /**
     * Asked again on every bind, so the value must reflect the subclass's current state rather
     * than a cached one.
     */
    abstract boolean isSelected(int position);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.rv_selectable_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        boolean selected = isSelected(position);
        holder.tvItem.setText(getText(position));
        holder.tvItem.setSelected(selected);
        holder.tvItem.setBackgroundColor(activity.getResources().getColor(selected ? R.color.app_orange : R.color.top_blue));
        // A fresh listener is set on each bind because holders are reused for other rows. It reads
        // getAdapterPosition at click time rather than capturing position, so a row moved since
        // binding reports its current index. A row already removed reports NO_POSITION (-1).
        holder.tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvItem;

        ViewHolder(View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tvItem);
        }
    }
}
