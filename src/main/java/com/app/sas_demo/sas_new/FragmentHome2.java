/*
 * Builds a home screen with a top panel and four collapsible sections: check-in, check-out, break
 * and leaves. Tapping a section's strip collapses every other section, including the top one,
 * toggles its own section and hides only its own strip. The break list holds three fixed entries.
 * The leaves list comes from SharedPrefsHelper. Each list keeps at most one row selected by
 * clearing all flags but the tapped one. In onStart a stored "isOnBreak" flag may open
 * ActivityBreak, and a background loop calls the host's diplayTime about once a second; onStop
 * interrupts that loop.
 */
package com.app.sas_demo.sas_new;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.sas_demo.ActivityBreak;
import com.app.sas_demo.R;
import com.app.sas_demo.model.LeaveSubjectBean;
import com.app.sas_demo.sas_new.adapter.RvBreakTypeAdapter;
import com.app.sas_demo.sas_new.adapter.RvLeaveSubjectAdapter;
import com.app.sas_demo.sas_new.model.BreakTypeBean;
import com.app.sas_demo.util.DATA;
import com.app.sas_demo.util.SharedPrefsHelper;

import java.util.ArrayList;

import rjsv.expconslayout.ExpandableConstraintLayout;

/**
 * The host must be ActivityHome: onViewCreated, onStart, onStop and CountDownRunner all cast the
 * activity stored in onCreate to that type.
 */
public class FragmentHome2 extends Fragment {

    /**
     * These views belong to this instance's layout, so they go with it when it is destroyed.
     */
    TextView tvTodayDate, tvTodayTime, tvTodayTimeAMPM, tvTodayCheckInTime;
    TextView tvTodayCheckInTimeAMPM, tvTodayCheckOutTime, tvTodayCheckOutTimeAMPM, tvCheckoutLabel;

    /**
     * A second group bound from ids ending in 2, with the same roles as the first group.
     */
    TextView tvTodayDate2, tvTodayTime2, tvTodayTimeAMPM2, tvTodayCheckInTime2;
    TextView tvTodayCheckInTimeAMPM2, tvTodayCheckOutTime2, tvTodayCheckOutTimeAMPM2, tvCheckoutLabel2;

    /**
     * A third group with the ids ending in 3; unlike the first two it has no date view.
     */
    TextView tvTodayTime3, tvTodayTimeAMPM3, tvTodayCheckInTime3;
    TextView tvCheckoutLabel3;
    TextView tvTodayCheckInTimeAMPM3, tvTodayCheckOutTime3, tvTodayCheckOutTimeAMPM3;

    ImageView ivCheckinIcon, ivBreakIcon, ivCheckoutIcon, ivLeavesIcon;

    /**
     * All five sections are looked up in initComponents. The four lower ones are collapsed there,
     * and exrLayHomeTop is collapsed by whichever strip is tapped.
     */
    ExpandableConstraintLayout exrLayHomeTop, expLayCheckin, expLayCheckout, expLayBreak, expLayLeaves;
    /**
     * After any tap exactly one strip is hidden: the one for the section just toggled.
     */
    LinearLayout layCheckinStrip, layCheckoutStrip, layBreakStrip, layLeavesStrip;

    /**
     * Captured once in onCreate and used both as the Context for layout managers and adapters and
     * as the ActivityHome to call into.
     */
    Activity activity;
    SharedPrefsHelper sharedPrefsHelper;

    /**
     * Created with the fragment, not with its view, so initComponents clears it before adding.
     * Without the clear, a second onCreateView would leave six entries instead of three.
     */
    ArrayList<BreakTypeBean> breakTypeBeans = new ArrayList<>();
    RvBreakTypeAdapter rvBreakTypeAdapter;
    RecyclerView rvBreakTypes, rvLeaveTypes;

