/*
 * Hosts the signed-in screens in one frame. The bottom bar swaps the home, bookings and
 * cancellation fragments. A course selection reported by a fragment leads to an allocation
 * request, and its Booking reply opens a four-wheel or two-wheel detail fragment pushed on the
 * back stack. Attending a lesson sends a print request; on success printPending is set and the
 * allocation is reloaded, so the next Booking reply rebinds the open detail fragment instead of
 * pushing another. Shared state sits in static fields: currentUser is set by LoginActivity or
 * SplashActivity before this activity starts, and each request takes its password from
 * SplashActivity.sessionData.
 */
package com.ixronix.user.bbdc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.bbdc.android.user.R;
import com.ixronix.user.bbdc.api.TraineeApi;
import com.ixronix.user.bbdc.fragments.BookingsFragment;
import com.ixronix.user.bbdc.fragments.CancellationFragment;
import com.ixronix.user.bbdc.fragments.FourWheelFragment;
import com.ixronix.user.bbdc.fragments.ProfileFragment;
import com.ixronix.user.bbdc.fragments.TwoWheelFragment;
import com.ixronix.user.bbdc.model.BaseRecord;
import com.ixronix.user.bbdc.model.Booking;
import com.ixronix.user.bbdc.model.SlotRecord;
import com.ixronix.user.bbdc.utils.AppUtils;
import com.ixronix.user.bbdc.utils.CredentialStore;
import com.ixronix.user.bbdc.utils.DialogUtils;
import com.ixronix.user.bbdc.utils.ServiceUrls;

