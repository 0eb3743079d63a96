/*
 * One stored notification entry; the messaging service creates these unread, titled with the app
 * name, and inserts each at the front of the saved list.
 */
package com.app.sas_demo.model;

public class NotificationBean {

    public  String tittle="";
    public  String body="";
    public  String dateTime="";
    public  boolean isRead=false;

    public NotificationBean(String tittle, String body, String dateTime, boolean isRead ) {
        this.tittle = tittle;
        this.body = body;
        this.dateTime = dateTime;
        this.isRead = isRead;
    }


}
