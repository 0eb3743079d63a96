/*
 * Home screen built as an accordion of four expandable sections for check-in, check-out, break and
 * leaves, sitting below an expandable header, plus a horizontal single-choice list of break types.
 * Each section's strip collapses the header and the other three sections before toggling its own,
 * so at most one section is open at a time. The break-type list is backed by breakTypeBeans. The
 * adapter reads that list, and the click listener attached in setupRvListener rewrites it and then
 * asks the adapter to redraw.
 */
package com.app.sas_demo.sas_new;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.sas_demo.R;
import com.app.sas_demo.sas_new.adapter.RvBreakTypeAdapter;
import com.app.sas_demo.sas_new.model.BreakTypeBean;

import java.util.ArrayList;

import rjsv.expconslayout.ExpandableConstraintLayout;

public class ActivityHomeNew extends BaseActivity {

    /**
     * Top header. Every strip click collapses it, and no code in this class expands it again.
     */
    ExpandableConstraintLayout exrLayHomeTop;
    ExpandableConstraintLayout expLayCheckin;
    ExpandableConstraintLayout expLayCheckout;
    ExpandableConstraintLayout expLayBreak;
    ExpandableConstraintLayout expLayLeaves;

    LinearLayout layCheckinStrip;
    LinearLayout layCheckoutStrip;
    LinearLayout layBreakStrip;
    LinearLayout layLeavesStrip;

    RecyclerView rvBreakTypes;
    RvBreakTypeAdapter rvBreakTypeAdapter;
    ArrayList<BreakTypeBean> breakTypeBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);

        exrLayHomeTop = findViewById(R.id.exrLayHomeTop);
        expLayCheckin = findViewById(R.id.expLayCheckin);
        expLayCheckout = findViewById(R.id.expLayCheckout);
        expLayBreak = findViewById(R.id.expLayBreak);
        expLayLeaves = findViewById(R.id.expLayLeaves);

        layCheckinStrip = findViewById(R.id.layCheckinStrip);
        layCheckoutStrip = findViewById(R.id.layCheckoutStrip);
        layBreakStrip = findViewById(R.id.layBreakStrip);
        layLeavesStrip = findViewById(R.id.layLeavesStrip);


        // All four sections start collapsed, while the header keeps the state its layout gives it.
        expLayCheckin.collapse();
        expLayCheckout.collapse();
        expLayBreak.collapse();
        expLayLeaves.collapse();


        // Each strip follows the same pattern: close the header and the other sections, then
        // toggle this one. A second tap on an open strip therefore closes it and leaves every
        // section collapsed.
        layCheckinStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exrLayHomeTop.isExpanded()) {
                    exrLayHomeTop.collapse();
                }
                if (expLayCheckout.isExpanded()) {
                    expLayCheckout.collapse();
                }
                if (expLayBreak.isExpanded()) {
                    expLayBreak.collapse();
                }
                if (expLayLeaves.isExpanded()) {
                    expLayLeaves.collapse();
                }

                expLayCheckin.toggle();
            }
        });

        layCheckoutStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exrLayHomeTop.isExpanded()) {
                    exrLayHomeTop.collapse();
                }
                if (expLayCheckin.isExpanded()) {
                    expLayCheckin.collapse();
                }
                if (expLayBreak.isExpanded()) {
                    expLayBreak.collapse();
                }
                if (expLayLeaves.isExpanded()) {
                    expLayLeaves.collapse();
                }

                expLayCheckout.toggle();
            }
        });

        layBreakStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exrLayHomeTop.isExpanded()) {
                    exrLayHomeTop.collapse();
                }
                if (expLayCheckin.isExpanded()) {
                    expLayCheckin.collapse();
                }
                if (expLayCheckout.isExpanded()) {
                    expLayCheckout.collapse();
                }
                if (expLayLeaves.isExpanded()) {
                    expLayLeaves.collapse();
                }

                expLayBreak.toggle();
            }
        });

        layLeavesStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exrLayHomeTop.isExpanded()) {
                    exrLayHomeTop.collapse();
                }
                if (expLayCheckin.isExpanded()) {
                    expLayCheckin.collapse();
                }
                if (expLayBreak.isExpanded()) {
                    expLayBreak.collapse();
                }
                if (expLayCheckout.isExpanded()) {
                    expLayCheckout.collapse();
                }
                expLayLeaves.toggle();
            }
        });

        //============ setup break types rv ==========
        breakTypeBeans.clear();
        // Lunch starts selected; the isSelected flags are the selection state the adapter shows,
        // and after any click the listener leaves exactly one of them true.
        breakTypeBeans.add(new BreakTypeBean("Lunch", true));
        breakTypeBeans.add(new BreakTypeBean("Personal", false));
        breakTypeBeans.add(new BreakTypeBean("Emergency", false));
        rvBreakTypes = (RecyclerView) findViewById(R.id.rvBreakTypes);
        // activity is set in BaseActivity.onCreate, which is why super.onCreate must run before
        // this setup.
        rvBreakTypes.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvBreakTypeAdapter = new RvBreakTypeAdapter(activity, breakTypeBeans);
        rvBreakTypes.setAdapter(rvBreakTypeAdapter);
        setupRvListener();

    }

    /**
     * Makes the break-type list single-choice. A click sets isSelected on the clicked position
     * only and clears it on every other row. notifyDataSetChanged then rebinds all rows, because
     * two rows can change at once. Example: with Lunch selected, tapping position 2 leaves Lunch
     * false, Personal false and Emergency true. The method must run after rvBreakTypeAdapter is
     * created; otherwise the null check skips attaching the listener.
     */
    void setupRvListener() {
        if (rvBreakTypeAdapter != null) {
            rvBreakTypeAdapter.setOnItemClickListener(new RvBreakTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    System.out.println("--click pos : " + position);
                    for (int i = 0; i < breakTypeBeans.size(); i++) {
                        if (i == position) {
                            breakTypeBeans.get(i).isSelected = true;
                        } else {
                            breakTypeBeans.get(i).isSelected = false;
                        }
                        System.out.println("-- pos: " + position + " isselected: " + breakTypeBeans.get(i).isSelected);
                    }
                    rvBreakTypeAdapter.notifyDataSetChanged();

                }

            });
        }
    }
}
