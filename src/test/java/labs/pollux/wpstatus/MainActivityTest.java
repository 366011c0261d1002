/*
 * Drives the main screen under Robolectric. One test checks that the pager holds the viewed,
 * downloaded and settings pages in that order, and that tab clicks and pager moves keep the
 * selected tab in step with the shown page. The other taps the remove-ads card, first with the
 * billing answer unpaid and then paid, and reads the toast and the REMOVE_ADS preference. The paid
 * flag is static, so it is reset after every test.
 */
package labs.pollux.wpstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import billing.AppStoreBilling;
import labs.pollux.wpstatus.Fragments.DownloadedStatusFragment;
import labs.pollux.wpstatus.Fragments.SettingsFragment;
import labs.pollux.wpstatus.Fragments.ViewedStatusFragment;
import labs.pollux.wpstatus.Helpers.AppPreferences;
import labs.pollux.wpstatus.Helpers.Constant;

/** The three pages of the main screen, and the purchase of ad removal. */
public class MainActivityTest extends AppTestBase {
    /**
     * Runs after every test, pass or fail, because AppStoreBilling keeps paid in a static field; a
     * test that left it true would make later purchases in the same JVM succeed.
     */
    @After
    public void unpaid() {
        AppStoreBilling.setPaidForTests(false);
    }

    @Test
    public void launcherOpensThreePagesWhoseTitlesSwitchThem() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.view_pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof ViewedStatusFragment);
        assertTrue(pages.getItem(1) instanceof DownloadedStatusFragment);
        assertTrue(pages.getItem(2) instanceof SettingsFragment);

        ViewGroup tabs = main.findViewById(R.id.tabs);
        // Index 2 is the third tab, Settings; clicking it must move the pager to the same index
        // and select only that tab.
        click(tabs.getChildAt(2));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        // This moves the pager directly instead of through a tab, which checks the link in the
        // other direction; idle lets posted page-change work reach the tab strip before the check.
        pager.setCurrentItem(1);
        idle();
        assertTrue(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStorePaysThenSaysAlreadyPurchased() {
        MainActivity main = startMain();
        AppPreferences prefs = AppPreferences.getPrefs(main);
        View card = page(main, SettingsFragment.class).findViewById(R.id.remove_ads_ll);

        // With paid false the purchase listener reports unpaid, so the app shows
        // purchase_not_completed and REMOVE_ADS stays false.
        click(card);
        assertEquals(main.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBooleanValue(Constant.SharedPreferencesStrings.REMOVE_ADS));

        AppStoreBilling.setPaidForTests(true);
        click(card);
        assertTrue(prefs.getBooleanValue(Constant.SharedPreferencesStrings.REMOVE_ADS));
        // The store would now answer unpaid again, so the already-purchased toast on the third tap
        // rests on the flag that the second tap saved.
        AppStoreBilling.setPaidForTests(false);
        click(card);
        assertEquals(main.getString(R.string.you_have_already_purchased), ShadowToast.getTextOfLatestToast());
    }
}
