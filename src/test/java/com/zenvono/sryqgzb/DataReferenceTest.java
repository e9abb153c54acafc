/*
 * Checks under Robolectric that DataReference stores settings and login info so that a new
 * instance on the same application reads them back. It also checks the defaults that unset keys
 * give, and that clearData(null) brings those defaults back and removes the login.
 */
package com.zenvono.sryqgzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvono.sryqgzb.http.LoginResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store and the login info. */
@RunWith(RobolectricTestRunner.class)
public class DataReferenceTest {

    /**
     * Robolectric gives each test a fresh application, so loginIsStoredAndReadBack starts with no
     * stored login.
     */
    private final DataReference settings = new DataReference(RuntimeEnvironment.getApplication());

    /** A second instance reads what the first wrote, as the app does after a restart. */
    private DataReference reopened() {
        return new DataReference(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsKeepTheirValuesAndDefaults() {
        // Defaults before any save: notifications on, vibrate off, quiet hours 22:00 to 07:00,
        // span five minutes in milliseconds, 300000.
        assertTrue(settings.loadBool(DataReference.MSG_NOTI));
        assertFalse(settings.loadBool(DataReference.MSG_NOTI_VIBRATE));
        assertEquals("22:00", settings.loadString(DataReference.MSG_NOTI_SLIENT_START));
        assertEquals("07:00", settings.loadString(DataReference.MSG_NOTI_SLIENT_END));
        assertEquals(5 * 60 * 1000, settings.getSpan());

        settings.saveData(DataReference.MSG_NOTI, false);
        settings.saveData(DataReference.SHARE_PRE_3G_IMAGE, true);
        settings.saveData(DataReference.SHARE_PRE_LOCATION_TIME, 2.5f);
        settings.saveData(DataReference.SHARE_PRE_SPAN, 60000);
        settings.saveData(DataReference.SHARE_PRE_GIS_START_TIME, "08:30");
        settings.saveData(DataReference.SHARE_PRE_GIS_END_TIME, "17:30");
        settings.saveData(DataReference.SHARE_PRE_GIS_INFO_OUT, "{\"map\":1}");
        settings.saveData(DataReference.MSG_NOTI_SLIENT_START, "23:00");
        // Reading through a new instance shows the values were persisted, not only held by the
        // first one.
        DataReference read = reopened();
        assertFalse(read.loadBool(DataReference.MSG_NOTI));
        // The value saved under SHARE_PRE_3G_IMAGE is what getIMGIsWiFiDownload returns.
        assertTrue(read.getIMGIsWiFiDownload());
        // Saved as a float, read as a double: 2.5 is a binary fraction, so it survives exactly.
        assertEquals(2.5, read.loadDouble(DataReference.SHARE_PRE_LOCATION_TIME), 0);
        assertEquals(60000, read.getSpan());
        // The span reads the same through getSpan and as a plain int under its key.
        assertEquals(60000, read.loadInt(DataReference.SHARE_PRE_SPAN));
        assertEquals("08:30", read.getStartTime());
        assertEquals("17:30", read.getEndTime());
        assertEquals("{\"map\":1}", read.getSharePreGisInfoOut());
        assertEquals("23:00", read.loadString(DataReference.MSG_NOTI_SLIENT_START));

        settings.saveData(DataReference.MSG_NOTI_VIBRATE, true);
        settings.saveData(DataReference.JOURNAL_SEARCH_HISTORY, "路灯");
        // A clear through one instance is seen by the other; the search history then reads as an
        // empty string.
        settings.clearData(null);
        assertTrue(read.loadBool(DataReference.MSG_NOTI));
        assertFalse(read.loadBool(DataReference.MSG_NOTI_VIBRATE));
        assertEquals("22:00", read.loadString(DataReference.MSG_NOTI_SLIENT_START));
        assertEquals("", read.loadString(DataReference.JOURNAL_SEARCH_HISTORY));
    }

    @Test
    public void loginIsStoredAndReadBack() {
        assertNull(settings.getUserInfo());

        LoginResp login = new LoginResp();
        login.setToken("t-1");
        login.setStaffName("王五");
        login.setCode("0");
        // updateUserInfo returns true once the login is stored.
        assertTrue(settings.updateUserInfo(login));
        LoginResp read = reopened().getUserInfo();
        assertEquals("t-1", read.getToken());
        assertEquals("王五", read.getStaffName());
        assertEquals("0", read.getCode());
        // The grid id was never set, yet reads back as -999.
        assertEquals("-999", read.getGridId());

        login.setGridId("42");
        settings.updateUserInfo(login);
        assertEquals("42", reopened().getUserInfo().getGridId());

        settings.clearData(null);
        // After the clear no login is stored, so getUserInfo gives null.
        assertNull(reopened().getUserInfo());
    }
}