    /**
     * Reassigned from SharedPrefsHelper each time initComponents runs. The click listener reads
     * this field when it fires, so it uses the latest list.
     */
    ArrayList<LeaveSubjectBean> leaveSubjectBeans;
    RvLeaveSubjectAdapter rvLeaveSubjectAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
        activity = getActivity();
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home2, container, false);
        initComponents(view);
        initComponentLagacy(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception from the cast or the call, including a host that is not ActivityHome, is
        // printed, and view creation still completes.
        try {
            ((ActivityHome)activity).loadAndSyncData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the sections and strips, wires the strip taps, and builds both horizontal lists with
     * their single-selection listeners.
     */
    public void initComponents(View view) {
        exrLayHomeTop = view.findViewById(R.id.exrLayHomeTop);
        expLayCheckin = view.findViewById(R.id.expLayCheckin);
        expLayCheckout = view.findViewById(R.id.expLayCheckout);
        expLayBreak = view.findViewById(R.id.expLayBreak);
        expLayLeaves = view.findViewById(R.id.expLayLeaves);

        layCheckinStrip = view.findViewById(R.id.layCheckinStrip);
        layCheckoutStrip = view.findViewById(R.id.layCheckoutStrip);
        layBreakStrip = view.findViewById(R.id.layBreakStrip);
        layLeavesStrip = view.findViewById(R.id.layLeavesStrip);

        // Every section starts closed, so the first tap on any strip opens its section through
        // toggle().
        expLayCheckin.collapse();
        expLayCheckout.collapse();
        expLayBreak.collapse();
        expLayLeaves.collapse();

        layCheckinStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The other sections are collapsed first so that at most one lower section is open
                // after the tap.
                if(exrLayHomeTop.isExpanded())
                    exrLayHomeTop.collapse();
                if(expLayCheckout.isExpanded())
                    expLayCheckout.collapse();
                if(expLayBreak.isExpanded())
                    expLayBreak.collapse();
                if(expLayLeaves.isExpanded())
                    expLayLeaves.collapse();

                // The strip hides itself right after, so this section cannot be toggled closed
                // from its own strip. Tapping another strip is what collapses it.
                expLayCheckin.toggle();
                layCheckinStrip.setVisibility(View.GONE);
                layCheckoutStrip.setVisibility(View.VISIBLE);
                layBreakStrip.setVisibility(View.VISIBLE);
                layLeavesStrip.setVisibility(View.VISIBLE);
            }
        });

        // Same pattern as the check-in strip, with the check-out section and strip swapped in.
        layCheckoutStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(exrLayHomeTop.isExpanded())
                    exrLayHomeTop.collapse();
                if(expLayCheckin.isExpanded())
                    expLayCheckin.collapse();
                if(expLayBreak.isExpanded())
                    expLayBreak.collapse();
                if(expLayLeaves.isExpanded())
                    expLayLeaves.collapse();
                expLayCheckout.toggle();

                layCheckinStrip.setVisibility(View.VISIBLE);
                layCheckoutStrip.setVisibility(View.GONE);
                layBreakStrip.setVisibility(View.VISIBLE);
                layLeavesStrip.setVisibility(View.VISIBLE);
            }
        });

        // Same pattern for the break section; only the break strip ends up hidden.
        layBreakStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(exrLayHomeTop.isExpanded())
                    exrLayHomeTop.collapse();
                if(expLayCheckin.isExpanded())
                    expLayCheckin.collapse();
                if(expLayCheckout.isExpanded())
                    expLayCheckout.collapse();
                if(expLayLeaves.isExpanded())
                    expLayLeaves.collapse();
                expLayBreak.toggle();

                layCheckinStrip.setVisibility(View.VISIBLE);
                layCheckoutStrip.setVisibility(View.VISIBLE);
                layBreakStrip.setVisibility(View.GONE);
                layLeavesStrip.setVisibility(View.VISIBLE);
            }
        });

        // Same pattern for the leaves section. The collapse checks run in a different order, but
        // since each check is independent the result is the same.
        layLeavesStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(exrLayHomeTop.isExpanded())
                    exrLayHomeTop.collapse();
                if(expLayCheckin.isExpanded())
                    expLayCheckin.collapse();
                if(expLayBreak.isExpanded())
                    expLayBreak.collapse();
                if(expLayCheckout.isExpanded())
                    expLayCheckout.collapse();
                expLayLeaves.toggle();

                layCheckinStrip.setVisibility(View.VISIBLE);
                layCheckoutStrip.setVisibility(View.VISIBLE);
                layBreakStrip.setVisibility(View.VISIBLE);
                layLeavesStrip.setVisibility(View.GONE);
            }
        });

        breakTypeBeans.clear();
        // Lunch starts selected, which fits the one-selected rule enforced by the click listener.
        breakTypeBeans.add(new BreakTypeBean("Lunch", true));
        breakTypeBeans.add(new BreakTypeBean("Personal", false));
        breakTypeBeans.add(new BreakTypeBean("Emergency", false));

        rvBreakTypes = view.findViewById(R.id.rvBreakTypes);
        rvBreakTypes.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rvBreakTypeAdapter = new RvBreakTypeAdapter(activity, breakTypeBeans);
        rvBreakTypes.setAdapter(rvBreakTypeAdapter);
        // Must run after the adapter is created, because the setup does nothing while
        // rvBreakTypeAdapter is null.
        setupRvBreakTypeListener();

        // leaves

        rvLeaveTypes = view.findViewById(R.id.rvLeaveTypes);
        rvLeaveTypes.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // This same list is passed to the adapter and later changed by the click listener before
        // notifyDataSetChanged.
        leaveSubjectBeans = sharedPrefsHelper.getLeaveSubjects();
        rvLeaveSubjectAdapter = new RvLeaveSubjectAdapter(activity, leaveSubjectBeans);
        rvLeaveTypes.setAdapter(rvLeaveSubjectAdapter);
        setupRvLeaveSubjectListener();

    }

    /**
     * Marks only the tapped row as selected. For example, tapping pos 2 leaves Lunch false,
     * Personal false and Emergency true.
     */
    void setupRvBreakTypeListener() {
        if(rvBreakTypeAdapter != null) {
            rvBreakTypeAdapter.setOnItemClickListener(new RvBreakTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    System.out.println("--click pos : " + pos);
                    for (int i = 0; i < breakTypeBeans.size(); i++) {
                        if (i == pos)
                            breakTypeBeans.get(i).isSelected = true;
                        else
                            breakTypeBeans.get(i).isSelected = false;
                        System.out.println("-- pos: " + pos + " isselected: " + breakTypeBeans.get(i).isSelected);
                    }
                    // A full refresh is used because two rows change: the one that lost the
                    // selection and the one that gained it.
                    rvBreakTypeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Same single-selection logic as the break list, applied to leaveSubjectBeans and its adapter.
     */
    void setupRvLeaveSubjectListener() {
        if(rvLeaveSubjectAdapter != null) {
            rvLeaveSubjectAdapter.setOnItemClickListener(new RvLeaveSubjectAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    System.out.println("--click pos : " + pos);
                    for (int i = 0; i < leaveSubjectBeans.size(); i++) {
                        if (i == pos) {
                            leaveSubjectBeans.get(i).isSelected = true;
                        }
                        else
                            leaveSubjectBeans.get(i).isSelected = false;
                        System.out.println("-- pos: " + pos + " isselected: " + leaveSubjectBeans.get(i).isSelected);
                    }
                    rvLeaveSubjectAdapter.notifyDataSetChanged();

                }
            });
        }

    }

    /**
     * Only looks up the date, time and icon views; no text or image is set here.
     */
    public void initComponentLagacy(View view) {
        tvTodayDate = view.findViewById(R.id.tvTodayDate);
        tvTodayTime = view.findViewById(R.id.tvTodayTime);
        tvTodayTimeAMPM = view.findViewById(R.id.tvTodayTimeAMPM);
        tvTodayCheckInTime = view.findViewById(R.id.tvTodayCheckInTime);
        tvTodayCheckInTimeAMPM = view.findViewById(R.id.tvTodayCheckInTimeAMPM);
        tvTodayCheckOutTime = view.findViewById(R.id.tvTodayCheckOutTime);
        tvTodayCheckOutTimeAMPM = view.findViewById(R.id.tvTodayCheckOutTimeAMPM);
        tvCheckoutLabel = view.findViewById(R.id.tvCheckoutLabel);

        tvTodayDate2 = view.findViewById(R.id.tvTodayDate2);
        tvTodayTime2 = view.findViewById(R.id.tvTodayTime2);
        tvTodayTimeAMPM2 = view.findViewById(R.id.tvTodayTimeAMPM2);
        tvTodayCheckInTime2 = view.findViewById(R.id.tvTodayCheckInTime2);
        tvTodayCheckInTimeAMPM2 = view.findViewById(R.id.tvTodayCheckInTimeAMPM2);
        tvTodayCheckOutTime2 = view.findViewById(R.id.tvTodayCheckOutTime2);
        tvTodayCheckOutTimeAMPM2 = view.findViewById(R.id.tvTodayCheckOutTimeAMPM2);
        tvCheckoutLabel2 = view.findViewById(R.id.tvCheckoutLabel2);

        tvTodayTime3 = view.findViewById(R.id.tvTodayTime3);
        tvTodayTimeAMPM3 = view.findViewById(R.id.tvTodayTimeAMPM3);
        tvTodayCheckInTime3 = view.findViewById(R.id.tvTodayCheckInTime3);
        tvTodayCheckInTimeAMPM3 = view.findViewById(R.id.tvTodayCheckInTimeAMPM3);
        tvCheckoutLabel3 = view.findViewById(R.id.tvCheckoutLabel3);
        tvTodayCheckOutTime3 = view.findViewById(R.id.tvTodayCheckOutTime3);
        tvTodayCheckOutTimeAMPM3 = view.findViewById(R.id.tvTodayCheckOutTimeAMPM3);

        ivCheckinIcon = view.findViewById(R.id.ivCheckinIcon);
        ivBreakIcon = view.findViewById(R.id.ivBreakIcon);
        ivCheckoutIcon = view.findViewById(R.id.ivCheckoutIcon);
        ivLeavesIcon = view.findViewById(R.id.ivLeavesIcon);
    }


    @Override
    public void onStart() {

        // Reads the stored flag, defaulting to false when it is absent. When true, it asks the
        // host's openActivity helper to open ActivityBreak.
        Boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
        if(isOnBreak)
        {
            ((ActivityHome)activity).openActivity.open(ActivityBreak.class, false);
        }

        // the clock thread is kept on the host activity
        ((ActivityHome)activity).runnable = new CountDownRunner();
        ((ActivityHome)activity).myThread = new Thread(((ActivityHome)activity).runnable);
        ((ActivityHome)activity).myThread.start();
        // A new thread is started on every onStart. The onStop below interrupts it and clears both
        // references, so each start and stop cycle has its own thread.
        super.onStart();
    }

    @Override
    public void onStop() {
        // The null check lets onStop run safely even when no thread reference is present on the
        // host.
        if (((ActivityHome)activity).myThread != null) {
            ((ActivityHome)activity).myThread.interrupt();
            ((ActivityHome)activity).myThread = null;
            ((ActivityHome)activity).runnable = null;
        }

        super.onStop();
    }

    /**
     * An inner class, so it reads the fragment's activity field. It keeps calling the host's
     * diplayTime roughly every 1000 ms until the thread is interrupted.
     */
    class CountDownRunner implements Runnable{
        @Override
        public void run() {

            // The loop ends only through the interrupt flag, which is set by onStop's interrupt()
            // or by the re-interrupt in the catch below.
            while(!Thread.currentThread().isInterrupted()){

                try {
                    DATA.sysout("countdown running from view video");
                    ((ActivityHome) activity).diplayTime();
                    // If the thread is interrupted while sleeping, sleep throws
                    // InterruptedException and clears the interrupt flag.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Setting the flag again lets the while condition see it, so the loop exits
                    // instead of running forever.
                    Thread.currentThread().interrupt();
                } catch(Exception e){

                }
            }
        }
    }

}
