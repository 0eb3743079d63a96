/*
 * Singleton over one private SharedPreferences file, sas_prefs. The typed save and get overloads
 * store strings and primitives, and apply() updates memory at once and writes to disk in the
 * background. Beans and lists are held as Gson JSON under fixed keys: user, users, leave_subjects
 * and notifications. getList parses them back and turns a missing key into an empty list.
 */
package com.app.sas_demo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.sas_demo.model.LeaveSubjectBean;
import com.app.sas_demo.model.NotificationBean;
import com.app.sas_demo.model.UserBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The app's stored settings and lists. App calls init once with the application context; every
 * screen then takes the same instance. Lists are kept as JSON and come back empty when unset.
 */
public class SharedPrefsHelper {

    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static SharedPrefsHelper instance;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private SharedPrefsHelper(Context context) {
        preferences = context.getSharedPreferences("sas_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SharedPrefsHelper(context);
    }

    public static SharedPrefsHelper getInstance() {
        return instance;
    }

    public void save(String key, String value) {
        // Each save opens its own editor and applies it, so a following get sees the value
        // immediately.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long get(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public UserBean getUser() {
        // With no stored user, get yields "", which Gson parses to null, so this returns null
        // before saveUser has run.
        return gson.fromJson(get("user", ""), UserBean.class);
    }

    public void saveUser(UserBean userBean) {
        save("user", gson.toJson(userBean));
    }

    public ArrayList<UserBean> getUsers() {
        return getList("users", new TypeToken<ArrayList<UserBean>>() {}.getType());
    }

    public void saveUsers(ArrayList<UserBean> userBeans) {
        save("users", gson.toJson(userBeans));
    }

    public ArrayList<LeaveSubjectBean> getLeaveSubjects() {
        return getList("leave_subjects", new TypeToken<ArrayList<LeaveSubjectBean>>() {}.getType());
    }

    public void saveLeaveSubjects(ArrayList<LeaveSubjectBean> leaveSubjectBeans) {
        save("leave_subjects", gson.toJson(leaveSubjectBeans));
    }

    public ArrayList<NotificationBean> getNotifications() {
        return getList("notifications", new TypeToken<ArrayList<NotificationBean>>() {}.getType());
    }

    public void saveNotifications(ArrayList<NotificationBean> notificationBeans) {
        save("notifications", gson.toJson(notificationBeans));
    }

    /**
     * Read-modify-write of the whole stored list. position must lie in 0..size-1, or
     * ArrayList.remove throws.
     */
    public void deleteNotification(int position) {
        ArrayList<NotificationBean> notificationBeans = getNotifications();
        notificationBeans.remove(position);
        saveNotifications(notificationBeans);
    }

    public void clearAllData() {
        // Removes every key in sas_prefs, including the user and the user_lat and user_lng written
        // by GPSTracker.
        preferences.edit().clear().apply();
    }

    /**
     * The TypeToken Type keeps the element class, so Gson builds beans rather than maps. An unset
     * key parses to null, which is replaced by a new empty list.
     */
    private <T> ArrayList<T> getList(String key, Type type) {
        ArrayList<T> list = gson.fromJson(get(key, ""), type);
        return list == null ? new ArrayList<T>() : list;
    }
}
