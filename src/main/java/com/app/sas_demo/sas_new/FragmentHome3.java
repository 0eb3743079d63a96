/*
 * Home screen fragment with a top section and four collapsible sections (check-in, check-out,
 * break, leaves), each opened by tapping its strip, plus two horizontal single-choice lists for
 * break types and leave subjects. onCreate captures the host activity and the prefs helper, and
 * onCreateView then binds the views and wires the listeners. The host must be ActivityHome: the
 * fragment asks it to load and sync data, and stores a clock thread on it. That thread is started
 * in onStart, calls the host's diplayTime once a second and is interrupted in onStop.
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
 * Only onViewCreated guards its cast to ActivityHome. The casts in onStart, onStop and the clock
 * runner throw ClassCastException if the host is another activity.
 */
public class FragmentHome3 extends Fragment {

    /**
     * Captured once in onCreate and reused by the adapters, the lifecycle methods and the clock
     * thread.
     */
    Activity activity;
    SharedPrefsHelper sharedPrefsHelper;
    /**
     * The top section is collapsed whenever any strip is tapped. The other four are the sections
     * each strip opens.
     */
    ExpandableConstraintLayout exrLayHomeTop, expLayCheckin, expLayCheckout, expLayBreak, expLayLeaves;
    /**
     * Tappable headers: each one collapses every other section and toggles its own.
     */
    LinearLayout layCheckinStrip, layCheckoutStrip, layBreakStrip, layLeavesStrip;
    /**
     * These label sets and the icons below are only looked up in initComponentLagacy; this class
     * never sets their text or images.
     */
    TextView tvTodayDate, tvTodayTime, tvTodayTimeAMPM, tvTodayCheckInTime, tvTodayCheckInTimeAMPM
            , tvTodayCheckOutTime, tvTodayCheckOutTimeAMPM, tvCheckoutLabel;
    TextView tvTodayDate2, tvTodayTime2, tvTodayTimeAMPM2, tvTodayCheckInTime2, tvTodayCheckInTimeAMPM2
            , tvTodayCheckOutTime2, tvTodayCheckOutTimeAMPM2, tvCheckoutLabel2;
    TextView tvTodayTime3, tvTodayTimeAMPM3, tvTodayCheckInTime3, tvTodayCheckInTimeAMPM3
            , tvCheckoutLabel3, tvTodayCheckOutTime3, tvTodayCheckOutTimeAMPM3;
    ImageView ivCheckinIcon, ivBreakIcon, ivCheckoutIcon, ivLeavesIcon;

    RecyclerView rvBreakTypes;
    /**
     * The same list instance is handed to RvBreakTypeAdapter, so the listener's isSelected changes
     * show up after notifyDataSetChanged.
     */
    ArrayList<BreakTypeBean> breakTypeBeans = new ArrayList<>();
    RvBreakTypeAdapter rvBreakTypeAdapter;

