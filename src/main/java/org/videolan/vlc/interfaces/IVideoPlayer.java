/*
 * Single-method interface receiving a surface's full size, visible size and aspect ratio as a
 * fraction.
 */
package org.videolan.vlc.interfaces;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
