package com.obvebex.alarm.toddlerlocktimer2;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * IntroActivity : shown on the first run to tell how the app works.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Button btIntroClose = findViewById(R.id.btIntroClose);
        btIntroClose.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
