package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginScreen() {
        ActivityLogin login = start(ActivityLogin.class);
        assertTrue(login.findViewById(R.id.etUsernameLogin) instanceof EditText);
        assertTrue(login.findViewById(R.id.etPasswordLogin) instanceof EditText);
        assertEquals(true, login.findViewById(R.id.btnLogin).isShown());
        assertTrue(login.findViewById(R.id.btnSubmit) instanceof Button);
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN,
                ((SlidingUpPanelLayout) login.findViewById(R.id.sliding_layout)).getPanelState());
    }
}
