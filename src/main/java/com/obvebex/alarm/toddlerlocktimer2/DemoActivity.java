/*
 * Offers a ten-second trial of the lock. The IS_WARNING extra picks a warning or a normal title.
 * The demo button starts the lock foreground service and arms a timer that stops it after ten
 * seconds, then finishes the activity. The timer is not cancelled on finish, so it still stops the
 * service. Cancel simply closes.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;

/**
 * Activity class to handle
 * sample lock to start demo while lock

 */
public class DemoActivity extends AppCompatActivity {


    /**
     * Intent extra key. It defaults to false when absent, which gives the normal demo title.
     */
    public static String IS_WARNING = "is_warning";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        // If it is for warning message, set related content accordingly.
        boolean isWarning = getIntent().getBooleanExtra(IS_WARNING, false);
        TextView tvIntroTitle = findViewById(R.id.tvIntroTitle);
        tvIntroTitle.setText(isWarning ? getResources().getString(R.string.demo_warning) :
                                         getResources().getString(R.string.demo_title) );

        Button btDemo =  findViewById(R.id.btDemo);
        if (btDemo != null) {
            btDemo.setOnClickListener(v -> {

                AppUtils.startLockForegroundService(DemoActivity.this);

                // 10 * 1000 = 10000 ms in total, with a tick every 1000 ms. The ticks do nothing,
                // so only onFinish matters.
                CountDownTimer uiCountDownTimer = new CountDownTimer( 10* 1000, 1000) {
                     @Override
                     public void onTick(long millisUntilFinished) { }
     
                     @Override
                     public void onFinish() {
                         AppUtils.stopLockForegroundService(DemoActivity.this);
                     }
                };
                uiCountDownTimer.start();
                // The activity closes right away while the lock and its timer keep running.
                finish();
            });
        }

        Button btCancel =  findViewById(R.id.btCancel);
        if (btCancel != null) {
            btCancel.setOnClickListener(v -> {
                finish();
            });
        }
    }

}
