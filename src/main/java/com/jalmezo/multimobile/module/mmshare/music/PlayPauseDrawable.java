/*
 * Draws one filled path made of two four-point shapes; each corner moves along a straight line
 * between its pause-bar place and its triangle place as progress goes from 0 to 1.
 * transformToPause and transformToPlay either set progress at once or animate it over 200 ms,
 * cancelling any animation already running. draw centres a square half as wide as the bounds'
 * shorter side and builds the shape inside it on each call.
 */
package com.jalmezo.multimobile.module.mmshare.music;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A play triangle or two pause bars filling its bounds; the shape morphs from one to the other
 * when asked to animate.
 */
public class PlayPauseDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The path is reused and reset on each draw, not allocated anew.
     */
    private final Path path = new Path();
    /** 0 shows the pause bars, 1 the play triangle. */
    private float progress = 1f;
    /**
     * Only the latest animator is kept, and it is cancelled before a new one starts so that two
     * animators never write progress at once.
     */
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
    }

    public void transformToPause(boolean animate) {
        moveTo(0f, animate);
    }

    public void transformToPlay(boolean animate) {
        moveTo(1f, animate);
    }

    private void moveTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            progress = target;
            invalidateSelf();
            return;
        }
        // The animation starts from the current progress, so a reversal midway continues from the
        // shape on screen: at 0.4, a move to pause runs from 0.4 to 0, still over the full 200 ms.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    /**
     * A t of 0 gives from, and a t of 1 gives to.
     */
    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // For bounds of 100 by 80, size is 40, the square starts 20 left of and 20 above the
        // centre, and each bar is about 13.3 wide.
        float size = Math.min(b.width(), b.height()) / 2f;
        float left = b.exactCenterX() - size / 2f;
        float top = b.exactCenterY() - size / 2f;
        float bar = size / 3f;
        path.reset();
        // Left half: the left bar, becoming the triangle's rising half.
        path.moveTo(left, top);
        // At progress 0 this is the bar's top-right corner, (left + bar, top); at 1 it is (left +
        // size/2, top + size/4), which lies on the triangle's upper edge.
        path.lineTo(lerp(left + bar, left + size / 2f, progress), lerp(top, top + size / 4f, progress));
        path.lineTo(lerp(left + bar, left + size / 2f, progress), lerp(top + size, top + size * 3f / 4f, progress));
        path.lineTo(left, top + size);
        path.close();
        // Right half: the right bar, becoming the triangle's point.
        path.moveTo(lerp(left + size - bar, left + size / 2f, progress), lerp(top, top + size / 4f, progress));
        // At progress 1 both right-hand corners meet at (left + size, top + size/2), which turns
        // the right bar into the triangle's tip.
        path.lineTo(left + size, lerp(top, top + size / 2f, progress));
        path.lineTo(left + size, lerp(top + size, top + size / 2f, progress));
        path.lineTo(lerp(left + size - bar, left + size / 2f, progress), lerp(top + size, top + size * 3f / 4f, progress));
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Anti-aliased edges and settable alpha leave some pixels partly see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
