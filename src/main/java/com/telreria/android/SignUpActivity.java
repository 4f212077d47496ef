/*
 * Landing screen with no action bar and two image buttons. One opens a sign-up web page in
 * whichever app handles ACTION_VIEW for that URL. The other starts MainLoginScreen.
 */
package com.telreria.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

public class SignUpActivity extends AppCompatActivity {

    private ImageButton signUpButton, logInButton ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getSupportActionBar().hide();
        signUpButton = (ImageButton) findViewById(R.id.signUpBtn);
        logInButton = (ImageButton) findViewById(R.id.logInBtn);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page opens in an outside app. If no app can handle it, startActivity throws
                // ActivityNotFoundException.
                String url = "https://www.timeclock.example/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished, so it stays on the back stack beneath the login
                // screen.
                startActivity(new Intent(SignUpActivity.this, MainLoginScreen.class));
            }
        });
    }
}
