/*
 * A selectable leave reason; toString returns just the reason text, so anything that prints the
 * object shows that text.
 */
package com.app.sas_demo.model;

public class LeaveSubjectBean {

    public  String _id;
    public  String reason;
    public boolean isSelected;

    public LeaveSubjectBean(String _id,String reason) {
        this._id = _id;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
