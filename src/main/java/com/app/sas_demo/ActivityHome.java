package com.app.sas_demo;

/**
 * The home screen as the legacy screens and notifications name it (the same screen as
 * sas_new.ActivityHome), and the state handed between home, the scanner and ResultActivity.
 */
public class ActivityHome extends com.app.sas_demo.sas_new.ActivityHome {

    /**
     * What the user is doing: 1 check-in, 2 check-out, 3 break start, 4 break end.
     */
    public static int checkInOrCheckout = 0;

    /**
     * Set when a check-out comes after the day's end time, with the reason the user gave.
     */
    public static boolean day_ended = false;
    public static String day_ended_note = "";
}
