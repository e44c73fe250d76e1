package org.zenmenex.okplayer.listener;

/**
 * Set on PlayerEngine for decoder events; the engine reports none yet.
 */
public interface DecoderListener {
}
