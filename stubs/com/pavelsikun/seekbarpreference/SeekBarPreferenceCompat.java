/*
 * Stand-in for com.pavelsikun.seekbarpreference.SeekBarPreferenceCompat (MaterialSeekBarPreference),
 * which no registry serves here: preference-v7's own SeekBarPreference, which stores the int.
 */
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.support.v7.preference.SeekBarPreference;
import android.util.AttributeSet;

public class SeekBarPreferenceCompat extends SeekBarPreference {
    public SeekBarPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
