package com.jalmezo.multimobile.module.sensor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalmezo.multimobile.views.SensorView;

/**
 * The sensor game page: a SensorView over the whole page, which sends each accelerometer reading
 * to the TV itself, and draws the touches handed to it.
 */
public class GameCtrlFragment extends Fragment {

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SensorView sensorView = new SensorView(getActivity(), null);
        sensorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SensorView.updateTouchPoints(event);
                return true;
            }
        });
        return sensorView;
    }
}
