/*
 * Debug settings screen built on PreferenceActivity that shows a single preference fragment. The
 * fragment lets the user pick the server environment by index, which is applied to ServiceManager
 * at once and saved in AppSettings. It also toggles a super-user flag. Switching the flag on opens
 * a dialog asking for a key, and only a key whose hash matches a fixed value saves the flag and
 * checks the switch. Switching it off is saved immediately.
 */
package com.calnotix.astraea.usercenter.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teldalin.astraealib.util.AppSettings;
import com.teldalin.astraealib.util.HashUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.teldalin.astraealib.net.ServiceManager;
import com.calnotix.astraea.R;

public class DebugActivity extends AppCompatDelegatePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // PreferenceActivity reads EXTRA_SHOW_FRAGMENT during its own onCreate, so the extra must
        // be in the intent before super.onCreate for the fragment to open directly.
        getIntent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DebugPreferenceFragment.class.getName());

        super.onCreate(savedInstanceState);

        setupActionBar();
    }

    /**
     * Set up the support action bar, if there is one.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the debug fragment's class name is accepted; PreferenceActivity refuses to
        // instantiate any other name.
        return DebugPreferenceFragment.class.getName().equals(fragmentName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DebugPreferenceFragment extends PreferenceFragment
            implements Preference.OnPreferenceChangeListener {
        ListPreference domainPreference;
        SwitchPreference superUserPreference;
        /**
         * Saved environment index read at creation; it selects both the list value and the summary
         * label.
         */
        private int savedDomainIndex;
        /**
         * When true, switching super user on first asks for the key; checkKey clears it after a
         * correct key.
         */
        private boolean keyDialogEnabled = true;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final PreferenceManager manager = getPreferenceManager();
            final Activity activity = getActivity();
            addPreferencesFromResource(R.xml.pref_general);
            // The XML must hold a ListPreference keyed "domainIndex" and a SwitchPreference keyed
            // "superUser", or these casts and calls fail.
            domainPreference = (ListPreference) manager.findPreference("domainIndex");
            savedDomainIndex = AppSettings.getDomainIndex(activity);
            domainPreference.setValueIndex(savedDomainIndex);
            // The summary shows the entry label at the saved index; for example, index 1 shows
            // entries[1].
            domainPreference.setSummary(domainPreference.getEntries()[savedDomainIndex]);
            domainPreference.setOnPreferenceChangeListener(this);
            superUserPreference = ((SwitchPreference) manager.findPreference("superUser"));
            superUserPreference.setChecked(AppSettings.isSuperUser(activity));
            superUserPreference.setOnPreferenceChangeListener(this);
        }


        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean result = true;
            if (preference == domainPreference) {
                // The list's entry values are parsed as integers and used as indexes into its
                // entries. A value of "2" shows entries[2], switches ServiceManager to environment
                // 2 and saves 2.
                final int index = Integer.parseInt((String) newValue);
                domainPreference.setSummary(domainPreference.getEntries()[index]);
                ServiceManager.setEnvIndex(index);
                AppSettings.setDomainIndex(getActivity(), index);
            } else if (preference == superUserPreference) {
                if ((Boolean) newValue) {
                    if (keyDialogEnabled) {
                        final View dialogContentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_debug_key, null);
                        final EditText editText = dialogContentView.findViewById(R.id.edit_text);
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setIcon(R.mipmap.ic_launcher)
                                .setView(dialogContentView)
                                .setPositiveButton("确定", (dialogInterface, which) -> checkKey(editText, dialogInterface, which))
                                .setTitle("请输入用户密钥")
                                .create();
                        dialog.show();
                        // Returning false keeps the switch off for now; it is only checked from
                        // checkKey after a matching key.
                        result = false;
                    } else {
                        // With the flag cleared, this switch-on is accepted without a dialog and
                        // the flag is set again for the next time.
                        keyDialogEnabled = true;
                    }
                } else {
                    AppSettings.setSuperUser(getActivity(), false);
                }
            }
            return result;
        }

        final void checkKey(final EditText editText, DialogInterface dialog, int which) {
            final String key = editText.getEditableText().toString();
            // The typed text is hashed with HashUtils and compared to the fixed value; any
            // mismatch only shows the wrong-key toast.
            if ("41a14c89fb7f1d6b10282b919885677a".equals(HashUtils.hash(key))) {
                // setChecked does not go through onPreferenceChange, so the flag cleared here is
                // consumed on the next switch-on.
                keyDialogEnabled = false;
                AppSettings.setSuperUser(getActivity(), true);
                superUserPreference.setChecked(true);
            } else {
                ToastUtils.show(getActivity(),"密钥错误",Toast.LENGTH_SHORT);
            }
        }
    }
}
