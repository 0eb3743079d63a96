/*
 * Holds one break type label together with a flag that says whether it is currently selected, both
 * as public mutable fields.
 */
package com.app.sas_demo.sas_new.model;

public class BreakTypeBean {

    public String breakType;
    public boolean isSelected;

    public BreakTypeBean(String breakType, boolean isSelected) {
        this.breakType = breakType;
        this.isSelected = isSelected;
    }
}
