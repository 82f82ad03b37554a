/*
 * Wires the five bottom-bar buttons to the host activity, which must implement onBottomAction and,
 * for the random button, onRandomFilter. Each click casts getActivity() at that moment. The random
 * button borrows FXFragment's name list and getFilter to build a fresh filter, then shows or hides
 * the strength bar the same way FXFragment does. Unlike FXFragment, it stores nothing in
 * preferences.
 */
package com.solnezo.Retro.Camera.effects;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.myratrica.GPUImageFilterTools;

import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The bottom bar: capture, effects, random filter, shot timer and photo layout, each handed to
 * the host activity.
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    private final Random random = new Random();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        for (int id : new int[]{R.id.capture, R.id.effects, R.id.random, R.id.timer, R.id.photo_layout}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.capture:
                ((onBottomAction) getActivity()).onCapture();
                break;
            case R.id.effects:
                ((onBottomAction) getActivity()).onSelectFilter();
                break;
            case R.id.timer:
                ((onBottomAction) getActivity()).onTimerClick();
                break;
            case R.id.random:
                // nextInt(length) gives an index from 0 to 5, so every draw names a filter
                // getFilter knows and none is null. The new FXFragment is never attached and
                // serves only to call getFilter. The same name can come up twice in a row, but
                // each click still yields a new instance.
                GPUImageFilter filter = new FXFragment().getFilter(FXFragment.FILTERS[random.nextInt(FXFragment.FILTERS.length)]);
                onRandomFilter listener = (onRandomFilter) getActivity();
                listener.onRandomFilterSelct(filter);
                if (new GPUImageFilterTools.FilterAdjuster(filter).canAdjust()) {
                    listener.randShow();
                } else {
                    listener.randHide();
                }
                break;
            case R.id.photo_layout:
                new MultiImageDialogue().show(getFragmentManager(), null);
                break;
        }
    }

    public interface onBottomAction {
        public void onCapture();

        public void onSelectFilter();

        public void onTimerClick();
    }

    public interface onRandomFilter {
        public void onRandomFilterSelct(GPUImageFilter filter);

        public void randShow();

        public void randHide();
    }
}
