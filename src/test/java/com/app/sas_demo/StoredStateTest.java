package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.sas_demo.model.LeaveSubjectBean;
import com.app.sas_demo.model.NotificationBean;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.util.SharedPrefsHelper;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {

    @Test
    public void valuesAndListsAreReadBackAndClearAllDataKeepsNothing() {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        assertNull(prefs.getUser());
        assertTrue(prefs.getUsers().isEmpty());
        assertTrue(prefs.getNotifications().isEmpty());

        prefs.save("last_user_login", "ali");
        prefs.save("isLogin", true);
        prefs.save("opened_section", 3);
        prefs.save("last_inserted_row_id", 42L);
        assertEquals("ali", prefs.get("last_user_login", ""));
        assertTrue(prefs.get("isLogin", false));
        assertEquals(3, prefs.get("opened_section", 0));
        long rowId = prefs.get("last_inserted_row_id", Long.valueOf(0));
        assertEquals(42L, rowId);

        UserBean user = new UserBean("0", "Ali Raza", "ali", "ali@demo-company.test", "", "", "", "", "", "", "",
                "", "", "", "1", "", "", "", "", "", "Demo Company", 400, 25.3756434, 68.3491141, "ak-ali", "8");
        user.password = "ali123";
        prefs.saveUser(user);
        prefs.saveUsers(new ArrayList<>(Arrays.asList(user)));
        prefs.saveLeaveSubjects(new ArrayList<>(Arrays.asList(new LeaveSubjectBean("1", "Sick"), new LeaveSubjectBean("2", "Casual"))));
        prefs.saveNotifications(new ArrayList<>(Arrays.asList(new NotificationBean("SAS", "first", "now", false),
                new NotificationBean("SAS", "second", "now", true))));
        assertEquals("ak-ali", prefs.getUser().api_key);
        assertEquals(25.3756434, prefs.getUser().company_latitude, 0);
        assertEquals("ali123", prefs.getUsers().get(0).password);
        assertEquals("Casual", prefs.getLeaveSubjects().get(1).reason);

        prefs.deleteNotification(0);
        assertEquals(1, prefs.getNotifications().size());
        assertEquals("second", prefs.getNotifications().get(0).body);

        prefs.clearAllData();
        assertNull(prefs.getUser());
        assertTrue(prefs.getUsers().isEmpty());
        assertTrue(prefs.getLeaveSubjects().isEmpty());
        assertTrue(prefs.getNotifications().isEmpty());
        assertFalse(prefs.get("isLogin", false));
        assertEquals("", prefs.get("last_user_login", ""));
    }
}
