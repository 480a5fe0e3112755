/*
 * Drives BaseActivity under Robolectric. start puts the phone at a position, installs any given
 * packages and builds the activity. Each test then checks what the user would see: the forecast
 * pages for the position, the no-network dialog, the dialog that listed packages bring up, the
 * licence dialog and its buttons, and the drawer of saved locations. Dialogs are read from
 * ShadowDialog's latest one.
 */
package com.david.ioweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.david.ioweather.activity.BaseActivity;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.parse.Parse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    Application app;

    BaseActivity start(String... installed) {
        app = Phone.up(40.71, -74.01);
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // These are installed only in the shadow package manager, so the activity sees the
            // packages as present.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The phone grants this at install; Parse keeps its plugins in statics that outlive an activity here:
        // a second initialize would throw.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ReflectionHelpers.callStaticMethod(Parse.class, "destroy");
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(BaseActivity.class, new Intent(app, BaseActivity.class)).setup().get();
    }

    /** Waits until the pager shows the forecast pages for the given position. */
    String pages(BaseActivity base, String around) {
        ViewPager pager = (ViewPager) base.findViewById(R.id.viewpager);
        // The position text as the pages print it: 40.71, -74.01 reads "40.71N 74.01W", with a
        // west longitude shown without its sign.
        assertTrue(Phone.settle(() -> Phone.texts(pager).contains("AROUND " + around), 20000));
        return Phone.texts(pager);
    }

    /** The licence check as doCheck makes it below Android 5.0: the activity's own callback to its checker. */
    void checkAsBelowLollipop(BaseActivity base) {
        // Reflection reaches the private checker and callback; here the answer is not licensed,
        // which the tests below rely on.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(base, "licenseChecker"), "checkAccess",
                ReflectionHelpers.ClassParameter.from(LicenseCheckerCallback.class,
                        ReflectionHelpers.getField(base, "licenseCheckerCallback")));
        // Idling the main looper lets the dialog caused by the answer be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOnThisPhoneIsLicensedByTheSdkCheckAndShowsTheForecastPagesForTheFix() {
        BaseActivity base = start();
        String pages = pages(base, "40.71N 74.01W");
        assertTrue(pages, pages.contains("For now...") && pages.contains("Next 60 minutes"));
        assertEquals(2, ((ViewPager) base.findViewById(R.id.viewpager)).getAdapter().getCount());
        // No dialog at all, so the startup check has not reported the app as unlicensed.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Phone.prefs().getString("date", null) != null);
    }

    @Test
    public void withoutNetworkTheDialogSaysSoAndOkayCloses() {
        app = Phone.up(40.71, -74.01);
        // No active network is set before start builds the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BaseActivity base = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network Connectivity Error", shadowOf(dialog).getTitle());
        // The negative button finishes the activity once the click is processed on the main
        // looper.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(base.isFinishing());
    }

    @Test
    public void luckyPatcherOrFreedomOnThePhoneBlocksTheAppAndOkClosesIt() {
        // Each pair is a package name and the title of the dialog its presence brings up.
        String[][] cases = {{"cc.cz.madkite.freedom", "Freedom"}, {"com.chelpus.lackypatch", "Lucky Patcher"}};
        for (String[] c : cases) {
            BaseActivity base = start(c[0]);
            // The condition never holds, so this lets 300 ms pass for the check of installed
            // packages.
            Phone.settle(() -> false, 300);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[1], shadowOf(dialog).getTitle());
            // The pager never gets an adapter, so no forecast is shown while the dialog is up.
            assertNull(((ViewPager) base.findViewById(R.id.viewpager)).getAdapter());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(base.isFinishing());
        }
    }

    @Test
    public void notLicensedAnswerShowsTheUnlicensedDialogAndBuyOpensTheMarketAndCloses() {
        BaseActivity base = start();
        checkAsBelowLollipop(base);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("UNLICENSED APPLICATION", shadowOf(dialog).getTitle());
        // The expected button order is Buy as positive, Exit as negative and Re-Check as neutral.
        assertEquals("Buy Exit Re-Check", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " "
                + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + " " + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Buy opens the store page for this app's package and also finishes the activity.
        assertEquals("http://market.android.com/details?id=com.david.ioweather", market.getDataString());
        assertTrue(base.isFinishing());
    }

    @Test
    public void drawerAddsSelectsAndDeletesSavedLocationsAndRefusesSelectingWhenNotLicensed() {
        BaseActivity base = start();
        pages(base, "40.71N 74.01W");
        Phone.geocode("Boston", 42.36, -71.06);
        ListView list = (ListView) base.findViewById(R.id.user_locs_list);
        // With no saved locations, the empty view opens the dialog for saving the current
        // position; the typed "home" is stored as "Home".
        base.findViewById(R.id.empty_view).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cur_loc_name)).setText("home");
        ShadowDialog.getLatestDialog().findViewById(R.id.cur_loc_btn).performClick();
        // The list's footer opens the dialog again.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.new_loc_search)).setText("Boston MA");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.new_loc_name)).setText("boston");
        // The search text is looked up, and the result is saved under the typed name, capitalised
        // as with "Home".
        ShadowDialog.getLatestDialog().findViewById(R.id.new_loc_btn).performClick();
        Phone.settle(() -> list.getChildCount() > 2, 2000);
        assertEquals("Home\nBoston\n+ Add Location\n", Phone.texts(list));
        // The locations are saved as JSON in list order, with the current position for Home and
        // the geocoded point for Boston.
        assertEquals("[{\"name\":\"Home\",\"lat\":40.71,\"lon\":-74.01},{\"name\":\"Boston\",\"lat\":42.36,\"lon\":-71.06}]",
                Phone.prefs().getString("userlocs", null));

        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(pages(base, "42.36N 71.06W").contains("For now..."));

        // Swiping Boston away removes it and saves the rest.
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // This is a swipe right across the middle of the row: down at x 10, then ten moves of 8%
        // of the row's width 16 ms apart, then up at 80% of the width 200 ms after the down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 10 + row.getWidth() * 0.08f * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10 + row.getWidth() * 0.8f, y, 0));
        // Lets 500 ms pass so the removal can finish.
        Phone.settle(() -> false, 500);
        assertEquals("[{\"name\":\"Home\",\"lat\":40.71,\"lon\":-74.01}]", Phone.prefs().getString("userlocs", null));
        assertEquals("Home\n+ Add Location\n", Phone.texts(list));

        // Not licensed: selecting Home shows the licence dialog and keeps Boston's pages.
        checkAsBelowLollipop(base);
        // The dialog raised by this check is dismissed, so the one checked below can only be a new
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Phone.settle(() -> false, 1000);
        // A dialog showing after the dismissal means that tapping Home raised a new one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("UNLICENSED APPLICATION", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        // Boston's pages stay, and unlike Buy this path does not finish the activity.
        pages(base, "42.36N 71.06W");
        assertFalse(base.isFinishing());
    }
}
