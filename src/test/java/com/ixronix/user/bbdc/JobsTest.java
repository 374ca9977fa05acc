/*
 * Drives the app through AppHost as a user would and checks each screen against the trainees that
 * the MobileService data file holds. Each test starts from a restarted service and, when it needs
 * a session, logs in as one of two trainees. It then moves between screens with launch, logIn,
 * taps and dialog buttons. Most of these end in settle, which idles the main looper until no
 * request is in flight or its time limit passes. Some tests restart the service partway to make a
 * token the app holds go stale. Others point a ServiceUrls field at a path the service does not
 * serve and put it back afterwards.
 */
package com.ixronix.user.bbdc;

import static com.ixronix.user.bbdc.AppHost.dialog;
import static com.ixronix.user.bbdc.AppHost.launch;
import static com.ixronix.user.bbdc.AppHost.logIn;
import static com.ixronix.user.bbdc.AppHost.message;
import static com.ixronix.user.bbdc.AppHost.press;
import static com.ixronix.user.bbdc.AppHost.settle;
import static com.ixronix.user.bbdc.AppHost.shown;
import static com.ixronix.user.bbdc.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdc.android.user.R;
import com.ixronix.user.bbdc.activity.LoginActivity;
import com.ixronix.user.bbdc.activity.MainActivity;
import com.ixronix.user.bbdc.activity.SplashActivity;
import com.ixronix.user.bbdc.fragments.BookingsFragment;
import com.ixronix.user.bbdc.fragments.CancellationFragment;
import com.ixronix.user.bbdc.fragments.FourWheelFragment;
import com.ixronix.user.bbdc.fragments.ProfileFragment;
import com.ixronix.user.bbdc.fragments.TwoWheelFragment;
import com.ixronix.user.bbdc.model.Booking;
import com.ixronix.user.bbdc.utils.AspectRatioImageView;
import com.ixronix.user.bbdc.utils.CredentialStore;
import com.ixronix.user.bbdc.utils.ServiceUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job driven from the screen, as a user does, against the MobileService replacement. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * The two trainees' logins. The assertions below depend on which courses and lessons each has:
     * for example, row 0 is a training lesson for the car trainee and a test lesson for the bike
     * trainee.
     */
    private static final String car = "S1234567A", carPassword = "drive123";
    private static final String bike = "T7654321B", bikePassword = "ride456";

    /**
     * Restarting drops every session token and printed lesson the service held, so no test sees
     * another's. startService reuses the port, so the URL set earlier still reaches it. Tests also
     * call this partway through to make a token the app holds go stale.
     */
    @Before
    public void freshService() throws Exception {
        AppHost.stopService();
        AppHost.startService();
    }

    /**
     * Needs the launcher to end on Login, that is with no login stored, because logIn casts the
     * current activity to LoginActivity. With right credentials it returns MainActivity.
     */
    private static Activity home(String nric, String password) throws Exception {
        launch();
        return logIn(nric, password);
    }

    /** Taps the course in row {@code row} of Home. */
    private static Activity open(Activity main, int row) throws Exception {
        // performItemClick hands the row view, its position and id 0 to the list's item listener.
        // settle then follows whatever requests or activities that click starts.
        ListView list = main.findViewById(R.id.course_list);
        list.performItemClick(row(list, row), row, 0);
        return settle();
    }

    private static View row(ListView list, int position) {
        // Passing no convertView makes the adapter build a new row, so the row reflects only that
        // position's data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity activity, int id) {
        // isShown is true only when the view and every ancestor are VISIBLE, so a view inside a
        // hidden group counts as not visible.
        return activity.findViewById(id).isShown();
    }

    private static String string(Activity activity, int id) {
        return activity.getString(id);
    }

    @Test
    public void startWithoutStoredLoginOpensLogin() throws Exception {
        // With nothing stored, the launcher hands over to Login and finishes itself, so the screen
        // it covered is finishing rather than waiting behind.
        Activity screen = launch();
        assertTrue(screen instanceof LoginActivity);
        assertTrue(AppHost.behind.isFinishing());
        assertTrue(screen.findViewById(R.id.username).isShown());
        assertTrue(screen.findViewById(R.id.password).isShown());
        assertTrue(screen.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void startWithStoredLoginFetchesProfileAndOpensMain() throws Exception {
        // Logging in stores the credentials. Launching again then goes from Splash to Main, whose
        // name text comes from the profile fetched with them.
        home(car, carPassword);
        Activity screen = launch();
        assertTrue(screen instanceof MainActivity);
        assertTrue(AppHost.behind instanceof SplashActivity && AppHost.behind.isFinishing());
        assertEquals("Tan Wei Ming", text(screen, R.id.profile_username));
    }

    @Test
    public void startWithRefusedStoredLoginClearsItAndOpensLogin() throws Exception {
        // The restart forgets the token stored by this login. Splash's profile request is
        // therefore refused with the InvalidSession code, which the app shows as its Others text.
        home(car, carPassword);
        freshService();
        Activity screen = launch();
        assertTrue(screen instanceof SplashActivity);
        assertEquals(string(screen, R.string.Others), message(dialog()));
        // Confirming the dialog opens Login with the stored login cleared.
        screen = press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen instanceof LoginActivity);
        assertNull(CredentialStore.getCredentials(screen, CredentialStore.loginKey));
    }

    @Test
    public void loginChecksEachEmptyField() throws Exception {
        launch();
        // The two arrays pair by index. Both fields empty gives code1, a blank NRIC code2 and a
        // blank password code3; a single space counts as empty.
        int[] messages = {R.string.login_error_code1, R.string.login_error_code2, R.string.login_error_code3};
        String[][] inputs = {{"", ""}, {" ", carPassword}, {car, " "}};
        for (int i = 0; i < messages.length; i++) {
            Activity screen = logIn(inputs[i][0], inputs[i][1]);
            assertEquals(string(screen, messages[i]), message(dialog()));
            // Each dialog is dismissed so the next pass reads a new one. Login stays current
            // throughout, which logIn's cast needs.
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void loginInAnyCaseStoresItAndOpensMain() throws Exception {
        // The service matches NRICs exactly, so lower-case input logs in only if the app
        // upper-cases it. The shown account id and the stored username are upper case too.
        Activity screen = home(car.toLowerCase(), carPassword);
        assertTrue(screen instanceof MainActivity);
        assertEquals(car, text(screen, R.id.prof_account_id));
        assertEquals(car, CredentialStore.getCredentials(screen, CredentialStore.loginKey).username);
    }

    @Test
    public void loginWithWrongPasswordShowsServiceMessage() throws Exception {
        // A refused login keeps Login current and shows the service's statusDescription as it
        // came.
        Activity screen = home(car, "wrong");
        assertTrue(screen instanceof LoginActivity);
        assertEquals("Invalid NRIC or password.", message(dialog()));
    }

    @Test
    public void homeListsCoursesAndExpiredCourseShowsDialog() throws Exception {
        // The third course expired in 2020, so the service marks it isExpired when compared with
        // today's date.
        Activity screen = home(car, carPassword);
        ListView list = screen.findViewById(R.id.course_list);
        assertEquals(3, list.getAdapter().getCount());
        String[] names = {"Class 3 Car Practical", "Class 2B Motorcycle Test", "Class 3A Car Practical"};
        String[] dates = {"Expires 30 Jun 2099", "Expires 31 Mar 2099", "Expires 31 Jan 2020"};
        int[] icons = {R.drawable.test_car, R.drawable.test_bike, R.drawable.test_car};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.course_name)).getText().toString());
            assertEquals(dates[i], ((TextView) row.findViewById(R.id.course_date)).getText().toString());
            // getCreatedFromResId gives the drawable resource the icon was loaded from, so each
            // row's icon is checked against its course.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon_course)).getDrawable()).getCreatedFromResId());
        }
        // Tapping the expired course shows the expired message instead of a lesson. Home stays in
        // the frame, with its spinner hidden.
        screen = open(screen, 2);
        assertEquals(string(screen, R.string.str_expired_msg), message(dialog()));
        assertTrue(shown(screen) instanceof ProfileFragment);
        assertTrue(!visible(screen, R.id.progressSpinner));
    }

    @Test
    public void fourWheelTrainingLesson() throws Exception {
        // Row 0 for the car trainee is a training lesson. The four-wheel screen shows the training
        // title and the car number and model, and hides the warm-up group and the extra-test
        // label.
        Activity screen = open(home(car, carPassword), 0);
        assertTrue(shown(screen) instanceof FourWheelFragment);
        assertEquals(string(screen, R.string.title_training), text(screen, R.id.fragment_four_title));
        assertEquals("Class 3 Car Practical", text(screen, R.id.course_name));
        assertEquals("Tan Wei Ming", text(screen, R.id.four_wheel_username));
        assertEquals(car, text(screen, R.id.four_wheel_account_id));
        assertEquals("15 Jan 2027", text(screen, R.id.train_date1));
        assertEquals("09:00 - 10:40", text(screen, R.id.test_time1));
        assertEquals("C112", text(screen, R.id.train_car_no));
        assertEquals("Circuit B", text(screen, R.id.test_direction1));
        assertEquals(string(screen, R.string.lbl_car_model), text(screen, R.id.train_car_model));
        assertEquals("Saloon, manual", text(screen, R.id.train_car_model_val));
        assertTrue(!visible(screen, R.id.warmupTimeGrp1) && !visible(screen, R.id.test_label1));
    }

    @Test
    public void fourWheelTestLesson() throws Exception {
        // For the bike trainee, row 0 is a test lesson. The same screen switches its labels to
        // test time and vehicle registration, shows the additional-test label and offers the
        // attend button.
        Activity screen = open(home(bike, bikePassword), 0);
        assertEquals(string(screen, R.string.title_test), text(screen, R.id.fragment_four_title));
        assertEquals(string(screen, R.string.lbl_test_time), text(screen, R.id.test_time1_lbl));
        assertEquals("09:30", text(screen, R.id.train_time1));
        assertEquals(string(screen, R.string.lbl_veh_reg_no), text(screen, R.id.train_car_model));
        assertEquals("SGY5678B", text(screen, R.id.train_car_model_val));
        assertEquals("Additional test", text(screen, R.id.test_label1));
        assertTrue(visible(screen, R.id.test_label1) && visible(screen, R.id.four_attend_btn));
    }

    @Test
    public void twoWheelTrainingLesson() throws Exception {
        // The bike trainee's row 1 opens the two-wheel screen with a training lesson, including
        // its tag, colour and row details.
        Activity screen = open(home(bike, bikePassword), 1);
        assertTrue(shown(screen) instanceof TwoWheelFragment);
        assertEquals(string(screen, R.string.title_training), text(screen, R.id.fragment_two_title));
        assertEquals("31 Dec 2099", text(screen, R.id.two_wheel_date));
        assertEquals("Class 2B Motorcycle Practical", text(screen, R.id.course_name_tw));
        assertEquals("22 Jan 2027", text(screen, R.id.train_date));
        assertEquals("18:00 - 19:40", text(screen, R.id.test_time));
        assertEquals("Slope riding", text(screen, R.id.subject));
        assertEquals("T07", text(screen, R.id.tag_value));
        assertEquals("Blue", text(screen, R.id.colour_tag_value));
        assertEquals("Row 3", text(screen, R.id.row_value));
        assertEquals("Additional lesson", text(screen, R.id.test_label));
        assertTrue(!visible(screen, R.id.warmupTimeGrp));
    }

    @Test
    public void twoWheelTestLesson() throws Exception {
        // The car trainee's row 1 is a two-wheel test. A single time and the test place show,
        // while the training group and its date are hidden.
        Activity screen = open(home(car, carPassword), 1);
        assertEquals(string(screen, R.string.title_test), text(screen, R.id.fragment_two_title));
        assertEquals("13:00", text(screen, R.id.train_time));
        assertEquals("Test Yard 2", text(screen, R.id.test_direction));
        assertEquals("Tan Wei Ming", text(screen, R.id.two_wheel_username));
        assertTrue(!visible(screen, R.id.train_grp) && !visible(screen, R.id.two_wheel_date));
    }

    /** Adds a second lesson screen for another booking beside the one shown. */
    private static Activity besideAnother(Activity screen, Fragment other) {
        ((AppCompatActivity) screen).getSupportFragmentManager().beginTransaction().add(other, "other").commitNow();
        return screen;
    }

    @Test
    public void attendPrintsSlipAndHidesButton() throws Exception {
        Activity screen = open(home(car, carPassword), 0);
        // besideAnother adds the extra fragment with a tag but no container, so shown and
        // findViewById still reach the framed one. The printed session number must therefore come
        // from the framed lesson, not the added one's empty Booking. After printing, the reloaded
        // lesson reports isPrinted and the button hides.
        tap(besideAnother(screen, FourWheelFragment.newInstance(new Booking())), R.id.four_attend_btn);
        assertEquals("Attendance slip printed for session 3.", message(dialog()));
        assertTrue(shown(screen) instanceof FourWheelFragment);
        assertTrue(!visible(screen, R.id.four_attend_btn));
        // Back returns to Home. There, row 1 opens the two-wheel lesson, and the same check runs
        // on its attend button.
        screen.onBackPressed();
        tap(besideAnother(open(settle(), 1), TwoWheelFragment.newInstance(new Booking())), R.id.two_attend_btn);
        assertEquals("Attendance slip printed for session 1.", message(dialog()));
    }

    @Test
    public void failedReloadAfterPrintLeavesLessonsToOpen() throws Exception {
        Activity screen = open(home(car, carPassword), 0);
        // Only the reload that follows the print is pointed at a path the service answers with
        // 404. The field is static, so the finally puts it back before any assertion can fail and
        // leave it changed for later tests.
        String allocationUrl = ServiceUrls.allocationDetailsUrl;
        ServiceUrls.allocationDetailsUrl = ServiceUrls.baseUrl + "missing";
        try {
            tap(screen, R.id.four_attend_btn);
        } finally {
            ServiceUrls.allocationDetailsUrl = allocationUrl;
        }
        assertEquals("The server could not be found. Please try again after some time!", message(dialog()));
        // The slip was recorded before the reload failed. Reopening the lesson therefore fetches
        // isPrinted true, and the attend button stays hidden.
        screen.onBackPressed();
        open(settle(), 0);
        assertTrue(shown(screen) instanceof FourWheelFragment);
        assertTrue(!visible(screen, R.id.four_attend_btn));
    }

    @Test
    public void bottomNavigationSwapsScreens() throws Exception {
        Activity screen = home(car, carPassword);
        BottomNavigationView navigation = screen.findViewById(R.id.navigation);
        // Each pair is a tab and the fragment it must put in the frame. Home comes last, so the
        // swap back is checked too.
        Object[][] tabs = {{R.id.navigation_bookings, BookingsFragment.class},
                {R.id.navigation_cancellation, CancellationFragment.class}, {R.id.navigation_home, ProfileFragment.class}};
        for (Object[] tab : tabs) {
            navigation.setSelectedItemId((Integer) tab[0]);
            // setSelectedItemId does not wait for requests, so settle runs before the frame is
            // read.
            settle();
            assertEquals(tab[1], shown(screen).getClass());
        }
    }

    @Test
    public void logoutAsksFirst() throws Exception {
        Activity screen = home(car, carPassword);
        BottomNavigationView navigation = screen.findViewById(R.id.navigation);
        // The logout tab first asks. The negative button keeps Main, while the positive one clears
        // the stored login and opens Login.
        navigation.setSelectedItemId(R.id.navigation_logout);
        assertEquals(string(screen, R.string.str_logout_msg), message(dialog()));
        assertTrue(press(dialog(), DialogInterface.BUTTON_NEGATIVE) instanceof MainActivity);
        navigation.setSelectedItemId(R.id.navigation_logout);
        screen = press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen instanceof LoginActivity);
        assertNull(CredentialStore.getCredentials(screen, CredentialStore.loginKey));
    }

    @Test
    public void backLeavesLessonThenAsksToExit() throws Exception {
        Activity screen = open(home(car, carPassword), 0);
        // The first back returns from the lesson to Home. A second back on Home asks before
        // exiting, and confirming finishes Main.
        screen.onBackPressed();
        settle();
        assertTrue(shown(screen) instanceof ProfileFragment);
        screen.onBackPressed();
        assertEquals(string(screen, R.string.str_exit_msg), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        // With the service stopped, the login request cannot connect, and the app reports this
        // with its own connection text.
        AppHost.stopService();
        home(car, carPassword);
        assertEquals("Cannot connect to Internet...Please Check your Connection!", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The restart reuses the port, so logging in again on the same Login screen works. The
        // next restart then forgets that token, so the attend request is refused with
        // InvalidSession and shows Others.
        AppHost.startService();
        Activity screen = open(logIn(car, carPassword), 0);
        freshService();
        tap(screen, R.id.four_attend_btn);
        assertEquals(string(screen, R.string.Others), message(dialog()));
    }

    @Test
    public void splashImageKeepsItsAspectRatio() throws Exception {
        // launch only supplies an inflater here. The splash image is given an exact width of 640
        // and a free height, so it picks its own height: 360 keeps a 9:16 height-to-width ratio.
        ViewGroup splash = (ViewGroup) launch().getLayoutInflater().inflate(R.layout.activity_splash, null);
        View image = splash.getChildAt(0);
        image.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(360, image.getMeasuredHeight());
        // An AspectRatioImageView with no drawable must still measure, taking the exact 640 width
        // it was given.
        View empty = new AspectRatioImageView(splash.getContext());
        empty.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(640, empty.getMeasuredWidth());
    }
}
