/*
 * A full-screen dialog that, while building its view, sets the filter to the stored strength,
 * renders the collage through GPUImage once and keeps the filtered result in bitmap, so save
 * writes exactly what is shown. Save asks ActivityCamera for an output file, writes a JPEG at
 * quality 95, then toasts saved or not_avlble. Cancel is passed to the host through
 * onPreviewAction.
 */
package com.solnezo.Retro.Camera.effects;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.myratrica.GPUImageFilterTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Shows the collage with the live filter at the strength the user set; save writes it to the
 * pictures folder, cancel hands back to the host activity. A null collage shows and saves nothing.
 */
public class PreviewFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Replaced by the filtered copy in onCreateView; null means there is nothing to show or save.
     */
    private Bitmap bitmap;
    private final int progress;
    private final GPUImageFilter filter;

    /** count and type name the collage's layout, which the bitmap already has. */
    public PreviewFragment(Bitmap bitmap, int progress, GPUImageFilter filter, int count, int type) {
        this.bitmap = bitmap;
        this.progress = progress;
        this.filter = filter;
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        if (bitmap != null) {
            // The strength is set before the filter goes to GPUImage, so the render uses it. The
            // filter object passed in is itself changed, with progress read as 0 to 100.
            new GPUImageFilterTools.FilterAdjuster(filter).adjust(progress);
            GPUImage gpuImage = new GPUImage(getActivity());
            gpuImage.setFilter(filter);
            bitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
        }
        ((ImageView) view.findViewById(R.id.preview_image)).setImageBitmap(bitmap);
        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel) {
            ((onPreviewAction) getActivity()).onPreviewCancle();
            return;
        }
        // With no bitmap, no file is created. A null file from getOutputMediaFile also ends in
        // not_avlble.
        File file = bitmap == null ? null : ActivityCamera.getOutputMediaFile(ActivityCamera.MEDIA_TYPE_IMAGE);
        int message = R.string.not_avlble;
        if (file != null) {
            // try-with-resources closes the stream even if writing fails. An IOException leaves
            // the message at not_avlble.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                message = R.string.saved;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public interface onPreviewAction {
        public void onPreviewCancle();
    }
}
