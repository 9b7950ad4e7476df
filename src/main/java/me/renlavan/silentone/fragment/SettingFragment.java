/*
 * Shows the settings screen from an XML resource and keeps each list setting's summary equal to
 * the label of its stored value. Summaries are filled once at creation without prompts. After that
 * they are refreshed through a shared-preferences listener that is registered in onCreate and
 * removed in onDestroy. A change to the language setting opens a dialog that cannot be cancelled
 * and restarts the app at MainActivity.
 */
package me.renlavan.silentone.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import me.renlavan.silentone.R;
import me.renlavan.silentone.activity.MainActivity;

public class SettingFragment extends BasePreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences mSharePreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.setting_xml);
        mSharePreference = getPreferenceScreen().getSharedPreferences();

        // Only direct children of the screen are visited, so a setting nested inside a category
        // gets its summary only after its value changes.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = getPreferenceScreen().getPreference(i);
            setSummary(p, false);
        }

    }

    private void setSummary(Preference mPreference, boolean showDialog) {

        if (mPreference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) mPreference;
            // The stored value, or the english string when none is stored, is mapped to its index
            // in the entry values. A value equal to the second entry value gives position 1, and
            // the summary becomes the second entry label. An unmatched value gives -1, and the
            // summary is left unchanged.
            int position = listPref.findIndexOfValue(mSharePreference.getString(mPreference.getKey(), getString(R.string.english)));

            if (position >= 0) {
                String value = listPref.getEntries()[position].toString();
                listPref.setSummary(value);

                // showDialog is false in the initial pass, so the restart prompt appears only when
                // the language value changes.
                if (listPref.getKey().equals(getString(R.string.key_language)) && showDialog)
                    changingLanguageDialog(value);
            }
        }
    }

    private void changingLanguageDialog(String value) {
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle(R.string.language)
                .setMessage(getString(R.string.changing_language, " '" + value + "' "))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish only schedules the close, so getActivity still returns the
                        // activity for the next two calls. finishAffinity clears the task's other
                        // activities before MainActivity is started.
                        getActivity().finish();
                        getActivity().finishAffinity();
                        getActivity().startActivity(new Intent(getContext(), MainActivity.class));
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSharePreference is assigned in onCreatePreferences, which super.onCreate calls.
        // Registering therefore has to come after super, or the field is still null.
        mSharePreference.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Keys that have no preference on this screen return null and are ignored.
        Preference mPreference = findPreference(key);
        if (mPreference != null) {
            setSummary(mPreference,true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSharePreference.unregisterOnSharedPreferenceChangeListener(this);
    }
}
