/*
 * Builds the sound settings tab, where a checkbox switches key sound on or off and a seek bar from
 * 0 to 100 sets the volume. Both start from static fields of KeyboardSettings and write changes to
 * the static preferences editor of KeyboardSettingActivity. The volume is saved only when the user
 * lets go of the bar, not on every move.
 */
package app.settings.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettingActivity;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

public class SoundSettingsFragment extends Fragment {

    CheckBox soundCheckBox;
    SeekBar volumeSeekBar;

    private void initViews(View view){
        soundCheckBox = (CheckBox)view.findViewById(R.id.checkBox4);
        if(KeyboardSettings.soundEnabled){
            soundCheckBox.setChecked(true);
        }
        else{
            soundCheckBox.setChecked(false);
        }
        // Attached after setChecked, so showing the stored state writes nothing; a toggle commits
        // soundEnable before updating the flag.
        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyboardSettingActivity.preferencesEditor.putBoolean("soundEnable", isChecked);
                KeyboardSettingActivity.preferencesEditor.commit();
                KeyboardSettings.soundEnabled = isChecked;
            }
        });

        volumeSeekBar = (SeekBar)view.findViewById(R.id.seekBar1);
        // setProgress clamps to 0..max, so a stored value outside 0..100 is shown at the nearest
        // end.
        volumeSeekBar.setMax(100);
        volumeSeekBar.setProgress(KeyboardSettings.soundProgress);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            // Left empty, so dragging changes no setting until onStopTrackingTouch.
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser){
            }
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0..100 is stored both raw and as a 0..1 volume level
                KeyboardSettings.soundProgress = volumeSeekBar.getProgress();
                // The float divisor avoids integer division: progress 35 gives 35/100.0 = 0.35,
                // whereas 35/100 in int arithmetic would give 0.
                KeyboardSettings.soundLevel = KeyboardSettings.soundProgress/(float)100;
                KeyboardSettingActivity.preferencesEditor.putInt("progress", KeyboardSettings.soundProgress);
                KeyboardSettingActivity.preferencesEditor.putFloat("soundLevel", KeyboardSettings.soundLevel);
                // One commit saves both keys together.
                KeyboardSettingActivity.preferencesEditor.commit();
            }
        });


    }




    /**
     * Only simpletext13 gets the book typeface here; it must exist in sound_tab_green or
     * setTypeface throws.
     */
    private void applyFonts(View view) {

        Typeface.createFromAsset(getActivity().getAssets(), "heavy.otf");
        Typeface book = Typeface.createFromAsset(getActivity().getAssets(), "book.otf");

        TextView textPara0 = (TextView) view.findViewById(R.id.simpletext13);
        textPara0.setTypeface(book);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sound_tab_green, container, false);


        initViews(view);
        applyFonts(view);
        return view;
    }


}
