/*
 * Builds the effects panel with one button per name, each tagged with its name so a click maps
 * back to a filter. A click builds a new filter instance and passes it to the host through
 * onFilterSelect. It then asks the host to show or hide the strength bar according to
 * FilterAdjuster.canAdjust, and stores the choice in the default shared preferences. The host
 * activity must implement onFilterSelect, or the cast in onClick throws ClassCastException.
 */
package com.solnezo.Retro.Camera.effects;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.myratrica.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The effects list: a button a filter, handed to the host activity and kept as MY_FILTER, with
 * VIS telling whether the strength bar shows; back brings the bottom bar again.
 */
public class FXFragment extends Fragment implements View.OnClickListener {
    /**
     * This order is the button order, and MainFragment's random button picks from this array by
     * index. A name added here must also get a case in getFilter, or it produces a null filter.
     */
    static final String[] FILTERS = {"MONOCHROME", "SEPIA", "VIGNETTE", "POSTERIZE", "GRAYSCALE", "SKETCH"};

    /** A new filter for one of FILTERS; null for any other name. */
    public GPUImageFilter getFilter(String name) {
        // A switch on a String calls hashCode on it, so a null name throws NullPointerException
        // instead of reaching the null return.
        switch (name) {
            case "MONOCHROME":
                return new GPUImageMonochromeFilter();
            case "SEPIA":
                return new GPUImageSepiaFilter();
            case "VIGNETTE":
                return new GPUImageVignetteFilter();
            case "POSTERIZE":
                return new GPUImagePosterizeFilter();
            case "GRAYSCALE":
                return new GPUImageGrayscaleFilter();
            case "SKETCH":
                return new GPUImageSketchFilter();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_fx, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.filter_list);
        for (String name : FILTERS) {
            Button button = new Button(getActivity());
            button.setText(name);
            // onClick reads this tag back to get the name, and tests find the buttons by it.
            button.setTag(name);
            button.setOnClickListener(this);
            list.addView(button);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            getFragmentManager().beginTransaction().replace(R.id.bottom_fragment_container, new MainFragment()).commit();
            return;
        }
        // Any clicked view other than back is a filter button, whose tag is its name.
        String name = (String) view.getTag();
        GPUImageFilter filter = getFilter(name);
        onFilterSelect listener = (onFilterSelect) getActivity();
        listener.GpuImageFilterChosenListener(filter);
        // The adjuster is built only to ask canAdjust and changes nothing on the filter.
        boolean show = new GPUImageFilterTools.FilterAdjuster(filter).canAdjust();
        if (show) {
            listener.ShowSeekBar();
        } else {
            listener.hideSkeekBar();
        }
        // commit writes synchronously. VIS holds the strings SHOW or HIDE rather than a boolean.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString("MY_FILTER", name).putString("VIS", show ? "SHOW" : "HIDE").commit();
    }

    public interface onFilterSelect {
        public void GpuImageFilterChosenListener(GPUImageFilter filter);

        public void ShowSeekBar();

        public void hideSkeekBar();
    }
}
