/*
 * Shows a portrait screen of pages in a ViewFlipperWithIndicator and turns them with horizontal
 * flings. onCreateView inflates and binds the layout, routes every touch on the flipper into a
 * GestureDetector, and locks the activity to portrait. The detector's listener picks the direction
 * from where the fling starts and ends on x and how fast it is. It then sets matching slide
 * animations and flips the page. The other lifecycle overrides only call up or log.
 */
package com.jalmezo.multimobile.module.ir;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.views.ViewFlipperWithIndicator;

public class IRFragment extends Fragment{
    private final String tag = "IRFragment";
    private GestureDetector gestureDetector;

    @BindView(R.id.view_flipper)
    ViewFlipperWithIndicator viewFlipper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_ir, container, false);
        ButterKnife.bind(this, view);
        Logger.log(tag, "---onCreateView---");

        // Returns the detector's result, so the flipper gets the rest of a gesture only when the
        // detector has claimed its down event. gestureDetector is assigned just below, before any
        // touch can arrive.
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log(tag, "---FlipperGestureListener:onTouch");
                return gestureDetector.onTouchEvent(event);
            }
        });
        gestureDetector = new GestureDetector(this.getContext(), new FlipperGestureListener());

        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        return view;
    }

    /**
     * Loaded before showNext so the new page slides in from the right while the old one leaves to
     * the left. setPreviousAnimation is the mirror, and both replace the flipper's animations on
     * every flip.
     */
    private void setNextAnimation() {
        Animation slideIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_in_right);
        Animation slideOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_out_left);
        viewFlipper.setInAnimation(slideIn);
        viewFlipper.setOutAnimation(slideOut);
    }

    private void setPreviousAnimation() {
        Animation slideIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_in_left);
        Animation slideOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_out_right);
        viewFlipper.setInAnimation(slideIn);
        viewFlipper.setOutAnimation(slideOut);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log(tag, "---onDetach---");
    }

    private class FlipperGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Least horizontal speed, in pixels per second as GestureDetector reports it, that a fling
         * needs to turn the page.
         */
        final int flingThreshold = 200;

        @Override
        public boolean onDown(MotionEvent e) {
            Logger.log(tag, "---FlipperGestureListener:onDown---");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Logger.log(tag, "---FlipperGestureListener:onScroll:distanceX = " + distanceX + ",distanceY = " + distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Logger.log(tag, "---FlipperGestureListener:onFling:velocityX = " + velocityX + ",velocityY = " + velocityY);

            boolean ret = true;
            ViewConfiguration vcfg = ViewConfiguration.get(getContext());
            int scaledTouchSlop = vcfg.getScaledTouchSlop();
            Logger.log(tag, "---FlipperGestureListener:TouchSlop = " + scaledTouchSlop + ",x1 = " + e1.getX() + ",x2 = " + e2.getX());
            // A finger moving left by more than the touch slop, fast enough, goes forward. For
            // example, x going from 500 to 300 with a slop of 24 and velocityX -1200 gives 200 >
            // 24 and 1200 > 200, so showNext runs. A slow or short fling in either direction falls
            // to the superclass, which returns false.
            if (e1.getX() - e2.getX() > scaledTouchSlop && Math.abs(velocityX) > flingThreshold) {
                setNextAnimation();
                viewFlipper.showNext();
                Logger.log(tag, "---showNext page---");
            } else if (e2.getX() - e1.getX() > scaledTouchSlop && Math.abs(velocityX) > flingThreshold) {
                setPreviousAnimation();
                viewFlipper.showPrevious();
                Logger.log(tag, "---showPrevious page---");
            } else {
                ret = super.onFling(e1, e2, velocityX, velocityY);
            }

            return ret;
        }
    }

}