public class MainActivity extends AppCompatActivity implements
        BookingsFragment.Listener,
        CancellationFragment.CancellationListener,
        FourWheelFragment.FourWheelListener,
        ProfileFragment.ProfileListener,
        TwoWheelFragment.TwoWheelListener,
        TraineeApi.AllocationListener,
        TraineeApi.PrintListener
    {

    /**
     * Tag for every request sent from this activity; onStop cancels by it.
     */
    private final String tag = "MainActivity";
    /**
     * Set before this activity starts and read by every request sent here and by the home
     * fragment; logout sets it to null.
     */
    public static BaseRecord currentUser;
    /**
     * Latest Booking from an allocation reply, handed to the detail fragments.
     */
    public static Booking currentLesson;
    /**
     * Kept so reloadData can repeat the allocation for the same course after a print.
     */
    public static SlotRecord selectedCourse;
    /**
     * Holds fourWheelViewKey or twoWheelViewKey once a course is accepted; while it is null,
     * Booking replies open nothing.
     */
    public String currentTag;
    private ProgressBar progressBar;
    /**
     * True from a print success until the next Booking reply or an error; it decides whether that
     * reply rebinds the open fragment or opens a new one.
     */
    public boolean printPending = false;

    /**
     * Skipped only when the top back-stack entry is named profileViewKey; otherwise a new
     * ProfileFragment for currentUser replaces whatever is in the frame.
     */
    private void showHomeFragment(boolean isFirstLoad){
        if(!isFragmentShowing(ServiceUrls.profileViewKey)){
            ProfileFragment fragment = ProfileFragment.newInstance(currentUser);
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
        }
    }

    /**
     * Same pattern as showHomeFragment, keyed on bookingsViewKey, and below on
     * cancellationViewKey.
     */
    private void showBookingsFragment(){
        if(!isFragmentShowing(ServiceUrls.bookingsViewKey)){
            BookingsFragment fragment = BookingsFragment.newInstance("Test1", "test2");
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
        }
    }

    private void showCancellationFragment(){
        if(!isFragmentShowing(ServiceUrls.cancellationViewKey)){
            CancellationFragment fragment = CancellationFragment.newInstance("Test1", "Test2");
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener(){

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning true marks the item as selected in the bar; logout returns true too, even
            // though it only opens a dialog.
            switch (item.getItemId()){
                case R.id.navigation_home:
                    showHomeFragment(false);
                    return true;
                case R.id.navigation_bookings:
                    showBookingsFragment();
                    return true;
                case R.id.navigation_cancellation:
                    showCancellationFragment();
                    return true;
                case R.id.navigation_logout:
                    confirmLogout();
                    return true;
            }
            // Any other item id is left unselected.
            return false;
        }
    };

    /**
     * logout runs only from the dialog's positive button; dismissing the dialog changes nothing.
     */
    private void confirmLogout(){
        DialogUtils.showDialog(
                MainActivity.this,
                getResources().getString(R.string.str_logout_title),
                getResources().getString(R.string.str_logout_msg),
                DialogUtils.alertTypeConfirm
        ).setButton(DialogInterface.BUTTON_POSITIVE, DialogUtils.negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
    }

    @Override
    public void onCourseSelected(SlotRecord course) {
        selectedCourse = course;
        // Only courseType "4" and "2" go on, and only for a user who is not expired. Otherwise it
        // returns before any spinner or request, but selectedCourse has already been replaced.
        if(course.courseType.equals("4")){
            if(!currentUser.isExpired){
                showProgress();
                currentTag = ServiceUrls.fourWheelViewKey;
            }else{
                return;
            }
        }else if(course.courseType.equals("2")){
            if(!currentUser.isExpired){
                showProgress();
                currentTag = ServiceUrls.twoWheelViewKey;
            }else{
                return;
            }
        }else{
            return;
        }

        // Uses the chosen course's accountId with the stored password. currentTag is already set,
        // so the Booking reply knows which detail fragment to open.
        TraineeApi.getInstance(MainActivity.this);
        TraineeApi.sendAllocationRequest(
                AppUtils.getAndroidId(this),
                currentUser.traineeNric,
                SplashActivity.sessionData.password,
                course.accountId,
                this,
                tag
        );
    }

    @Override
    public void onAttend(Booking lesson) {
        // The spinner shows while the print request for this lesson's account, booking and session
        // runs; printPending is not set until onSuccess(String).
        showProgress();
        TraineeApi.getInstance(MainActivity.this);
        TraineeApi.sendPrintRequest(
                AppUtils.getAndroidId(this),
                currentUser.traineeNric,
                SplashActivity.sessionData.password,
                lesson.accountId,
                lesson.bookingId,
                lesson.sessionNo,
                AppUtils.isFlagSet(lesson.type),
                this,
                tag
        );
    }

    @Override
    public void onSuccess(Booking booking) {
        hideProgress();
        currentLesson = booking;

        if(currentTag != null && !printPending) {
            openSelectedFragment();
        }else if(currentTag != null && printPending){
            refreshFragment();
            printPending = false;
        }
    }

    @Override
    public void onAllocationError(String error) {
        // The reload after a print failed, so the next allocation reply must open a fragment.
        printPending = false;
        hideProgress();
        DialogUtils.showDialog(
                MainActivity.this,
                getResources().getString(R.string.alert_title),
                error,
                DialogUtils.alertTypeDefault
        );
    }

    @Override
    public void onSuccess(String msg) {
        hideProgress();
        printPending = true;
        reloadData();
        DialogUtils.showDialog(
                MainActivity.this,
                getResources().getString(R.string.print_success),
                msg,
                DialogUtils.alertTypeDefault
        );
    }

    @Override
    public void onError(String error) {
        hideProgress();
        printPending = false;
        DialogUtils.showDialog(
                MainActivity.this,
                getResources().getString(R.string.alert_title),
                error,
                DialogUtils.alertTypeDefault
        );
    }

    /**
     * Clears the user, the lesson and the stored credentials under loginKey. selectedCourse,
     * SplashActivity.sessionData and this activity are left as they are.
     */
    public void logout(){
        currentUser = null;
        currentLesson = null;
        CredentialStore.clearPreferences(this, CredentialStore.loginKey);
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Needs selectedCourse from an earlier course selection; a null there throws.
     */
    public void reloadData(){
        showProgress();
        TraineeApi.getInstance(this);
        TraineeApi.sendAllocationRequest(
                AppUtils.getAndroidId(this),
                currentUser.traineeNric,
                SplashActivity.sessionData.password,
                selectedCourse.accountId,
                this,
                tag
        );
    }

    /**
     * Updates the fragment in the frame in place. currentLesson is already stored, so any other
     * fragment type is left untouched.
     */
    private void refreshFragment(){
        Fragment currFrag = currentFragment();
        if(currFrag instanceof FourWheelFragment){
            FourWheelFragment frag = (FourWheelFragment) currFrag;
            frag.details = currentLesson;
            frag.bindDetails();
        }else if (currFrag instanceof TwoWheelFragment){
            TwoWheelFragment frag = (TwoWheelFragment) currFrag;
            frag.details = currentLesson;
            frag.bindDetails();
        }
    }

    /**
     * Whatever fragment currently fills frame_container, or null if there is none.
     */
    private Fragment currentFragment(){
        FragmentManager manager = getSupportFragmentManager();
        return manager.findFragmentById(R.id.frame_container);
    }

    /**
     * The local tag names both the back-stack entry and the fragment; it shadows the request tag
     * field. Adding to the back stack lets onBackPressed pop back and lets isFragmentShowing read
     * the name.
     */
    public void openSelectedFragment(){
        android.support.v4.app.FragmentTransaction transaction;
        String tag;
        // currentTag holds one of the two key constants set in onCourseSelected; any other value
        // commits nothing.
        if(currentTag == ServiceUrls.fourWheelViewKey){
            FourWheelFragment fragment = FourWheelFragment.newInstance(currentLesson);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment, ServiceUrls.fourWheelViewKey);
            tag = ServiceUrls.fourWheelViewKey;
        }else if(currentTag == ServiceUrls.twoWheelViewKey){
            TwoWheelFragment fragment = TwoWheelFragment.newInstance(currentLesson);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment, ServiceUrls.twoWheelViewKey);
            tag = ServiceUrls.twoWheelViewKey;
        }else{
            return;
        }
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Compares the name of the top back-stack entry with tag. On an empty stack the index is -1,
     * getBackStackEntryAt throws, and the catch makes the answer false.
     */
    public Boolean isFragmentShowing(String tag){
        try{
            FragmentManager manager = getSupportFragmentManager();
            String fTag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            return fTag.equals(tag);
        }catch (Exception ex){}
        return false;
    }

    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress(){
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back on a detail fragment pops its back-stack entry; on any other fragment it asks
        // before finishing.
        boolean askToExit = true;
        if(getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FourWheelFragment){
           askToExit = false;
        }else if(getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof TwoWheelFragment){
            askToExit = false;
        }else{
            askToExit = true;
        }

        if(!askToExit){
            super.onBackPressed();
        }else{
            DialogUtils.showDialog(
                    MainActivity.this,
                    getResources().getString(R.string.str_exit_title),
                    getResources().getString(R.string.str_exit_msg),
                    DialogUtils.alertTypeConfirm
            ).setButton(DialogInterface.BUTTON_POSITIVE, DialogUtils.negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finish runs only from the positive button; dismissing the dialog keeps the
                    // activity.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Change screen to fullscreen
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Hide the action bar
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);

        // Prepare navigation view
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navListener);

        // showProgress and hideProgress use progressBar, which is looked up only on the next line.
        showHomeFragment(true);
        progressBar = (ProgressBar) findViewById(R.id.progressSpinner);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels requests sent under this activity's tag and clears the spinner.
        TraineeApi.getInstance(MainActivity.this).cancelAll(tag);
        hideProgress();
    }
}
