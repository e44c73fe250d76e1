/*
 * Shows the general settings screen from an XML preference resource. Once the framework has built
 * that screen, it looks up three of the preferences by key and greys out the media-files one so
 * the user cannot change it.
 */
package com.jalmezo.multimobile.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.jalmezo.multimobile.R;
import com.pavelsikun.seekbarpreference.SeekBarPreferenceCompat;

public class GeneralPrefsFragment extends PreferenceFragmentCompat {

    private Context context;
    private Preference autoConnectPref;
    private Preference mediaFilesPref;
    private SeekBarPreferenceCompat sensitivityPref;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lookups work only because super.onCreate has already run onCreatePreferences, so
        // each key must match one declared in pref_general.
        autoConnectPref = findPreference("autoConnect");
        mediaFilesPref = findPreference("useDefaultMediaFiles");
        mediaFilesPref.setEnabled(false);
        // The cast assumes the "sensitivity" entry is declared as a SeekBarPreferenceCompat in the
        // XML; any other preference type throws ClassCastException here.
        sensitivityPref = (SeekBarPreferenceCompat) findPreference("sensitivity");
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_general);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
