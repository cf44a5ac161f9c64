package com.zalvadex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.zalvadex.vpn.utils.ServersUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.start(Host.DATA);
    }

    @Test
    public void startShowsTheSelectedServerNotConnected() throws Exception {
        MainActivity activity = Host.launch();
        assertNotNull(Host.home(activity));
        assertEquals("Germany", ((TextView) activity.findViewById(R.id.fh_tv_server_name)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) activity.findViewById(R.id.fh_tv_server_ip)).getText().toString());
        assertEquals("Not Connected", ((TextView) activity.findViewById(R.id.fh_tv_connection_toggle)).getText().toString());
        assertEquals("1", ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
        assertFalse(ShadowLog.getLogsForTag("APP_OPEN").isEmpty());
    }
}
