/*
 * One leave request as text fields, including the day count and status, all set by the single
 * constructor. Because the fields have no initializers, any null argument stays null. The record
 * carries both leave_reason and reason along with reason_id.
 */
package com.app.sas_demo.model;

public class LeaveHistoryBean {
    public  String _id;
    public  String employee_id;
    public  String leave_reason;
    public  String date_from;
    public  String date_to;
    public  String total_days;
    public  String reason_id;
    public  String status;
    public  String created_on;
    public  String reason;

    public LeaveHistoryBean( String _id, String employee_id, String leave_reason, String date_from, String date_to, String total_days,
                             String reason_id, String status, String created_on,String reason) {

        this._id = _id;
        this.employee_id = employee_id;
        this.leave_reason = leave_reason;
        this.date_from = date_from;
        this.date_to = date_to;
        this.total_days = total_days;
        this.reason_id = reason_id;
        this.status = status;
        this.created_on = created_on;
        this.reason = reason;
    }
}
