/*
 * Holds one attendance record as public fields that the only constructor sets together, in
 * parameter order. Times, dates, locations and flags are all kept as text or ints, so callers
 * parse and compare them. toString prints every field through reflection.
 */
package com.app.sas_demo.model;

import org.apache.commons.lang.builder.ToStringBuilder;

public class AtendanceSynchBean {
    public int _id;
    public int user_id;
    public String dateof="";
    public String time_in="";
    public String time_out="";
    public String type="";
    public String location="";
    public String user_ip="";
    public String device="";
    public String imei="";
    public String created_time="";
    public String updated_time="";
    public String user_agent="";
    public String check_in_image="";
    public String check_out_image="";
    /**
     * An int flag rather than a boolean; starts at 0 but the constructor always overwrites it, as
     * it does every other initial value here.
     */
    public int is_uploaded=0;
    public int is_on_break=0;
    public String time_diff="";
    public String location_checkin="";
    public String location_checkout="";
    public String break_type="";
    public String break_msg="";
    /**
     * Kept as text, so callers must compare strings such as "false" rather than test a boolean;
     * the constructor replaces this default with whatever is passed, null included.
     */
    public String day_ended="false";
    public String day_ended_note="";




    /**
     * The constructor takes 24 positional arguments, many of them adjacent Strings, so swapping
     * two of them still compiles and silently stores values in the wrong fields.
     */
    public AtendanceSynchBean(int _id, int user_id, String dateof, String time_in, String time_out,
                              String type, String location, String user_ip, String device, String imei,
                              String created_time, String updated_time, String user_agent, String check_in_image,
                              String check_out_image, int is_uploaded, int is_on_break, String time_diff,
                              String location_checkin, String location_checkout, String break_type, String break_msg,
                              String day_ended, String day_ended_note) {

        this._id = _id;
        this.user_id = user_id;
        this.dateof = dateof;
        this.time_in = time_in;
        this.time_out = time_out;
        this.type = type;
        this.location = location;
        this.user_ip = user_ip;
        this.device = device;
        this.imei = imei;
        this.created_time = created_time;
        this.updated_time = updated_time;
        this.user_agent = user_agent;
        this.check_in_image = check_in_image;
        this.check_out_image = check_out_image;
        this.is_uploaded = is_uploaded;
        this.is_on_break = is_on_break;
        this.time_diff = time_diff;
        this.location_checkin = location_checkin;
        this.location_checkout = location_checkout;
        this.break_type = break_type;
        this.break_msg = break_msg;
        this.day_ended = day_ended;
        this.day_ended_note = day_ended_note;
    }


    @Override
    public String toString() {
        // reflectionToString lists the class name and each field's current value, so new fields
        // show up here without editing this method.
        return ToStringBuilder.reflectionToString(this);
    }
}
