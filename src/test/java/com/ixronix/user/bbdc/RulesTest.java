/*
 * Checks the helpers that the screen tests rest on (dates, blank and flag rules, error texts,
 * course rows, stored credentials). Most tests call them directly with the Robolectric application
 * as context. Only the last test runs the app, through AppHost, to see how login requests to bad
 * URLs are reported.
 */
package com.ixronix.user.bbdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bbdc.android.user.R;
import com.ixronix.user.bbdc.course.CourseAdapter;
import com.ixronix.user.bbdc.model.Credentials;
import com.ixronix.user.bbdc.model.SlotRecord;
import com.ixronix.user.bbdc.utils.AppUtils;
import com.ixronix.user.bbdc.utils.CredentialStore;
import com.ixronix.user.bbdc.utils.ServiceUrls;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void datesAreReadAsIsoAndShownAsDayMonthYear() {
        // A date not in ISO form parses to null, and formatting it then yields a single space
        // rather than throwing.
        assertEquals("05 Mar 2027", AppUtils.formatDate("2027-03-05", AppUtils.isoDateFormat, AppUtils.displayDateFormat));
        assertNull(AppUtils.parseDate("05/03/2027", AppUtils.isoDateFormat));
        assertEquals(" ", AppUtils.formatDate("05/03/2027", AppUtils.isoDateFormat, AppUtils.displayDateFormat));
    }

    @Test
    public void blankAndFlagRules() {
        // The text "null" with spaces around it counts as blank, like null itself. A flag is set
        // only for the value 1, so 2 counts as unset.
        assertTrue(AppUtils.isBlank(null));
        assertTrue(AppUtils.isBlank(" null "));
        assertTrue(AppUtils.isBlank("  "));
        assertFalse(AppUtils.isBlank("2027-03-05"));
        assertTrue(AppUtils.isFlagSet(1));
        assertFalse(AppUtils.isFlagSet(0));
        assertFalse(AppUtils.isFlagSet(2));
    }

    @Test
    public void errorCodesMapToTheirStringOrOthers() {
        // A code is looked up as a string resource name. A code with no such resource, such as
        // E999, falls back to Others.
        assertEquals(context.getString(R.string.login_error_code2), AppUtils.getStringResource("login_error_code2", context));
        assertEquals(context.getString(R.string.Others), AppUtils.getStringResource("E999", context));
    }

    @Test
    public void recycledCourseRowDropsTheOldExpiryDate() {
        SlotRecord dated = new SlotRecord(), undated = new SlotRecord();
        dated.courseType = undated.courseType = "4";
        dated.expiryDate = "2099-06-30";
        // Row 1 is built on row 0's view, as a list recycles rows. The undated record must clear
        // the expiry text the dated one left, giving empty text.
        CourseAdapter adapter = new CourseAdapter(context, new ArrayList<>(Arrays.asList(dated, undated)));
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(R.id.course_date)).getText().toString());
    }

    @Test
    public void credentialsAreSavedReadAndCleared() {
        Credentials credentials = new Credentials();
        credentials.username = "S1234567A";
        credentials.password = "token";
        // Saving reports success with true. After clearing, reading the key gives null rather than
        // empty credentials.
        assertTrue(CredentialStore.saveCredentials(context, CredentialStore.loginKey, credentials));
        Credentials read = CredentialStore.getCredentials(context, CredentialStore.loginKey);
        assertEquals("S1234567A", read.username);
        assertEquals("token", read.password);
        CredentialStore.clearPreferences(context, CredentialStore.loginKey);
        assertNull(CredentialStore.getCredentials(context, CredentialStore.loginKey));
    }

    @Test
    public void failedLoginRequestsShowTheirMessages() throws Exception {
        // startService does nothing while a service is already running. A missing path gets the
        // service's 404, which the app shows as the server-not-found text. A URL with no scheme
        // fails before anything is sent, and the dialog carries the Bad URL text with that URL.
        // Login stays current after each failure, so the second logIn can run.
        AppHost.startService();
        AppHost.launch();
        String loginUrl = ServiceUrls.loginUrl;
        ServiceUrls.loginUrl = ServiceUrls.baseUrl + "missing";
        try {
            AppHost.logIn("S1234567A", "drive123");
            assertEquals("The server could not be found. Please try again after some time!", AppHost.message(AppHost.dialog()));
            ServiceUrls.loginUrl = "MobileService/login";
            AppHost.logIn("S1234567A", "drive123");
            assertTrue(AppHost.message(AppHost.dialog()).contains("Bad URL MobileService/login"));
        } finally {
            // The field is static, so it is restored even when an assertion fails.
            ServiceUrls.loginUrl = loginUrl;
        }
    }
}
