/*
 * Checks the home-screen widget through Robolectric's widget manager. Its button starts the
 * minutely timer, and each alarm redraws the minutes left and a clock image until the lock and
 * then the unlock. setUp stores a 4-minute lock countdown and a 1-minute unlock countdown, then
 * creates one widget whose views are looked up again at every check.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import static com.obvebex.alarm.toddlerlocktimer2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;
import com.obvebex.alarm.toddlerlocktimer2.widget.TLTWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void setUp() throws Exception {
        newProcess();
        grantAll();
        prefs().edit().putString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "4")
                .putString(SettingsActivity.PREF_KEY_UNLOCK_COUNTDOWN, "1").commit();
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // createWidget builds the provider and inflates the layout. The returned id is how the
        // widget's view is fetched later.
        id = widgets.createWidget(TLTWidget.class, R.layout.start_widget);
    }

    private View view(int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private void assertOff() {
        assertEquals(R.drawable.widget_off_2, imageRes((ImageView) view(R.id.ivWidgetButton)));
        assertEquals(View.GONE, view(R.id.ivClock).getVisibility());
        assertEquals(View.GONE, view(R.id.tvMinLeft).getVisibility());
    }

    private void assertRunning(String minutesLeft, int clock) {
        assertEquals(R.drawable.widget_phone_2, imageRes((ImageView) view(R.id.ivWidgetButton)));
        assertEquals(minutesLeft, ((TextView) view(R.id.tvMinLeft)).getText().toString());
        assertEquals(clock, imageRes((ImageView) view(R.id.ivClock)));
    }

    @Test
    public void widgetStartsTimerAndShowsMinutesLeftUntilUnlock() throws Exception {
        assertOff();

        view(R.id.ivWidgetButton).performClick();
        runStartedServices();
        assertTrue(AppUtils.getIsAlarmTimerRunning(prefs()));
        // The alarm repeats every 60 000 ms, that is, once a minute.
        assertEquals(60 * 1000, alarms().peekNextScheduledAlarm().interval);

        tick();
        // The clock shows the share of the 4 minutes left, in quarters: 4/4 gives 100, 3/4 gives
        // 75, and it goes down to 1/4 at 25.
        assertRunning("4", R.drawable.widget_clock_100);
        tick();
        assertRunning("3", R.drawable.widget_clock_75);
        tick();
        assertRunning("2", R.drawable.widget_clock_50);
        tick();
        assertRunning("1", R.drawable.widget_clock_25);

        // On the fifth tick the lock countdown is spent and the lock shows. The sixth tick spends
        // the 1-minute unlock countdown and turns the widget off.
        tick();
        assertTrue(isLocked());
        tick();
        assertOff();
    }

    @Test
    public void clockIsEmptyAtZero() {
        AppUtils.setIsAlarmTimerRunning(true, prefs());
        // Draws directly, with 0 as the first argument and 4 as the third, which gives the empty
        // clock.
        AppUtils.updateWidgets(0, app(), 4);
        assertRunning("0", R.drawable.widget_clock_0);
    }
}
