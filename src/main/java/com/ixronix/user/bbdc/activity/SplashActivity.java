/*
 * Decides the first screen at launch. Saved credentials under loginKey are loaded into the static
 * sessionData. When they are present, a profile request runs and its record is stored in
 * MainActivity.currentUser before MainActivity opens; without them LoginActivity opens. A failed
 * profile request shows the error, then clears the saved credentials and falls back to the login
 * screen once the dialog is dismissed. Each route finishes this activity after starting the next.
 */
package com.ixronix.user.bbdc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bbdc.android.user.R;
import com.crashlytics.android.Crashlytics;
import com.ixronix.user.bbdc.api.TraineeApi;
import com.ixronix.user.bbdc.model.BaseRecord;
import com.ixronix.user.bbdc.model.Credentials;
import com.ixronix.user.bbdc.utils.AppUtils;
import com.ixronix.user.bbdc.utils.CredentialStore;
import com.ixronix.user.bbdc.utils.DialogUtils;

public class SplashActivity extends AppCompatActivity implements TraineeApi.ProfileListener {
    private final String tag = "SplashActivity";
    /**
     * Shared session: LoginActivity replaces it, and MainActivity takes the password from it.
     */
    public static Credentials sessionData;
    /**
     * True when stored credentials were found in onCreate; routeNext branches on it.
     */
    private boolean hasSession = false;

    private void routeNext(){
        if(hasSession){
            // Crash reports are tagged with the saved username before the profile call.
            Crashlytics.setUserIdentifier(sessionData.username);
            TraineeApi.getInstance(SplashActivity.this);
            TraineeApi.sendProfileRequest(
                    AppUtils.getAndroidId(this),
                    sessionData.username,
                    sessionData.password,
                    this,
                    tag
            );
        }else{
            openLogin();
        }
    }

    private void openLogin(){
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    private void openMainActivity(){
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccess(BaseRecord user) {
        MainActivity.currentUser = user;
        openMainActivity();
    }

    @Override
    public void onError(String error) {
        DialogUtils.showDialog(
                SplashActivity.this,
                getResources().getString(R.string.alert_title),
                error,
                DialogUtils.alertTypeDefault
        ).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on any dismissal, so the stored login is dropped whichever way the dialog
                // closes.
                logoutAndRestart();
            }
        });
    }

    public void logoutAndRestart(){
        CredentialStore.clearPreferences(this, CredentialStore.loginKey);
        openLogin();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Requests under this tag are cancelled after the default back handling.
        TraineeApi.getInstance(SplashActivity.this).cancelAll(tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started here, before routeNext uses it.
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());

        // Change screen to fullscreen
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Hide the action bar
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);

        // A null result means no saved login, which sends routeNext to LoginActivity.
        sessionData = CredentialStore.getCredentials(this, CredentialStore.loginKey);
        hasSession = (sessionData != null);

        routeNext();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TraineeApi.getInstance(SplashActivity.this).cancelAll(tag);
    }
}
