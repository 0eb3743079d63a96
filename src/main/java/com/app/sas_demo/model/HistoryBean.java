/*
 * One day's attendance history entry, including its breaks. The long constructor fills every
 * field. The short one leaves the check-in and check-out locations, IP, device identifiers and
 * images unset, so those fields stay null.
 */
package com.app.sas_demo.model;

import java.util.ArrayList;

public class HistoryBean {
    public  String _id="";
    public  String user_id="";
    public  String dateof="";
    public  String time_in ="";
    public  String time_out="";
    public  String location="";
    public  String type="";
    public  String total_time="";
    public  String break_time_in = "";
    public  String break_time_out ="";
    public  String total_time_duration ="";
    /**
     * The constructors store the caller's list reference as given, so later changes to that list
     * show up here, and it may be null if null was passed.
     */
    public ArrayList<BreakTimeBean> breakTimeBeens;
    /**
     * This field and the ones below have no initializer, so they are null whenever the short
     * constructor is used; read them with a null check.
     */
    public  String location_checkin;
    public  String location_checkout;
    public String user_ip;
    public String imei;
    public String device;
    public String check_in_image;
    public String check_out_image;




    /**
     * This constructor sets all 19 fields, so none of the initial "" values survive unless the
     * caller passes them.
     */
    public HistoryBean(String _id, String user_id, String dateof, String time_in, String time_out, String location,
                       String type, String total_time, String break_time_in, String break_time_out, String total_time_duration,
                       ArrayList<BreakTimeBean> breakTimeBeens, String location_checkin,
                       String location_checkout, String user_ip, String imei,
                       String device, String check_in_image, String check_out_image) {

        this._id = _id;
        this.user_id = user_id;
        this.dateof = dateof;
        this.time_in = time_in;
        this.time_out = time_out;
        this.location = location;
        this.type = type;
        this.total_time = total_time;
        this.break_time_in = break_time_in;
        this.break_time_out = break_time_out;
        this.total_time_duration = total_time_duration;
        this.breakTimeBeens = breakTimeBeens;
        this.location_checkin = location_checkin;
        this.location_checkout = location_checkout;
        this.user_ip = user_ip;
        this.imei = imei;
        this.device = device;
        this.check_in_image = check_in_image;
        this.check_out_image = check_out_image;

    }


    /**
     * This constructor omits the last seven fields, which then stay null, while the String fields
     * it does set replace their "" defaults.
     */
    public HistoryBean(String _id,String user_id,  String dateof, String time_in, String time_out, String location,
                       String type, String total_time, String break_time_in, String break_time_out, String total_time_duration,
                       ArrayList<BreakTimeBean> breakTimeBeens) {

        this._id = _id;
        this.user_id = user_id;
        this.dateof = dateof;
        this.time_in = time_in;
        this.time_out = time_out;
        this.location = location;
        this.type = type;
        this.total_time = total_time;
        this.break_time_in = break_time_in;
        this.break_time_out = break_time_out;
        this.total_time_duration = total_time_duration;
        this.breakTimeBeens = breakTimeBeens;
    }




}
