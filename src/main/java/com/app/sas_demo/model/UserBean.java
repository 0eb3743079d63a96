/*
 * Holds a signed-in user's profile and company settings as public fields, filled by the single
 * constructor. It also carries a transient password that no constructor sets.
 */
package com.app.sas_demo.model;

public class UserBean {

//    -----------------------------------------------------------------------------------
        //user bean

    public  String _id="";
    /**
     * Each initializer is overwritten by the constructor, so a field is "" only if the caller
     * passes "".
     */
    public  String name="";
    public  String username="";
    public  String email ="";
    public  String signup_from="";
    public  String platform="";
    public  String device_token="";
    public  String usertype ="";
    public  String created_on="";
    public  String profile_pic="";
    public  String status="";
    public  String is_login="";
    public  String forgot_password_token="";
    public  String token_exp ="";
    public  String company_id ="";
    public  String overview ="";
    public  String contact ="";
    public  String departement_name ="";
    public  String about_company ="";
    public  String skype ="";
    public  String company_name ="";
    /**
     * The radius and the two coordinates are doubles; their initial values are replaced by the
     * constructor, like the other defaults.
     */
    public  double location_radius =400;
    public  double company_latitude =25.3756434;
    public  double company_longitude =68.3491141;
    public  String api_key ="";
    /**
     * No constructor sets password, so it stays null until assigned directly. Transient, so the
     * stored user and saved account lists never hold it.
     */
    public transient String password;
    public String job_hours ="";
//    -----------------------------------------------------------------------------------



    public UserBean( String _id, String name, String username, String email, String signup_from,
                     String platform, String device_token, String usertype, String created_on,
                     String profile_pic,String status,String is_login,
                     String forgot_password_token,String token_exp ,String company_id ,
                     String overview , String contact , String departement_name , String about_company,
                     String skype, String company_name,
                     double location_radius,double company_latitude,double company_longitude
                        ,String api_key,String job_hours ) {

        // The constructor takes 26 positional arguments, 23 Strings and 3 doubles, and assigns
        // each to the same-named field. Swapping two adjacent Strings compiles without error.
        this._id = _id;
        this.name = name;
        this.username = username;
        this.email = email;
        this.signup_from = signup_from;
        this.platform = platform;
        this.device_token = device_token;
        this.usertype = usertype;
        this.created_on = created_on;
        this.profile_pic = profile_pic;

        this.status = status;
        this.is_login = is_login;
        this.forgot_password_token = forgot_password_token;
        this.token_exp = token_exp;
        this.company_id = company_id;
        this.overview = overview;

        this.contact = contact;
        this.departement_name = departement_name;
        this.about_company = about_company;
        this.skype = skype;
        this.company_name = company_name;
        this.location_radius = location_radius;

        this.company_latitude = company_latitude;
        this.company_longitude = company_longitude;
        this.api_key = api_key;
        this.job_hours = job_hours;

    }




}
