/*
 * Shows the settings screen and turns taps on its four cards into actions. Each card opens the
 * scheduler dialog, opens the send-message dialog, starts the purchase flow or opens the privacy
 * policy screen. The hosting activity is kept in a static field by getInstance, and onCreateView
 * and onClick both depend on it. So getInstance must run before the view is built or a card is
 * tapped.
 */
package labs.pollux.wpstatus.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import labs.pollux.wpstatus.Dialogs.SchedulerDialog;
import labs.pollux.wpstatus.Dialogs.SendMessageDialog;
import labs.pollux.wpstatus.Helpers.AppPreferences;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.MainActivity;
import labs.pollux.wpstatus.PrivacyPolicyActivity;
import labs.pollux.wpstatus.R;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Static cache of the fragment. getInstance returns it when set, and clearFragmentFromMemory
     * resets it to null.
     */
    private static SettingsFragment settingsFragment;
    /**
     * Static, so every instance shares the activity passed to the latest getInstance call. It is
     * used for dialogs, preferences, toasts and intents.
     */
    private static MainActivity parentActiivty;
    private AppPreferences mAppPreference;
    private CardView schedulerLL, privacyPolicyLL, removeAdsLL, sendMsgLL;

    //constructor
    public SettingsFragment() {
    }

    /**
     * Stores the activity first, then returns the cached fragment if there is one and otherwise a
     * new fragment.
     */
    public static SettingsFragment getInstance(MainActivity mainActiivty) {
        parentActiivty = mainActiivty;
        return settingsFragment == null ? new SettingsFragment() : settingsFragment;
    }

    /**
     * Only drops the static reference. The fragment's views and the stored activity are left as
     * they are.
     */
    public void clearFragmentFromMemory() {
        if (settingsFragment != null) {
            settingsFragment = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_frag, container, false);

        schedulerLL = view.findViewById(R.id.scheduler_ll);
        schedulerLL.setOnClickListener(this);
        sendMsgLL = view.findViewById(R.id.whatsapp_msg_to_unknown_ll);
        sendMsgLL.setOnClickListener(this);
        removeAdsLL = view.findViewById(R.id.remove_ads_ll);
        removeAdsLL.setOnClickListener(this);
        privacyPolicyLL = view.findViewById(R.id.privacy_ll);
        privacyPolicyLL.setOnClickListener(this);


        // Read when the view is built, so onClick's remove-ads check must come after onCreateView.
        mAppPreference = AppPreferences.getPrefs(parentActiivty);

        return view;
    }


    @Override
    public void onClick(View v) {
        // One listener serves all four cards, and each card is told apart by its view id.
        switch (v.getId()) {
            case R.id.scheduler_ll:
                new SchedulerDialog(parentActiivty).show();
                break;
            case R.id.whatsapp_msg_to_unknown_ll:
                new SendMessageDialog(parentActiivty).show();
                break;
            case R.id.remove_ads_ll:
                // If the REMOVE_ADS preference is false, the activity starts the purchase flow. If
                // it is true, a toast says the purchase was already made.
                if (!mAppPreference.getBooleanValue(Constant.SharedPreferencesStrings.REMOVE_ADS)) {
                    parentActiivty.onPurchaseClick();
                } else
                    Toast.makeText(parentActiivty, parentActiivty.getString(R.string.you_have_already_purchased), Toast.LENGTH_SHORT).show();
                break;
            case R.id.privacy_ll:
                startActivity(new Intent(parentActiivty, PrivacyPolicyActivity.class));
                break;
        }
    }
}
