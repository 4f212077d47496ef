/*
 * Runs the time-clock home screen. It loads the user's data, then the current shift, from the
 * network manager, and draws the screen as clocked out, clocked in or on break. Each of the four
 * buttons sends one request. When the server answers with status "1", the activity reloads through
 * loadUserData, loadShiftDetails and showShiftData, and showShiftData hands off to showClockedOut
 * or showClockedIn. currentStatus holds the state last drawn, so the next draw can tell a
 * transition, which slides the buttons with the animations from setupAnimations, from a plain
 * redraw. A single Handler and Runnable carry both the five-minute reload after each draw and the
 * ten-second retry after a failure, and stopRefresh and onDestroy cancel them.
 */
package com.telreria.android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telreria.android.models.ClockIn;
import com.telreria.android.models.ClockOut;
import com.telreria.android.models.EndBreak;
import com.telreria.android.models.Miles;
import com.telreria.android.models.ResponseResult;
import com.telreria.android.models.ShiftDetails;
import com.telreria.android.models.StartBreak;
import com.telreria.android.models.UserData;
import com.telreria.android.network.NetworkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HomeScreenActivity extends AppCompatActivity {

    /**
     * These view fields, like the private ones below, are bound once in findViews and start
     * invisible in hideAllViews. After that, only showClockedOut and showClockedIn choose which of
     * them are shown.
     */
    TextView dayStatusText, timeInText, milesLabel, noteText, milesText, lunchColon;
    ImageButton clockInButton;
    Button clockOutButton, lunchButton, endLunchButton;
    RelativeLayout buttonsLayout, timeInLayout, noteLayout, milesLayout, lastShiftLayout, lastShiftParentLayout,
            downNoteLayout, progressBarBackgroundLayout;
    private RelativeLayout statusLayout;
    /**
     * hideAllViews leaves this bar out, so it shows while the first load runs; showClockedOut and
     * showClockedIn hide it.
     */
    private ProgressBar mainProgressBar;
    private TextView employeeNameText, lastShiftHoursText, lastShiftMinutesText, statusText, lastShiftDayText, lastShiftLabel, downNoteText;
    private ImageView statusIcon;
    private View layoutCenterPoint;
    private TextView clockInColon;
    /**
     * clockInChronometer counts the running shift, breakChronometer the running break, and
     * clockChronometer shows the time of day while clocked out. Each gets its base in its own
     * start method.
     */
    Chronometer clockInChronometer, breakChronometer, clockChronometer;
    /**
     * Parts of the shift duration string as split in showShiftData, e.g. "7.45" gives "7" and
     * "45".
     */
    private String durationHours, durationMinutes;
    /**
     * Current hour, minute and second in the user's time zone, read in startClockChronometer to
     * seed clockChronometer.
     */
    private int nowHours, nowSeconds, nowMinutes;
    /**
     * Taken from the application object in onCreate; every request of this screen goes through it.
     */
    private NetworkManager networkManager;

    /**
     * userHash and companyKey are read from LoginPreferences in onCreate and passed to each
     * request and dialog.
     */
    LoginPreferences sessionPrefs;
    String userHash, companyKey;
    /**
     * Parts of the shift's elapsed time and of the break time, parsed in showShiftData. The break
     * parts are reset to zero when the user is clocked in without a break.
     */
    int clockInHours = 0, clockInMinutes = 0, clockInSeconds = 0, breakHours = 0, breakMinutes = 0, breakSeconds = 0;
    /**
     * Elapsed shift time in milliseconds. The shift chronometer's base is set this far before now,
     * so it shows the shift's length rather than starting at zero.
     */
    long clockInMillis = 0;
    ProgressBar markerProgress, spareProgressBar;
    /**
     * True until the first showShiftData finishes. On that first pass a user already on break gets
     * the buttons placed directly instead of slid in.
     */
    private boolean firstLayoutPass;
    /**
     * Last state drawn: "out", "in" or "break". Starting at "out" means a first load that finds
     * the user clocked in runs the slide-in, while one that finds them out places the buttons with
     * no slide.
     */
    String currentStatus = "out";
    /**
     * Vertical and horizontal shifts in pixels, each rounded down to a whole number of dp in
     * setupAnimations; their signs come from the dimension resources.
     */
    private float noteOffset;
    float inTimeOffset, leftOffset, rightOffset, downOffset, upOffset;
    /**
     * Sent to the note dialogs as their default text.
     */
    private String defaultNoteText = "Write a Note";
    ShiftDetails shiftDetails;
    UserData userData;
    /**
     * Used in the distance dialog title and passed to the shift details screen. showShiftData
     * switches it to "Kilometers" when miles may be added and the distance type is "2".
     */
    String distanceUnit = "Miles";
    /**
     * Built at most once, by setupClockInColonAnimation and setupLunchColonAnimation. Each cycle
     * is two one-second fades, so the colon dims and returns every two seconds.
     */
    final AnimatorSet clockInAnimatorSet = new AnimatorSet();
    final AnimatorSet lunchAnimatorSet = new AnimatorSet();
    /**
     * These and the two on the next line are built in setupAnimations. All eleven last 700 ms and
     * fill after, so each view holds its end position on screen until its end listener changes the
     * layout or clears the transform.
     */
    private TranslateAnimation upSlideAnimation, buttonsDownAnimation, clockOutSlideInAnimation, leftDownAnimation, noteUpAnimation,
            lunchSlideInAnimation, clockOutSlideLeftAnimation, lunchSlideRightAnimation, timeInRiseAnimation;
    TranslateAnimation timeInDropAnimation, noteDownAnimation;
    /**
     * Lets onRequestFailed toast once, and only before the first successful draw. showShiftData
     * clears it, so later refresh failures retry without a toast.
     */
    private boolean toastPending = true;
    /**
     * The no-argument Handler binds to the looper of the thread that runs onCreate, so reloads
     * posted here run on the UI thread.
     */
    Handler refreshHandler;
    Runnable refreshRunnable;
    /**
     * Static, so they outlive this activity instance. onResume reads shiftNote from
     * LoginPreferences; shiftMiles is set by showShiftData and saveMiles.
     */
    public static String shiftNote = null, shiftMiles = null;
    /**
     * When true, skipInSlide suppresses the slide-in in showClockedIn and skipOutSlide forces the
     * slide-out in showClockedOut. Each is set back to false once it has been used.
     */
    boolean skipInSlide, skipOutSlide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        setupActionBar();

        // The network manager must be set before loadUserData below sends the first request.
        networkManager = ((CipApplication) getApplication()).getNetworkManager();
        sessionPrefs = new LoginPreferences(this);

        // findViews must run before hideAllViews, setupAnimations' listeners and the click
        // listeners, because all of them use the bound fields.
        findViews();
        hideAllViews();
        // Marks the first draw; showShiftData clears it after drawing.
        firstLayoutPass = true;

        userHash = new LoginPreferences(getApplicationContext()).getUserHash();
        companyKey = new LoginPreferences(getApplicationContext()).getCompanyKey();

        // setupAnimations computes rightOffset, which the next step reads, so it has to come
        // first.
        setupAnimations();

        // Widens the centre marker by half of rightOffset less 30 px. With rightOffset at 200 px
        // the width grows by 70 px; a rightOffset under 60 px makes it narrower.
        RelativeLayout.LayoutParams layoutCenterParams = (RelativeLayout.LayoutParams) layoutCenterPoint.getLayoutParams();
        layoutCenterParams.width += ((rightOffset / 2) - 30);
        layoutCenterPoint.setLayoutParams(layoutCenterParams);

        // Starts the load chain. Its callbacks post to refreshHandler, which setupRefresh creates
        // on the next line, so no callback may arrive before setupRefresh has run.
        loadUserData();
        setupRefresh();

        // Each button only sends its request. The screen changes after the server accepts and the
        // reload chain redraws it.
        clockInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestClockIn();
            }
        });

        clockOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestClockOut();
            }
        });

        lunchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBreak();
            }
        });

        endLunchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endBreak();
            }
        });

        lastShiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only after shift details have loaded. The shift itself and the distance
                // unit are passed.
                if (shiftDetails != null) {
                    Intent lastShiftDetailsIntent = new Intent(getApplicationContext(), ShiftDetailsActivity.class);
                    Bundle basicInfo = new Bundle();
                    basicInfo.putSerializable("shiftDetails", shiftDetails);
                    basicInfo.putString(AppConstants.distanceTypeKey, distanceUnit);
                    lastShiftDetailsIntent.putExtras(basicInfo);
                    startActivity(lastShiftDetailsIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        noteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when MainAppData.networkToast returns true. The tap reads
                // shiftDetails, which a completed load has set before showClockedIn makes this
                // layout visible.
                if (MainAppData.networkToast(HomeScreenActivity.this)) {
                    CustomInputDialogFragment addNoteFragment = new CustomInputDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("companyKey", companyKey);
                    bundle.putString("userHash", userHash);
                    // The shift date sent is the text of clockInDateTime before its first
                    // whitespace, the yyyy-MM-dd part that showShiftData also parses.
                    bundle.putString(AppConstants.shiftLocalDate, shiftDetails.getClockInDateTime().split("\\s+")[0]);
                    bundle.putString("title", "Add Note");
                    bundle.putString("defaultNoteText", defaultNoteText);
                    addNoteFragment.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    addNoteFragment.show(fragmentManager, "addNoteFragment");
                }
            }
        });

        downNoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same note dialog from the lower note area, which stays visible when
                // notes are allowed and miles are not.
                if (MainAppData.networkToast(HomeScreenActivity.this)) {
                    CustomInputDialogFragment addNoteFragment = new CustomInputDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.companyKeyKey, companyKey);
                    bundle.putString("userHash", userHash);
                    bundle.putString(AppConstants.shiftLocalDate, shiftDetails.getClockInDateTime().split("\\s+")[0]);
                    bundle.putString("title", "Add Note");
                    bundle.putString("defaultNoteText", defaultNoteText);
                    addNoteFragment.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    addNoteFragment.show(fragmentManager, "addNoteFragment");
                }
            }
        });

        milesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the input dialog for distance. The title follows distanceUnit, the
                // default text is empty, and distanceType carries the unit.
                if (MainAppData.networkToast(HomeScreenActivity.this)) {
                    CustomInputDialogFragment addNoteFragment = new CustomInputDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("companyKey", companyKey);
                    bundle.putString("userHash", userHash);
                    bundle.putString(AppConstants.shiftLocalDate, shiftDetails.getClockInDateTime().split("\\s+")[0]);
                    bundle.putString("title", "Add " + distanceUnit);
                    bundle.putString("defaultNoteText", "");
                    bundle.putString("distanceType", distanceUnit);
                    addNoteFragment.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    addNoteFragment.show(fragmentManager, "addNoteFragment");
                }
            }
        });

    }//onCreate

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the saved note each time the screen comes back. showShiftData writes this
        // preference on each load during a shift, so the note follows the current shift.
        shiftNote = new LoginPreferences(getApplicationContext()).getNote();
        Log.e("NoteShift", "" + defaultNoteText);
        // Empty text and the literal string "null" both count as no note and show the placeholder.
        if (shiftNote != null && !shiftNote.equals("") && !shiftNote.equals("null")) {
            noteText.setText(shiftNote);
            downNoteText.setText(shiftNote);
        } else {
            noteText.setText("Write a Note");
            downNoteText.setText("Write a Note");
        }

        // Example: "12" is shown as "12.0", and "12.5" is shown unchanged. Null or empty shows
        // "0.0".
        if (shiftMiles != null && !shiftMiles.equals("")) {
            if (shiftMiles.contains(".")) {
                milesText.setText(shiftMiles);
            } else {
                milesText.setText(shiftMiles + ".0");
            }
        } else {
            milesText.setText("0.0");
        }

    }

    private void setupActionBar() {
        // Set up the ActionBar
        ActionBar actionBar = getSupportActionBar();
        // No up arrow and no custom view; only the fixed title shows.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Time Clock");
    }

    private void setupAnimations() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

        Log.d("dimentions is", "" + (int) (getResources().getDimension(R.dimen.upAnimationPixels) /
                getResources().getDisplayMetrics().density));

        // Each offset is the dimension in px divided by density, truncated to whole dp, then
        // multiplied by densityDpi / 160. Example: 151 px at density 1.5 and 240 dpi gives 100.67
        // dp, truncated to 100, then 150 px.
        upOffset = (int) (getResources().getDimension(R.dimen.upAnimationPixels) /
                getResources().getDisplayMetrics().density) * (dm.densityDpi / 160f);

        downOffset = (int) (getResources().getDimension(R.dimen.downAnimationPixels)
                / getResources().getDisplayMetrics().density) * (dm.densityDpi / 160f);

        rightOffset = (int) (getResources().getDimension(R.dimen.rightAnimationPixels) /
                getResources().getDisplayMetrics().density) * (dm.densityDpi / 160f);

        leftOffset = (int) (getResources().getDimension(R.dimen.leftAnimationPixels) /
                getResources().getDisplayMetrics().density) * (dm.densityDpi / 160f);

        inTimeOffset = (int) (getResources().getDimension(R.dimen.inTimeAnimationPixels) /
                getResources().getDisplayMetrics().density) * (dm.densityDpi / 160f);

        noteOffset = (int) (getResources().getDimension(R.dimen.noteAnimationPixels) /
                getResources().getDisplayMetrics().density) * (dm.densityDpi / 160f);

        // TranslateAnimation takes fromX, toX, fromY, toY in pixels from the view's laid-out
        // position. This one moves by upOffset on the y axis, and positive y is downward.
        upSlideAnimation = new TranslateAnimation(0, 0, 0, upOffset);
        upSlideAnimation.setDuration(700);
        upSlideAnimation.setFillAfter( true );

        buttonsDownAnimation = new TranslateAnimation(0, 0, 0, downOffset);
        buttonsDownAnimation.setDuration(700);
        buttonsDownAnimation.setFillAfter( true );

        clockOutSlideInAnimation = new TranslateAnimation(0, rightOffset, 0, 0);
        clockOutSlideInAnimation.setDuration(700);
        clockOutSlideInAnimation.setFillAfter( true );

        clockOutSlideLeftAnimation = new TranslateAnimation(0, leftOffset, 0, 0);
        clockOutSlideLeftAnimation.setDuration(700);
        clockOutSlideLeftAnimation.setFillAfter( true );

        lunchSlideRightAnimation = new TranslateAnimation(0, rightOffset, 0, 0);
        lunchSlideRightAnimation.setDuration(700);
        lunchSlideRightAnimation.setFillAfter( true );

        lunchSlideInAnimation = new TranslateAnimation(0, leftOffset, 0, 0);
        lunchSlideInAnimation.setDuration(700);
        lunchSlideInAnimation.setFillAfter( true );

        leftDownAnimation = new TranslateAnimation(0, leftOffset, 0, downOffset);
        leftDownAnimation.setDuration(700);
        leftDownAnimation.setFillAfter( true );

        // The rise and the drop, like noteUp and noteDown, use one offset with opposite signs, so
        // each moves a view back by what the other moved it.
        timeInRiseAnimation = new TranslateAnimation(0, 0, 0, -inTimeOffset);
        timeInRiseAnimation.setDuration(700);
        timeInRiseAnimation.setFillAfter( true );

        timeInDropAnimation = new TranslateAnimation(0, 0, 0, inTimeOffset);
        timeInDropAnimation.setDuration(700);
        timeInDropAnimation.setFillAfter( true );

        noteDownAnimation = new TranslateAnimation(0, 0, 0, noteOffset);
        noteDownAnimation.setDuration(700);
        noteDownAnimation.setFillAfter( true );

        noteUpAnimation = new TranslateAnimation(0, 0, 0, -noteOffset);
        noteUpAnimation.setDuration(700);
        noteUpAnimation.setFillAfter( true );

        upSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timeInLayout.clearAnimation();
                noteLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        buttonsDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation only moves the drawing. Writing the shift into topMargin
                // and clearing the filled-after transform puts the layout, and its touch area,
                // where the slide ended. Clock-in then shows as the only clickable button, and the
                // shift timer restarts from clockInMillis.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonsLayout.getLayoutParams();
                layoutParams.topMargin = (int) (layoutParams.topMargin + (downOffset));
                buttonsLayout.setLayoutParams(layoutParams);
                buttonsLayout.clearAnimation();

                clockOutButton.setClickable(false);
                lunchButton.setClickable(false);
                clockInButton.setVisibility(View.VISIBLE);
                clockInButton.setClickable(true);
                clockInChronometer.setBase(SystemClock.elapsedRealtime() - clockInMillis);
                clockInChronometer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clearing the filled-after transform drops the slide's on-screen shift. The setX call is
        // therefore the only position change the button keeps, and it is made visible first so it
        // doesn't vanish when the transform goes.
        clockOutSlideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clockOutButton.setVisibility(View.VISIBLE);
                clockOutButton.setX(clockOutButton.getX() - rightOffset);
                clockOutButton.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The button is hidden as the slide ends, then its transform is cleared. No setX call is
        // made here, so its X stays where it was.
        clockOutSlideLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clockOutButton.setVisibility(View.INVISIBLE);
                clockOutButton.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Like the clock-out slide-in: the lunch button is shown, its X moves by minus leftOffset,
        // and the transform is cleared.
        lunchSlideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lunchButton.setVisibility(View.VISIBLE);
                lunchButton.setX(lunchButton.getX() - leftOffset);
                lunchButton.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Mirrors the clock-out slide-out: hide, then clear, with the X left unchanged.
        lunchSlideRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lunchButton.setVisibility(View.INVISIBLE);
                lunchButton.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        leftDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonsLayout.getLayoutParams();
                layoutParams.topMargin = (int) (layoutParams.topMargin - downOffset);
                buttonsLayout.setLayoutParams(layoutParams);
                lunchButton.clearAnimation();
                clockOutButton.clearAnimation();
                lunchButton.setX(lunchButton.getX() + leftOffset);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        timeInRiseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Commits the rise into topMargin so timeInLayout stays up once the transform is
            // cleared. With inTimeOffset at 60 px, a margin of 60 becomes 0.
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeInLayout.getLayoutParams();
                layoutParams.topMargin = (int) (layoutParams.topMargin - inTimeOffset);
                timeInLayout.setLayoutParams(layoutParams);
                timeInLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        timeInDropAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeInLayout.getLayoutParams();
                layoutParams.topMargin = (int) (layoutParams.topMargin + inTimeOffset);
                timeInLayout.setLayoutParams(layoutParams);
                timeInLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        noteDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noteLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                noteLayout.setLayoutParams(layoutParams);
                noteLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        noteUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // addRule with a value of 0 removes the bottom alignment, so noteLayout falls back to
            // its other layout rules once the transform is cleared.
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noteLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                noteLayout.setLayoutParams(layoutParams);
                noteLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    final void startClockChronometer() {
        clockChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer ch) {
                // Stops once more than 24 hours have passed since the base, since base +
                // 86,400,000 minus now then turns negative; e.g. a base 25 hours back gives minus
                // 3,600,000. Otherwise the remaining milliseconds divided by 60 are compared with
                // getScheduledWorkTime to turn the text red.
                if (clockChronometer.getBase() + 1000 * 60 * 60 * 24 - SystemClock.elapsedRealtime() < 0) {
                    clockChronometer.stop();
                } else if ((clockChronometer.getBase() + 1000 * 60 * 60 * 24 - SystemClock.elapsedRealtime()) / 60 < userData.getScheduledWorkTime()) {
                    clockChronometer.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });

        // Takes the hour, minute and second of now in the user's time zone. TimeZone.getTimeZone
        // falls back to GMT for an ID it doesn't know.
        String timeZone = userData.getTimezone();
        Calendar ca = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        Date dt = ca.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        ca.setTime(dt);
        nowHours = ca.get(Calendar.HOUR_OF_DAY);
        nowMinutes = ca.get(Calendar.MINUTE);
        nowSeconds = ca.get(Calendar.SECOND);

        // Putting the base that many milliseconds before now makes the chronometer show the time
        // of day. Example: 14:05:30 gives 50,730,000 ms, so the display starts at 14:05:30 and
        // keeps counting.
        clockChronometer.setBase(SystemClock.elapsedRealtime() - (nowHours * 3600000 + nowMinutes * 60000 + nowSeconds * 1000));
        clockChronometer.start();
    }

    final void startClockInChronometer() {
        clockInChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer ch) {
                // Same 24-hour stop and red-text check as the time-of-day clock, applied to the
                // shift timer.
                if (clockInChronometer.getBase() + 1000 * 60 * 60 * 24 - SystemClock.elapsedRealtime() < 0) {
                    clockInChronometer.stop();
                } else if ((clockInChronometer.getBase() + 1000 * 60 * 60 * 24 - SystemClock.elapsedRealtime()) / 60 < userData.getScheduledWorkTime()) {
                    clockInChronometer.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });
        // The count resumes the shift length that userData reported. Example: 30,615,000 ms shows
        // 8:30:15.
        clockInChronometer.setBase(SystemClock.elapsedRealtime() - clockInMillis);
        clockInChronometer.start();
    }

    final void startBreakChronometer() {
        breakChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer ch) {
                // Only the 24-hour stop applies; the break timer never changes colour.
                if (breakChronometer.getBase() + 1000 * 60 * 60 * 24 - SystemClock.elapsedRealtime() < 0) {
                    breakChronometer.stop();
                }
            }
        });

        // The base comes from the break parts parsed in showShiftData. Example: 0:15:00 gives
        // 900,000 ms, so the display reads 15:00.
        breakChronometer.setBase(SystemClock.elapsedRealtime() - (breakHours * 3600000 + breakMinutes * 60000 + breakSeconds * 1000));
        breakChronometer.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // The profile opens only once userData has loaded. The tap is reported as handled either
        // way, so before the first load the item does nothing.
        if (id == R.id.action_profile) {
            if (userData != null) {
                ProfileDialogFragment userProfileDialog = new ProfileDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.userNameKey, userData.getName());
                bundle.putString(AppConstants.imagePathKey, userData.getImagePath());
                bundle.putString(AppConstants.realCompanyNameKey, userData.getCompanyName());
                bundle.putString(AppConstants.companyNameKey, sessionPrefs.getCompanyKey());
                bundle.putString(AppConstants.userHashKey, userHash);
                userProfileDialog.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                userProfileDialog.show(fragmentManager, "profileDialog");
            }

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    final void setupClockInColonAnimation() {
        // Every load of the clocked-in state comes here; the set is built once, or its steps and
        // restart listeners would pile up.
        if (!clockInAnimatorSet.getChildAnimations().isEmpty()) {
            return;
        }
        // Fades the colon to 10 % alpha over one second, then back to full over one second;
        // play(up).after(down) sets that order.
        ObjectAnimator fadeColonDown = ObjectAnimator.ofFloat(clockInColon, "alpha", 1f, 0.1f);
        fadeColonDown.setDuration(1000);
        ObjectAnimator fadeColonUp = ObjectAnimator.ofFloat(clockInColon, "alpha", 0.1f, 1f);
        fadeColonUp.setDuration(1000);
        clockInAnimatorSet.play(fadeColonUp).after(fadeColonDown);
        clockInAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            // Starts the set again each time it ends, which keeps the clock-in blink looping.
            @Override
            public void onAnimationEnd(Animator animation) {
                clockInAnimatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void setupLunchColonAnimation() {
        // Built once, like the clock-in set, so repeated draws during a break don't add steps or
        // listeners.
        if (!lunchAnimatorSet.getChildAnimations().isEmpty()) {
            return;
        }
        ObjectAnimator fadeColonDown = ObjectAnimator.ofFloat(lunchColon, "alpha", 1f, 0.1f);
        fadeColonDown.setDuration(1000);
        ObjectAnimator fadeColonUp = ObjectAnimator.ofFloat(lunchColon, "alpha", 0.1f, 1f);
        fadeColonUp.setDuration(1000);
        lunchAnimatorSet.play(fadeColonUp).after(fadeColonDown);
        lunchAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // end() stops the blink once the break is over and the colon hidden.
                if (lunchColon.getVisibility() == View.VISIBLE) {
                    lunchAnimatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }

    final void requestClockIn() {
        networkManager.requestClockIn(userHash, new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Status "1" is acceptance; any other status is a refusal, whose message is
                // toasted. On success the overlay shows, the pending refresh is cancelled, and the
                // load chain redraws the screen.
                ClockIn results = (ClockIn) response;
                if (results.getStatus().equals("1")) {
                    progressBarBackgroundLayout.setVisibility(View.VISIBLE);
                    stopRefresh();
                    loadUserData();
                } else {
                    MainAppData.showToast(HomeScreenActivity.this, results.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                MainAppData.showToast(HomeScreenActivity.this, t.getMessage());
            }
        });
    }

    final void requestClockOut() {
        networkManager.requestClockOut(userHash, new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Handled like requestClockIn: status "1" shows the overlay, cancels the pending
                // refresh and reloads; any other status toasts the server's message.
                ClockOut results = (ClockOut) response;
                if (results.getStatus().equals("1")) {
                    progressBarBackgroundLayout.setVisibility(View.VISIBLE);
                    stopRefresh();
                    loadUserData();
                } else {
                    MainAppData.showToast(HomeScreenActivity.this, results.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                MainAppData.showToast(HomeScreenActivity.this, t.getMessage());
            }
        });
    }

    final void startBreak() {
        networkManager.startBreak(userHash, new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Starting a break follows the same pattern. The reload then finds isBreak true
                // and draws the lunch layout.
                StartBreak results = (StartBreak) response;
                if (results.getStatus().equals("1")) {
                    progressBarBackgroundLayout.setVisibility(View.VISIBLE);
                    stopRefresh();
                    loadUserData();
                } else {
                    MainAppData.showToast(HomeScreenActivity.this, results.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                MainAppData.showToast(HomeScreenActivity.this, t.getMessage());
            }
        });
    }

    final void endBreak() {
        networkManager.endBreak(userHash, new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Ending a break follows the same pattern, and the reload draws the working layout
                // again.
                EndBreak results = (EndBreak) response;
                if (results.getStatus().equals("1")) {
                    progressBarBackgroundLayout.setVisibility(View.VISIBLE);
                    stopRefresh();
                    loadUserData();
                } else {
                    MainAppData.showToast(HomeScreenActivity.this, results.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                MainAppData.showToast(HomeScreenActivity.this, t.getMessage());
            }
        });
    }

    final void loadUserData() {
        networkManager.getUserData(userHash, new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult response) {
                userData = (UserData) response;
                // A null error message means success. Only then is the shift loaded, so in this
                // chain showShiftData sees both userData and shiftDetails freshly set.
                if (userData.getErrorMessage() == null) {
                    loadShiftDetails();
                } else {
                    // Server errors and transport failures both go to onRequestFailed, which
                    // schedules a retry in ten seconds.
                    onRequestFailed(userData.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onRequestFailed(t.getMessage());
            }
        });
    }

    final void loadShiftDetails() {
        networkManager.getShiftDetails(userHash, new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Assigned before the error check, so a failed response still replaces the
                // previous shiftDetails.
                shiftDetails = (ShiftDetails) response;
                if (shiftDetails.getErrorMessage() == null) {
                    showShiftData();
                } else {
                    onRequestFailed(shiftDetails.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onRequestFailed(t.getMessage());
            }
        });
    }

    final void saveMiles(String userHash, final String miles) {
        networkManager.setMiles(userHash, miles, new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult response) {
                // On status "1" the miles are shown with ".0" added when they have no decimal
                // point ("12" becomes "12.0"). They are also kept in shiftMiles so onResume shows
                // them again.
                Miles results = (Miles) response;
                if (results.getStatus().equals("1")) {
                    if (!miles.contains(".")) {
                        milesText.setText(miles + ".0");
                    } else {
                        milesText.setText(miles);
                    }
                    shiftMiles = miles;
                } else {
                    MainAppData.showToast(HomeScreenActivity.this, results.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                MainAppData.showToast(HomeScreenActivity.this, t.getMessage());
            }
        });
    }

    private void findViews() {
        // Each cast must match the view type in activity_home_screen; a mismatch fails here, at
        // startup.
        clockInButton = (ImageButton) findViewById(R.id.clockInBtn);
        clockOutButton = (Button) findViewById(R.id.clockOutBtn);
        lunchButton = (Button) findViewById(R.id.lunchBtn);
        endLunchButton = (Button) findViewById(R.id.endLunchBtn);
        dayStatusText = (TextView) findViewById(R.id.dayStatus);
        employeeNameText = (TextView) findViewById(R.id.employeeName);
        timeInText = (TextView) findViewById(R.id.timeInText);
        lastShiftHoursText = (TextView) findViewById(R.id.lastShiftHours);
        lastShiftMinutesText = (TextView) findViewById(R.id.lastShiftMinutes);
        clockInChronometer = (Chronometer) findViewById(R.id.chronometer1);
        breakChronometer = (Chronometer) findViewById(R.id.rightChronometer);
        clockChronometer = (Chronometer) findViewById(R.id.clockChronometer);
        markerProgress = (ProgressBar) findViewById(R.id.marker_progress);
        mainProgressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
        buttonsLayout = (RelativeLayout) findViewById(R.id.buttonsLayout);
        timeInLayout = (RelativeLayout) findViewById(R.id.timeInLayout);
        statusLayout = (RelativeLayout) findViewById(R.id.statusLayout);
        noteLayout = (RelativeLayout) findViewById(R.id.noteLayout);
        milesLayout = (RelativeLayout) findViewById(R.id.milesLayout);
        progressBarBackgroundLayout = (RelativeLayout) findViewById(R.id.progressBarBackgroundLayout);
        statusText = (TextView) findViewById(R.id.statusText);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);
        lastShiftLayout = (RelativeLayout) findViewById(R.id.lastShiftLayout);
        lastShiftDayText = (TextView) findViewById(R.id.lastShiftDay);
        milesText = (TextView) findViewById(R.id.milesText);
        milesLabel = (TextView) findViewById(R.id.milesLbl);
        noteText = (TextView) findViewById(R.id.noteText);
        lastShiftLabel = (TextView) findViewById(R.id.lastShiftLabel);
        downNoteLayout = (RelativeLayout) findViewById(R.id.downNoteLayout);
        downNoteText = (TextView) findViewById(R.id.downNoteText);
        lastShiftParentLayout = (RelativeLayout) findViewById(R.id.lastShiftParentLayout);
        layoutCenterPoint = findViewById(R.id.layoutCenterPoint);
        clockInColon = (TextView) findViewById(R.id.clockInColon);
        lunchColon = (TextView) findViewById(R.id.lunchColon);
    }

    private void hideAllViews() {
        // Every bound view except mainProgressBar starts invisible, so among them only the
        // progress bar shows until the first load draws a state.
        clockInButton.setVisibility(View.INVISIBLE);
        clockOutButton.setVisibility(View.INVISIBLE);
        lunchButton.setVisibility(View.INVISIBLE);
        endLunchButton.setVisibility(View.INVISIBLE);
        dayStatusText.setVisibility(View.INVISIBLE);
        employeeNameText.setVisibility(View.INVISIBLE);
        timeInText.setVisibility(View.INVISIBLE);
        lastShiftHoursText.setVisibility(View.INVISIBLE);
        lastShiftMinutesText.setVisibility(View.INVISIBLE);
        clockInChronometer.setVisibility(View.INVISIBLE);
        breakChronometer.setVisibility(View.INVISIBLE);
        clockChronometer.setVisibility(View.INVISIBLE);
        markerProgress.setVisibility(View.INVISIBLE);
        buttonsLayout.setVisibility(View.INVISIBLE);
        timeInLayout.setVisibility(View.INVISIBLE);
        statusLayout.setVisibility(View.INVISIBLE);
        noteLayout.setVisibility(View.INVISIBLE);
        milesLayout.setVisibility(View.INVISIBLE);
        progressBarBackgroundLayout.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        statusIcon.setVisibility(View.INVISIBLE);
        lastShiftLayout.setVisibility(View.INVISIBLE);
        lastShiftDayText.setVisibility(View.INVISIBLE);
        milesText.setVisibility(View.INVISIBLE);
        milesLabel.setVisibility(View.INVISIBLE);
        noteText.setVisibility(View.INVISIBLE);
        lastShiftLabel.setVisibility(View.INVISIBLE);
        downNoteLayout.setVisibility(View.INVISIBLE);
        downNoteText.setVisibility(View.INVISIBLE);
        lastShiftParentLayout.setVisibility(View.INVISIBLE);
        layoutCenterPoint.setVisibility(View.INVISIBLE);
        clockInColon.setVisibility(View.INVISIBLE);
        lunchColon.setVisibility(View.INVISIBLE);
    }

    final void showShiftData() {
        // Starts the time-of-day clock on each load. The clocked-in and break branches below stop
        // it again.
        startClockChronometer();
        // The duration has to contain a dot, since index 1 is read: "7.45" gives hours "7" and
        // minutes "45".
        String[] durationSplit = shiftDetails.getDuration().split("\\.");
        durationHours = durationSplit[0];
        durationMinutes = durationSplit[1];
        lastShiftHoursText.setText(durationHours);
        lastShiftMinutesText.setText(durationMinutes);

        // First word of the name plus a period, e.g. a name "First Last" shows "First.".
        employeeNameText.setText(userData.getName().split(" ")[0] + ".");

        // clockInDateTime is read as "yyyy-MM-dd HH:mm:ss". The date part gives the weekday and
        // the day of the month, and the part after the whitespace gives the start time.
        String date = shiftDetails.getClockInDateTime().split("\\s+")[0];
        Date mainDate = null;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

        try {
            mainDate = fmt.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // EEEE gives the full weekday name in the device's default locale.
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
        String weekday = weekdayFormat.format(mainDate);

        // Day of the month as written, followed by the weekday, e.g. "07 Monday" for a date ending
        // in -07.
        String day = date.split("-")[2] + " " + weekday;
        String time = (shiftDetails.getClockInDateTime()).split("\\s+")[1];

        lastShiftDayText.setText(day);

        // The unit switches only when miles may be added and the type is "2"; otherwise the label
        // keeps its current text.
        if (userData.isAllowAddMiles()) {
            if (userData.getDistanceType().equals("2")) {
                milesLabel.setText("Kilometers");
                distanceUnit = "Kilometers";
            }
        }

        if (userData.isBreak() || userData.isClockIn()) {
            // prepare to show their miles. A shift without miles keeps none in shiftMiles, so no
            // earlier shift's miles stay.
            shiftMiles = null;
            milesText.setText("0.0");
            if (shiftDetails.getMiles() != null) {
                milesText.setText(shiftDetails.getMiles());
                // A value of "0.0" is shown but not kept in shiftMiles.
                if (!shiftDetails.getMiles().equals("0.0")) {
                    shiftMiles = shiftDetails.getMiles();
                }
            }

            // A shift without a note shows none, so the last shift's note is cleared first.
            new LoginPreferences(getApplicationContext()).setNote(null);
            noteText.setText(getString(R.string.write_note));
            downNoteText.setText(getString(R.string.write_note));
            if (shiftDetails.getNote() != null) {
                // The literal "null" in any case, or empty text, counts as no note and only sets
                // the hint.
                if (!shiftDetails.getNote().equalsIgnoreCase("null") && !shiftDetails.getNote().equals("")) {
                    noteText.setText(shiftDetails.getNote());
                    downNoteText.setText(shiftDetails.getNote());
                    LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());
                    loginPreferences.setNote(shiftDetails.getNote());
                } else {
                    noteText.setHint(getString(R.string.write_note));
                    downNoteText.setHint(getString(R.string.write_note));
                }

            }

            try {
                // Example: "13:05:00" becomes "1:05 PM". If parsing fails, the stack trace is
                // printed and timeInText keeps its previous text.
                SimpleDateFormat currentTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm aa", Locale.US);
                Date newTime = currentTimeFormat.parse(time);
                String resultDisplay = timeFormatter.format(newTime);
                timeInText.setText(resultDisplay);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getClockInTime gives hours, minutes and seconds separated by dots. "8.30.15" gives 8
            // × 3,600,000 + 30 × 60,000 + 15 × 1,000 = 30,615,000 ms.
            String clockInString = userData.getClockInTime();
            String[] clockInSplit = clockInString.split("\\.");
            clockInHours = Integer.parseInt(clockInSplit[0]);
            clockInMinutes = Integer.parseInt(clockInSplit[1]);
            clockInSeconds = Integer.parseInt(clockInSplit[2]);
            clockInMillis = clockInHours * 3600000 + clockInMinutes * 60000 + clockInSeconds * 1000;

            // showClockedIn picks the break or working layout from isBreak, and compares with
            // currentStatus to decide on the slide.
            showClockedIn();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeInLayout.getLayoutParams();
            // Lowers timeInLayout by inTimeOffset only while its margin is below the offset, so
            // repeated loads don't stack the shift. With an offset of 60, margin 0 becomes 60; on
            // the next load 60 is not below 60 and stays.
            if (layoutParams.topMargin < inTimeOffset) {
                layoutParams.topMargin = (int) (layoutParams.topMargin + inTimeOffset);
            }
            timeInLayout.setLayoutParams(layoutParams);

            // Drops the bottom alignment of noteLayout while a shift is running.
            RelativeLayout.LayoutParams noteLayoutParams = (RelativeLayout.LayoutParams) noteLayout.getLayoutParams();
            noteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            noteLayout.setLayoutParams(noteLayoutParams);
        }

        if (userData.isBreak()) {
            // Parsed again here because the frozen shift display below shows the raw hour and
            // minute parts.
            String clockInString = userData.getClockInTime();
            String[] clockInSplit = clockInString.split("\\.");
            clockInHours = Integer.parseInt(clockInSplit[0]);
            clockInMinutes = Integer.parseInt(clockInSplit[1]);
            clockInSeconds = Integer.parseInt(clockInSplit[2]);

            String breakTime = userData.getBreakTime();
            // Break time is colon-separated, unlike clock-in time: "0:15:00" gives 0, 15 and 0.
            String[] breakSplit = breakTime.split("\\:");
            breakHours = Integer.parseInt(breakSplit[0]);
            breakMinutes = Integer.parseInt(breakSplit[1]);
            breakSeconds = Integer.parseInt(breakSplit[2]);

            clockChronometer.stop();
            // During a break the shift timer is stopped and shows hours:minutes as sent, e.g.
            // "8:30", in grey, while the break timer runs.
            clockInChronometer.setText(clockInSplit[0] + ":" + clockInSplit[1]);
            clockInChronometer.stop();
            clockInChronometer.setTextColor(Color.GRAY);

            startBreakChronometer();
        } else if (userData.isClockIn()) {

            // Clocked in without a break, so the break parts go back to zero.
            breakSeconds = 0;
            breakMinutes = 0;
            breakHours = 0;

            // The time-of-day clock stops and the shift chronometer resumes from clockInMillis.
            clockChronometer.stop();
            startClockInChronometer();

        } else {
            // Neither break nor clock-in: the clocked-out screen.
            showClockedOut();
        }
        // A successful draw ends both the one-time failure toast and the first-pass layout. It
        // also schedules the next reload in 300,000 ms, five minutes.
        toastPending = false;
        firstLayoutPass = false;
        refreshHandler.postDelayed(refreshRunnable, 300000);
    }

    final void showClockedOut() {
        // Hides the shift views and shows the last-shift summary, the greeting and the time-of-day
        // clock.
        mainProgressBar.setVisibility(View.INVISIBLE);
        lastShiftHoursText.setVisibility(View.VISIBLE);
        lastShiftMinutesText.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        lastShiftLayout.setVisibility(View.VISIBLE);
        lastShiftDayText.setVisibility(View.VISIBLE);
        lastShiftLabel.setVisibility(View.VISIBLE);
        lastShiftParentLayout.setVisibility(View.VISIBLE);
        layoutCenterPoint.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        endLunchButton.setVisibility(View.INVISIBLE);
        timeInText.setVisibility(View.INVISIBLE);
        clockInChronometer.setVisibility(View.INVISIBLE);
        breakChronometer.setVisibility(View.INVISIBLE);
        markerProgress.setVisibility(View.INVISIBLE);
        timeInLayout.setVisibility(View.INVISIBLE);
        noteLayout.setVisibility(View.INVISIBLE);
        milesLayout.setVisibility(View.INVISIBLE);
        progressBarBackgroundLayout.setVisibility(View.INVISIBLE);
        milesText.setVisibility(View.INVISIBLE);
        milesLabel.setVisibility(View.INVISIBLE);
        noteText.setVisibility(View.INVISIBLE);
        downNoteLayout.setVisibility(View.INVISIBLE);
        downNoteText.setVisibility(View.INVISIBLE);
        clockInColon.setVisibility(View.INVISIBLE);
        lunchColon.setVisibility(View.INVISIBLE);
        statusText.setText("Out");
        statusIcon.setImageResource(R.drawable.out_status);
        dayStatusText.setVisibility(View.VISIBLE);
        employeeNameText.setVisibility(View.VISIBLE);
        clockChronometer.setVisibility(View.VISIBLE);

        // slide the buttons down if i've just clocked out of work
        if (skipOutSlide || !currentStatus.equals("out")) {
            // Leaving "in" or "break" runs five slides together: the two buttons slide out
            // sideways, buttonsLayout moves down, and the note and time-in areas move up. The
            // buttonsDown listener then commits the margin and makes clock-in visible and
            // clickable.
            clockOutButton.startAnimation(clockOutSlideLeftAnimation);
            lunchButton.startAnimation(lunchSlideRightAnimation);
            buttonsLayout.startAnimation(buttonsDownAnimation);
            noteLayout.startAnimation(noteUpAnimation);
            timeInLayout.startAnimation(timeInRiseAnimation);
            skipOutSlide = false;
        } else {
            // Already out, so the views are placed with no animation. timeInLayout is raised only
            // when its margin is above inTimeOffset: with an offset of 60, 120 becomes 60 and 60
            // stays.
            clockInButton.setVisibility(View.VISIBLE);
            clockOutButton.setVisibility(View.INVISIBLE);
            lunchButton.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeInLayout.getLayoutParams();
            if (layoutParams.topMargin > inTimeOffset) {
                layoutParams.topMargin = (int) (layoutParams.topMargin - inTimeOffset);
            }
            timeInLayout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams noteLayoutParams = (RelativeLayout.LayoutParams) noteLayout.getLayoutParams();
            noteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            noteLayout.setLayoutParams(noteLayoutParams);
        }

        // lunchColon was hidden a few lines up, before end() runs. The lunch listener's visibility
        // check therefore fails and the blink stops instead of restarting.
        clockInButton.setClickable(true);
        breakChronometer.stop();
        lunchAnimatorSet.end();
        currentStatus = "out";
    }

    final void showClockedIn() {
        // Hides the last-shift summary and the clock-in button, and shows the status, time-in,
        // note and miles areas.
        mainProgressBar.setVisibility(View.INVISIBLE);
        clockInButton.setVisibility(View.INVISIBLE);
        dayStatusText.setVisibility(View.INVISIBLE);
        employeeNameText.setVisibility(View.INVISIBLE);
        lastShiftHoursText.setVisibility(View.INVISIBLE);
        lastShiftMinutesText.setVisibility(View.INVISIBLE);
        clockChronometer.setVisibility(View.INVISIBLE);
        lastShiftLayout.setVisibility(View.INVISIBLE);
        lastShiftDayText.setVisibility(View.INVISIBLE);
        lastShiftLabel.setVisibility(View.INVISIBLE);

        statusLayout.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        lastShiftParentLayout.setVisibility(View.VISIBLE);
        layoutCenterPoint.setVisibility(View.VISIBLE);
        timeInText.setVisibility(View.VISIBLE);
        markerProgress.setVisibility(View.INVISIBLE);
        timeInLayout.setVisibility(View.VISIBLE);
        noteLayout.setVisibility(View.VISIBLE);
        milesLayout.setVisibility(View.VISIBLE);
        progressBarBackgroundLayout.setVisibility(View.INVISIBLE);
        milesText.setVisibility(View.VISIBLE);
        milesLabel.setVisibility(View.VISIBLE);
        noteText.setVisibility(View.VISIBLE);
        downNoteLayout.setVisibility(View.VISIBLE);
        downNoteText.setVisibility(View.VISIBLE);

        // slide the buttons up if I've just clocked in
        // if not, then just show them
        if (userData.isBreak()) { // user is on lunch
            // The break layout shows only the end-break button and the break timer, with the lunch
            // colon blinking.
            clockOutButton.setVisibility(View.INVISIBLE);
            lunchColon.setVisibility(View.VISIBLE);
            lunchButton.setVisibility(View.INVISIBLE);
            endLunchButton.setVisibility(View.VISIBLE);
            breakChronometer.setVisibility(View.VISIBLE);

            // Greys the shift timer and colon, and holds the colon at full alpha while the shift
            // is paused.
            clockInChronometer.setTextColor(Color.GRAY);
            clockInColon.setTextColor(Color.GRAY);
            clockInColon.setAlpha(1);
            clockInChronometer.setVisibility(View.VISIBLE);
            clockInColon.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
            statusText.setText("Lunch");
            statusIcon.setImageResource(R.drawable.lunch_status);

            endLunchButton.setClickable(true);

            // On a screen first opened during a break no slide has run yet. The positions are
            // therefore set by hand: topMargin of buttonsLayout grows by upOffset, clock-out X by
            // rightOffset and lunch X by leftOffset.
            if (firstLayoutPass) {
                clockInButton.setClickable(false);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonsLayout.getLayoutParams();
                layoutParams.topMargin = (int) (layoutParams.topMargin + upOffset);
                buttonsLayout.setLayoutParams(layoutParams);
                clockOutButton.setX(clockOutButton.getX() + rightOffset);
                lunchButton.setX(lunchButton.getX() + leftOffset);
                firstLayoutPass = false;
            }

            // Builds the blink once, then starts it. Its listener keeps restarting it as long as
            // lunchColon is visible.
            setupLunchColonAnimation();
            lunchAnimatorSet.start();
            currentStatus = "break";
        } else {

            // The working layout shows a black shift timer, hides the break views, and makes
            // clock-out and lunch active.
            clockInChronometer.setTextColor(Color.BLACK);
            clockInColon.setTextColor(Color.BLACK);
            clockInChronometer.setVisibility(View.VISIBLE);
            clockInColon.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
            endLunchButton.setVisibility(View.INVISIBLE);
            breakChronometer.stop();
            breakChronometer.setVisibility(View.INVISIBLE);
            lunchColon.setVisibility(View.INVISIBLE);

            // lunchColon was hidden just before, so ending the set here doesn't restart the lunch
            // blink.
            lunchAnimatorSet.end();
            lunchButton.setVisibility(View.VISIBLE);
            clockOutButton.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.in_status);
            statusText.setText("In");
            clockOutButton.setClickable(true);
            lunchButton.setClickable(true);

            // if the slide isn't skipped and I was just clocked out before this visit, then move up the buttonsLayout
            if (!skipInSlide && currentStatus.equals("out")) {
                // we're sliding the clockOut and lunch buttons in, so let's shift the parent layoutParams up first
                clockInButton.setClickable(false);
                // Example: with upOffset at 80 px and topMargin at 40, the margin becomes 120
                // before the two buttons start sliding in.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonsLayout.getLayoutParams();
                layoutParams.topMargin = (int) (layoutParams.topMargin + upOffset);
                buttonsLayout.setLayoutParams(layoutParams);
                clockOutButton.startAnimation(clockOutSlideInAnimation);
                lunchButton.startAnimation(lunchSlideInAnimation);
            }
            // Built once, started on every working-state draw.
            setupClockInColonAnimation();
            clockInAnimatorSet.start();
            currentStatus = "in";
        }
        // Every draw uses up skipInSlide, whichever branch ran.
        skipInSlide = false;

        // The note and miles areas follow the two permissions. With neither, all three are hidden.
        // With notes only, miles and the upper note are hidden and downNoteLayout stays. With
        // miles only, both note areas are hidden.
        if (!userData.isAllowAddMiles() && !userData.isAllowAddShiftNote()) {
            noteLayout.setVisibility(View.GONE);
            downNoteLayout.setVisibility(View.GONE);
            milesLayout.setVisibility(View.GONE);
        }

        // Notes allowed without miles: only downNoteLayout is left of the three areas.
        if (!userData.isAllowAddMiles() && userData.isAllowAddShiftNote()) {
            milesLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
        }

        if (userData.isAllowAddMiles() && !userData.isAllowAddShiftNote()) {
            noteLayout.setVisibility(View.GONE);
            downNoteLayout.setVisibility(View.GONE);
        }
    }

    private void setupRefresh() {
        refreshHandler = new Handler();

        // One Runnable serves both the five-minute refresh and the ten-second retry, so a single
        // removeCallbacks in stopRefresh cancels either one.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // A load still running when the screen was destroyed may post this once more.
                if (!isDestroyed()) {
                    loadUserData();
                }
            }
        };
    }

    void stopRefresh() {
        // Removes every pending post of refreshRunnable. The action methods call it before their
        // reload so the old schedule doesn't add a second reload, and onDestroy calls it as well.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending reload; the isDestroyed check in the Runnable covers a post made
        // after this point.
        stopRefresh();
    }

    final void onRequestFailed(String message) {
        // Hides the busy overlay that the action methods showed.
        progressBarBackgroundLayout.setVisibility(View.INVISIBLE);
        // The message is shown once at most, and only before the first successful draw. The retry
        // is posted every time.
        if (toastPending) {
            Toast.makeText(HomeScreenActivity.this, message, Toast.LENGTH_LONG).show();
            toastPending = false;
        }
        // retry shortly
        refreshHandler.postDelayed(refreshRunnable, 10000);
    }

}
