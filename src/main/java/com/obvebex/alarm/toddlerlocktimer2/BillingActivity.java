/*
 * Shows the purchase screen and sells one in-app product. onCreate builds a BillingProcessor with
 * the license key from resources, and tapping the buy text starts a purchase of BUY_1_ID. The
 * purchase flow reports back through onActivityResult, which hands the result to the processor
 * first. When the purchase completes, the processor calls onProductPurchased, which records the
 * right in the default shared preferences and closes the screen. The processor is released in
 * onDestroy.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;

/**
 * BillingActivity : Handle billing process

 */

public class BillingActivity extends AppCompatActivity implements
                                                    BillingProcessor.IBillingHandler {

    public static final String BUY_1_ID = "com.obvebex.alarm.toddlerlocktimer2.buy_1";
    public static final String SUBSCRIBE_DISCOUNT_ID = "com.obvebex.alarm.toddlerlocktimer.subscribe_discount";

    SharedPreferences sPref;
    /**
     * Created once in onCreate. The buy click and onActivityResult both use it, and onDestroy
     * releases it.
     */
    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        /** To have back button in title bar */
        ActionBar actionbar = getSupportActionBar();

        // The up arrow set here is reported as android.R.id.home, which onOptionsItemSelected
        // answers by finishing the activity.
        actionbar.setHomeAsUpIndicator(R.drawable.back_arrow);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);

        sPref = PreferenceManager.getDefaultSharedPreferences(this);

        // An unavailable billing service only produces a toast. The processor below is still
        // built.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(this, "Billing Error", Toast.LENGTH_SHORT).show();
        }

        bp = new BillingProcessor(this, getResources().getString(R.string.google_play_license_key), this);

        TextView tvBuy = findViewById(R.id.tvBuy);
        if (tvBuy != null) {
            tvBuy.setOnClickListener(v -> {
                // Starts the store's purchase flow from this activity. Its result comes back
                // through onActivityResult.
                bp.purchase(BillingActivity.this, BUY_1_ID);
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home closes the screen, but the item is still passed on to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        AppUtils.writeFileSD("Entered BillingActivity.onDestroy");
        if (bp != null) {
            // Frees the processor's connection before the activity goes away.
            bp.release();
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belonged to the billing flow. Only
        // other results reach super.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // This local shadows the field but reads the same default preferences file.
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Stores the purchase as owned, so code that reads this right through AppUtils sees it.
        // finish then returns to the calling screen.
        AppUtils.setHasRight(true, sPref);
        Toast.makeText(BillingActivity.this,
                       getResources().getString(R.string.is_purchased),
                       Toast.LENGTH_SHORT).show();
        finish();
    }


    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPurchaseHistoryRestored() {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's name each time it comes to the foreground.
        MainActivity.sendAnalyticsActivityName("BillingActivity");
    }

}
