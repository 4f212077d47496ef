package com.telreria.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class CipSplashActivity extends Activity {

    /* The Handler of this activity will finish the Activity after the delay time*/
    private LoginPreferences session;
    private final int splashDelayMillis = 2000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cip_splash);
        session = new LoginPreferences(CipSplashActivity.this);

        //This activity will directly open HomeScreenActivity if user already logged in
        if (session.getLoginStatus() && session.getUserHash() != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    //Start HomeScreenActivity after delay if user already logged in
                    startActivity(new Intent(CipSplashActivity.this, HomeScreenActivity.class));
                    //close Splash activity
                    finish();
                }
            }, 1000L);
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    //Start SignUpActivity if user is not logged in
                    Intent intent = new Intent(CipSplashActivity.this, SignUpActivity.class);
                    startActivity(intent);
                    //close Splash activity
                    finish();
                }
            }, 1000L);
        }
    }


}
