/*
 * Shows a splash screen that steps a logo through ten progress images during a two-second
 * countdown. When the countdown ends, it opens MainActivity if GlobalFunctions reports a logged-in
 * user, or LoginActivity otherwise, and then finishes itself. On Lollipop and later it also colors
 * the status bar. The timer is kept in a field so that onDestroy can cancel it.
 */
package com.cyratia.app.carwash;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.login.LoginActivity;

public class SplashScreen extends Activity {
    private static int SPLASH_TIME_OUT = 10000;
    private static int SPLASH_TIME_INTERVAL = 1000;
    /**
     * Counts the ticks received so far, and that count picks which logo frame is shown.
     */
    int count = 0;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to have an effect. The
        // translucent flag is cleared so it does not override the chosen color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(SplashScreen.this, R.color.ColorStatusBar));
        }

        final ImageView logo = (ImageView) findViewById(R.id.splash_logo);
        Log.d("Splash Screen", "Language Selected (SplashScreen) : " + GlobalFunctions.getLanguage(this));
        // A 2000 ms span with a 181 ms interval leaves room for about eleven ticks (2000 / 181 ≈
        // 11), enough for count to step through frames 1 to 10 before onFinish.
        countDownTimer = new CountDownTimer(2000, 181) {

            @Override
            public void onTick(long l) {
                count++;
                // Skips the image change if the application context is no longer available.
                if (getApplicationContext() != null) {
                    if (count == 1) {
                        logo.setImageResource(R.drawable.splash_ten);
                    } else if (count == 2) {
                        logo.setImageResource(R.drawable.splash_twenty);
                    } else if (count == 3) {
                        logo.setImageResource(R.drawable.splash_thirty);
                    } else if (count == 4) {
                        logo.setImageResource(R.drawable.splash_fourty);
                    } else if (count == 5) {
                        logo.setImageResource(R.drawable.splash_fifty);
                    } else if (count == 6) {
                        logo.setImageResource(R.drawable.splash_sixty);
                    } else if (count == 7) {
                        logo.setImageResource(R.drawable.splash_seventy);
                    } else if (count == 8) {
                        logo.setImageResource(R.drawable.splash_eighty);
                    } else if (count == 9) {
                        logo.setImageResource(R.drawable.splash_ninety);
                    } else if (count == 10) {
                        // Frame ten is the last one. Any later tick matches no branch and leaves
                        // this image showing.
                        logo.setImageResource(R.drawable.splash_hundred);
                    }
                }
            }

            @Override
            public void onFinish() {
                // The route is decided only when the countdown ends, based on the login state at
                // that moment.
                if (GlobalFunctions.isLoggedIn(SplashScreen.this)) {
                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(SplashScreen.this, LoginActivity.class);
                    startActivity(i);
                }
                // Finishing removes the splash from the task, so back does not return to it.
                finish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Leaving during the animation stops the countdown, so no next screen is opened
        countDownTimer.cancel();
        super.onDestroy();
    }
}
