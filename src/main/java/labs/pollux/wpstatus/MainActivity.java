package labs.pollux.wpstatus;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import billing.AppStoreBilling;
import labs.pollux.wpstatus.Callbacks.StatusRefreshCallbacks;
import labs.pollux.wpstatus.Fragments.DownloadedStatusFragment;
import labs.pollux.wpstatus.Fragments.SettingsFragment;
import labs.pollux.wpstatus.Fragments.ViewedStatusFragment;
import labs.pollux.wpstatus.Helpers.AppPreferences;
import labs.pollux.wpstatus.Helpers.Constant;

/**
 * Three pages, the viewed statuses, the saved statuses and the settings, with titles to tap or
 * swipe between. A save or a delete anywhere reloads the saved page.
 */
public class MainActivity extends AppCompatActivity implements StatusRefreshCallbacks {
    private static final String REMOVE_ADS_PRODUCT = "remove_ads";
    private DownloadedStatusFragment downloadedStatusFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        downloadedStatusFragment = DownloadedStatusFragment.getInstance(this);
        final Fragment[] pages = {ViewedStatusFragment.getInstance(this), downloadedStatusFragment,
                SettingsFragment.getInstance(this)};

        final ViewPager viewPager = findViewById(R.id.view_pager);
        // All three pages stay loaded, so the saved page can reload while another is shown.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        // A tap on a title opens its page; the title of the page shown is marked selected.
        final ViewGroup tabs = findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int page = i;
            tabs.getChildAt(i).setOnClickListener(v -> viewPager.setCurrentItem(page));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.getChildCount(); i++) {
                    tabs.getChildAt(i).setSelected(i == position);
                }
            }
        });
        tabs.getChildAt(0).setSelected(true);
    }

    @Override
    public void onDeleted() {
        downloadedStatusFragment.reloadFragment();
    }

    @Override
    public void onDownloaded() {
        downloadedStatusFragment.reloadFragment();
    }

    /**
     * Buys ad removal through the app store. Only a paid answer stores REMOVE_ADS.
     */
    public void onPurchaseClick() {
        AppStoreBilling.purchase(this, REMOVE_ADS_PRODUCT, new AppStoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseResult(String productId, boolean paid) {
                if (paid) {
                    AppPreferences.getPrefs(MainActivity.this).setBooleanValue(Constant.SharedPreferencesStrings.REMOVE_ADS, true);
                    Toast.makeText(MainActivity.this, getString(R.string.purchase_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.purchase_not_completed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
