/*
 * One callback with the text cues to show now.
 */
package org.zenmenex.okplayer.listener;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

public interface TrackListener {
    void onTextChanged(List<Cue> cues);
}
