/*
 * One break's start and end as text; the constructor leaves breakDuration at "-" until a caller
 * sets it.
 */
package com.app.sas_demo.model;

public class BreakTimeBean {

    public  String break_time_in = "";
    public  String break_time_out ="";
    public  String breakDuration = "-";




    public BreakTimeBean( String break_time_in, String break_time_out ) {

        this.break_time_in = break_time_in;
        this.break_time_out = break_time_out;
    }




}
