package org.zenmenex.okplayer.builder;

import org.zenmenex.okplayer.PlayerEngine;

/**
 * Builds the renderers for one piece of media and hands them to PlayerEngine.prepare.
 */
public interface PlaybackHost {
    void buildRenderers(PlayerEngine player);

    /** Drops a build still under way. */
    void cancel();
}
