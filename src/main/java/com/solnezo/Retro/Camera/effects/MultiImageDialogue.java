/*
 * Shows a full-screen dialog of six photo-layout buttons and highlights the one matching the
 * "PICTYPE" and "PICMODE" values stored in the default shared preferences. A tap reports the
 * chosen pair to the hosting activity through OnPicModeSelectListener, writes the same pair back
 * to those keys and closes the dialog. The hosting activity must implement the interface, because
 * every click casts getActivity() to it.
 */
package com.solnezo.Retro.Camera.effects;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

public class MultiImageDialogue extends DialogFragment implements View.OnClickListener {
    ImageButton pic_one_Button, pic_two_Button, pic_three_Button, pic_four_Button, pic_six_Button, pic_nine_Button;
    SharedPreferences preferences;
    /**
     * Assigned in onCreateView, which also attaches the click listeners, so it is always set
     * before onClick can use it.
     */
    SharedPreferences.Editor editor;
    @Override
    public void onStart() {
        // The window is sized here, after super.onStart, so that MATCH_PARENT in both directions
        // makes the dialog fill the screen.
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root view are not applied.
        View view = inflater.inflate(R.layout.multi_image_dialouge, null);
        getDialog().setTitle(R.string.photo_type);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        // With nothing stored yet, the defaults are type 1 and mode 0, so the first button is
        // highlighted; a stored type outside 1, 2, 3, 4 and 9 highlights none.
        int PICTYPE = preferences.getInt("PICTYPE", 1);
        int PICMODE = preferences.getInt("PICMODE", 0);
        pic_one_Button = (ImageButton) view.findViewById(R.id.pic_one);
        pic_two_Button = (ImageButton) view.findViewById(R.id.pic_two);
        pic_three_Button = (ImageButton) view.findViewById(R.id.pic_three);
        pic_four_Button = (ImageButton) view.findViewById(R.id.pic_four);
        pic_six_Button = (ImageButton) view.findViewById(R.id.pic_six);
        pic_nine_Button = (ImageButton) view.findViewById(R.id.pic_nine);

        // Every button gets its plain image first, and the switch below swaps in the _select
        // variant for at most one of them.
        pic_one_Button.setImageResource(R.drawable.arrange_01);
        pic_two_Button.setImageResource(R.drawable.arrange_02);
        pic_three_Button.setImageResource(R.drawable.arrange_10);
        pic_four_Button.setImageResource(R.drawable.arrange_05);
        pic_six_Button.setImageResource(R.drawable.arrange_04);
        pic_nine_Button.setImageResource(R.drawable.arrange_09);


        // All six buttons share this one listener, and onClick tells them apart by view id.
        pic_one_Button.setOnClickListener(this);
        pic_two_Button.setOnClickListener(this);
        pic_three_Button.setOnClickListener(this);
        pic_four_Button.setOnClickListener(this);
        pic_six_Button.setOnClickListener(this);
        pic_nine_Button.setOnClickListener(this);

        // Highlight the currently stored layout; type 3 covers two layouts told apart by the mode
        switch (PICTYPE) {
            case 1:
                pic_one_Button.setImageResource(R.drawable.arrange_01_select);
                break;
            case 2:
                pic_two_Button.setImageResource(R.drawable.arrange_02_select);
                break;
            case 3:
                if (PICMODE == 0)
                    pic_three_Button.setImageResource(R.drawable.arrange_10_select);
                else
                    pic_six_Button.setImageResource(R.drawable.arrange_04_select);
                break;
            case 4:
                pic_four_Button.setImageResource(R.drawable.arrange_05_select);
                break;
            case 9:
                pic_nine_Button.setImageResource(R.drawable.arrange_09_select);
                break;
        }

        return view;
    }

    @Override
    public void onClick(View view) {

        // Each branch notifies the activity first, then stores the same pair with commit, which
        // writes synchronously, before dismissing.
        switch (view.getId()) {
            case R.id.pic_one:
                ((OnPicModeSelectListener) getActivity()).onPicModeSelected(1, 0);
                editor.putInt("PICTYPE", 1);
                editor.putInt("PICMODE", 0);
                editor.commit();
                dismiss();
                break;
            case R.id.pic_two:
                ((OnPicModeSelectListener) getActivity()).onPicModeSelected(2, 0);
                editor.putInt("PICTYPE", 2);
                editor.putInt("PICMODE", 0);
                editor.commit();
                dismiss();
                break;
            case R.id.pic_three:
                ((OnPicModeSelectListener) getActivity()).onPicModeSelected(3, 0);
                editor.putInt("PICTYPE", 3);
                editor.putInt("PICMODE", 0);
                editor.commit();
                dismiss();
                break;
            case R.id.pic_four:
                ((OnPicModeSelectListener) getActivity()).onPicModeSelected(4, 0);
                editor.putInt("PICTYPE", 4);
                editor.putInt("PICMODE", 0);
                editor.commit();
                dismiss();
                break;
            case R.id.pic_six:
                ((OnPicModeSelectListener) getActivity()).onPicModeSelected(3, 1);
                editor.putInt("PICTYPE", 3);
                editor.putInt("PICMODE", 1);
                editor.commit();
                dismiss();
                break;
            case R.id.pic_nine:
                ((OnPicModeSelectListener) getActivity()).onPicModeSelected(9, 0);
                editor.putInt("PICTYPE", 9);
                editor.putInt("PICMODE", 0);
                editor.commit();
                dismiss();
                break;
        }
    }

    /**
     * picCount takes 1, 2, 3, 4 or 9. mode is 0, except 1 for the second layout of type 3.
     */
    public interface OnPicModeSelectListener {
        public void onPicModeSelected(int picCount, int mode);
    }

}