    RecyclerView rvLeaveTypes;
    /**
     * Replaced from prefs on every onCreateView and shared with RvLeaveSubjectAdapter in the same
     * way as breakTypeBeans.
     */
    ArrayList<LeaveSubjectBean> leaveSubjectBeans;
    RvLeaveSubjectAdapter rvLeaveSubjectAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
        // Both fields must be set before onCreateView, because initComponents passes activity to
        // the adapters and reads leave subjects through sharedPrefsHelper.
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home3,
                container, false);

        // Binds the views in the two init methods before returning them, so the lifecycle
        // callbacks that follow find the fields set.
        initComponents(v);
        initComponentLagacy(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists. Any exception, including a failed cast, is printed rather
        // than rethrown, so the screen still shows.
        try {
            ((ActivityHome) activity).loadAndSyncData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initComponents(View rootView) {
        exrLayHomeTop = rootView.findViewById(R.id.exrLayHomeTop);

        expLayCheckin = rootView.findViewById(R.id.expLayCheckin);
        expLayCheckout = rootView.findViewById(R.id.expLayCheckout);
        expLayBreak = rootView.findViewById(R.id.expLayBreak);
        expLayLeaves = rootView.findViewById(R.id.expLayLeaves);

        layCheckinStrip = rootView.findViewById(R.id.layCheckinStrip);
        layCheckoutStrip = rootView.findViewById(R.id.layCheckoutStrip);
        layBreakStrip = rootView.findViewById(R.id.layBreakStrip);
        layLeavesStrip = rootView.findViewById(R.id.layLeavesStrip);

        // Starting with all four sections closed lets the strip listeners keep at most one of them
        // open.
        expLayCheckin.collapse();
        expLayCheckout.collapse();
        expLayBreak.collapse();
        expLayLeaves.collapse();

        // Tapping a strip collapses the top section and the other three, then toggles its own. For
        // example, with check-out open, tapping check-in closes check-out and opens check-in;
        // tapping check-in again closes it and leaves every section closed.
        layCheckinStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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

        // The field lives as long as the fragment, but onCreateView can run again when the view is
        // recreated. Clearing first keeps the list at three entries instead of growing by three
        // each time.
        breakTypeBeans.clear();
        // Lunch starts selected, so the list begins with exactly one chosen item.
        breakTypeBeans.add(new BreakTypeBean("Lunch", true));
        breakTypeBeans.add(new BreakTypeBean("Personal", false));
        breakTypeBeans.add(new BreakTypeBean("Emergency", false));
        rvBreakTypes = rootView.findViewById(R.id.rvBreakTypes);
        rvBreakTypes.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvBreakTypeAdapter = new RvBreakTypeAdapter(activity, breakTypeBeans);
        rvBreakTypes.setAdapter(rvBreakTypeAdapter);
        // Must come after the adapter is created, because setupRvBreakTypeListener does nothing
        // while rvBreakTypeAdapter is null.
        setupRvBreakTypeListener();

        rvLeaveTypes = rootView.findViewById(R.id.rvLeaveTypes);
        rvLeaveTypes.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Leave subjects come from prefs rather than a fixed list, so their count and order follow
        // what was stored.
        leaveSubjectBeans = sharedPrefsHelper.getLeaveSubjects();
        rvLeaveSubjectAdapter = new RvLeaveSubjectAdapter(activity, leaveSubjectBeans);
        rvLeaveTypes.setAdapter(rvLeaveSubjectAdapter);
        setupRvLeaveSubjectListener();
    }

    /**
     * Single selection: the tapped row becomes selected and every other row is cleared. For
     * example, tapping position 2 of Lunch, Personal, Emergency gives false, false, true.
     */
    void setupRvBreakTypeListener() {
        if (rvBreakTypeAdapter != null) {
            rvBreakTypeAdapter.setOnItemClickListener(new RvBreakTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    System.out.println("--click pos : " + position);
                    for (int i = 0; i < breakTypeBeans.size(); i++) {
                        if (i == position) {
                            breakTypeBeans.get(i).isSelected = true;
                        } else {
                            breakTypeBeans.get(i).isSelected = false;
                        }
                        System.out.println("-- pos: " + position + " isselected: " + breakTypeBeans.get(i).isSelected);
                    }
                    // A full refresh is used because two rows change at once: the old selection
                    // and the new one.
                    rvBreakTypeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Same single-selection rule as the break list, applied to leaveSubjectBeans and its adapter.
     */
    void setupRvLeaveSubjectListener() {
        if (rvLeaveSubjectAdapter != null) {
            rvLeaveSubjectAdapter.setOnItemClickListener(new RvLeaveSubjectAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    System.out.println("--click pos : " + position);
                    for (int i = 0; i < leaveSubjectBeans.size(); i++) {
                        if (i == position) {
                            leaveSubjectBeans.get(i).isSelected = true;
                        } else {
                            leaveSubjectBeans.get(i).isSelected = false;
                        }
                        System.out.println("-- pos: " + position + " isselected: " + leaveSubjectBeans.get(i).isSelected);
                    }
                    rvLeaveSubjectAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /*Initialising Legacy UI Components*/
    public void initComponentLagacy(View v) {
        // Binds the three sets of date and time labels and the four section icons. Only the first
        // two sets include a date label.
        tvTodayDate = v.findViewById(R.id.tvTodayDate);
        tvTodayTime = v.findViewById(R.id.tvTodayTime);
        tvTodayTimeAMPM = v.findViewById(R.id.tvTodayTimeAMPM);
        tvTodayCheckInTime = v.findViewById(R.id.tvTodayCheckInTime);
        tvTodayCheckInTimeAMPM = v.findViewById(R.id.tvTodayCheckInTimeAMPM);
        tvTodayCheckOutTime = v.findViewById(R.id.tvTodayCheckOutTime);
        tvTodayCheckOutTimeAMPM = v.findViewById(R.id.tvTodayCheckOutTimeAMPM);
        tvCheckoutLabel = v.findViewById(R.id.tvCheckoutLabel);

        tvTodayDate2 = v.findViewById(R.id.tvTodayDate2);
        tvTodayTime2 = v.findViewById(R.id.tvTodayTime2);
        tvTodayTimeAMPM2 = v.findViewById(R.id.tvTodayTimeAMPM2);
        tvTodayCheckInTime2 = v.findViewById(R.id.tvTodayCheckInTime2);
        tvTodayCheckInTimeAMPM2 = v.findViewById(R.id.tvTodayCheckInTimeAMPM2);
        tvTodayCheckOutTime2 = v.findViewById(R.id.tvTodayCheckOutTime2);
        tvTodayCheckOutTimeAMPM2 = v.findViewById(R.id.tvTodayCheckOutTimeAMPM2);
        tvCheckoutLabel2 = v.findViewById(R.id.tvCheckoutLabel2);

        tvTodayTime3 = v.findViewById(R.id.tvTodayTime3);
        tvTodayTimeAMPM3 = v.findViewById(R.id.tvTodayTimeAMPM3);
        tvTodayCheckInTime3 = v.findViewById(R.id.tvTodayCheckInTime3);
        tvTodayCheckInTimeAMPM3 = v.findViewById(R.id.tvTodayCheckInTimeAMPM3);
        tvCheckoutLabel3 = v.findViewById(R.id.tvCheckoutLabel3);
        tvTodayCheckOutTime3 = v.findViewById(R.id.tvTodayCheckOutTime3);
        tvTodayCheckOutTimeAMPM3 = v.findViewById(R.id.tvTodayCheckOutTimeAMPM3);


        ivCheckinIcon = v.findViewById(R.id.ivCheckinIcon);
        ivBreakIcon = v.findViewById(R.id.ivBreakIcon);
        ivCheckoutIcon = v.findViewById(R.id.ivCheckoutIcon);
        ivLeavesIcon = v.findViewById(R.id.ivLeavesIcon);


    }

    @Override
    public void onStart() {
        // The break flag is read from prefs and defaults to false. When a break is still recorded,
        // the user is sent straight to ActivityBreak, and the clock below still starts.
        boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
        if (isOnBreak) {
            ((ActivityHome) activity).openActivity.open(ActivityBreak.class, false);
        }

        /*Start the clock thread that refreshes the displayed time every second*/
        ((ActivityHome) activity).runnable = new CountDownRunner();
        ((ActivityHome) activity).myThread = new Thread(((ActivityHome) activity).runnable);
        ((ActivityHome) activity).myThread.start();


        // The runner and thread are kept on the host rather than in this fragment, so onStop
        // interrupts the same thread that this call started.
        super.onStart();
    }

    /**
     * Every onStart creates a fresh thread, so interrupting it here ends it for good.
     */
    @Override
    public void onStop() {

        /*Stopping the Thread to stop running*/
        if (((ActivityHome) activity).myThread != null) {
            ((ActivityHome) activity).myThread.interrupt();
            ((ActivityHome) activity).myThread = null;
            ((ActivityHome) activity).runnable = null;
        }

        super.onStop();

    }

    /**
     * Loops until its thread is interrupted, asking the host to redraw the time on each pass.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Logs once per tick.
                    DATA.sysout("countdown running from view video");
                    //updates the current time label
                    ((ActivityHome) activity).diplayTime();

                    // Paces the loop at about one redraw per second. An interrupt during this
                    // sleep throws InterruptedException, which clears the thread's interrupt flag.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Sets the flag again so the while condition sees it and the loop ends.
                    // Without this, the runner would keep ticking after onStop. Other exceptions
                    // are ignored, so the loop keeps running.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

}
