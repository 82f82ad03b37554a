/*
 * The whole layout is one SeekBar, returned directly as the fragment's view. Its three callbacks
 * are forwarded to the host activity, which must implement timerChangeListener.
 */
package com.solnezo.Retro.Camera.effects;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

/**
 * The shot timer: a slider of whole seconds between shots, from 1 up, handed to the host activity.
 */
public class TimerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SeekBar seekBar = (SeekBar) inflater.inflate(R.layout.fragment_timer, container, false);
        seekBar.setOnSeekBarChangeListener(this);
        return seekBar;
    }

    /**
     * Progress 0 becomes 1 second, so the host never receives zero; progress 2 gives 3. fromUser
     * is ignored, so setProgress from code also reaches the host.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((timerChangeListener) getActivity()).onTimerChange(progress + 1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ((timerChangeListener) getActivity()).onTouchStart();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((timerChangeListener) getActivity()).onTouchEnd();
    }

    public interface timerChangeListener {
        public void onTimerChange(float itimer);

        public void onTouchStart();

        public void onTouchEnd();
    }
}
