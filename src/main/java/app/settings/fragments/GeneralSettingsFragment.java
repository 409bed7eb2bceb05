/*
 * Builds the general settings tab. It inflates the layout, shows four keyboard flags held as
 * static fields of KeyboardSettings in their checkboxes, and then lets each checkbox write its new
 * state to the static preferences editor of KeyboardSettingActivity and back into the matching
 * flag. The boxes are set before any listener is attached, so showing the current state writes
 * nothing. Fonts are applied last, after the listeners are in place.
 */
package app.settings.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettingActivity;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

public class GeneralSettingsFragment extends Fragment {

    CheckBox capsCheckBox;
    CheckBox prevCheckBox;
    CheckBox vibCheckBox;
    CheckBox suggestionCheckBox;
    
    /**
     * Loads book.otf from the app assets and gives it to the eight text views simpletext3 to
     * simpletext10. Each lookup assumes the id exists in the inflated layout, or the setTypeface
     * call throws a NullPointerException.
     */
    private void applyFonts(View view) {

        Typeface.createFromAsset(getActivity().getAssets(), "heavy.otf");
        Typeface book = Typeface.createFromAsset(getActivity().getAssets(), "book.otf");

        TextView textPara0 = (TextView) view.findViewById(R.id.simpletext3);
        textPara0.setTypeface(book);

        TextView textPara1 = (TextView) view.findViewById(R.id.simpletext4);
        textPara1.setTypeface(book);
        TextView textPara2 = (TextView) view.findViewById(R.id.simpletext5);
        textPara2.setTypeface(book);

        TextView textPara3 = (TextView) view.findViewById(R.id.simpletext6);
        textPara3.setTypeface(book);
        TextView textPara4 = (TextView) view.findViewById(R.id.simpletext7);
        textPara4.setTypeface(book);

        TextView textPara5 = (TextView) view.findViewById(R.id.simpletext8);
        textPara5.setTypeface(book);
        TextView textPara6 = (TextView) view.findViewById(R.id.simpletext9);
        textPara6.setTypeface(book);

        TextView textPara7 = (TextView) view.findViewById(R.id.simpletext10);
        textPara7.setTypeface(book);



    }

    /**
     * Fills the four checkbox fields from the inflated view; onCreateView uses these fields right
     * after, so this call must come first.
     */
    private void initCheckBoxes(View view){
        capsCheckBox = (CheckBox)view.findViewById(R.id.checkBox1);
        prevCheckBox = (CheckBox)view.findViewById(R.id.checkBox2);
        vibCheckBox = (CheckBox)view.findViewById(R.id.checkBox3);
        suggestionCheckBox = (CheckBox)view.findViewById(R.id.checkBox5);

        // Each if/else pair has the same effect as calling setChecked with the flag itself,
        // copying the stored state into the box.
        if(KeyboardSettings.vibrationEnabled){
            vibCheckBox.setChecked(true);
        }
        else{
            vibCheckBox.setChecked(false);
        }


        if(KeyboardSettings.previewEnabled){
            prevCheckBox.setChecked(true);
        }
        else{
            prevCheckBox.setChecked(false);
        }

        if(KeyboardSettings.autoCapitalize){
            capsCheckBox.setChecked(true);
        }
        else{
            capsCheckBox.setChecked(false);
        }

        if(KeyboardSettings.suggestionsEnabled){
            suggestionCheckBox.setChecked(true);
        }
        else{
            suggestionCheckBox.setChecked(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the view is returned unattached and the fragment manager adds
        // it to the container.
        View view = inflater.inflate(R.layout.general_tab, container, false);


        initCheckBoxes(view);

        // Listeners are attached only now, after initCheckBoxes has set the boxes, so those
        // initial setChecked calls trigger no preference writes.
        capsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the key, commits synchronously and then updates the static flag, so the
                // stored value and the in-memory flag agree once the callback returns. The static
                // editor must already be set whenever a box is toggled.
                KeyboardSettingActivity.preferencesEditor.putBoolean("capsEnable", isChecked);
                KeyboardSettingActivity.preferencesEditor.commit();
                KeyboardSettings.autoCapitalize = isChecked;
            }
        });

        prevCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyboardSettingActivity.preferencesEditor.putBoolean("prevEnable", isChecked);
                KeyboardSettingActivity.preferencesEditor.commit();
                KeyboardSettings.previewEnabled = isChecked;
            }
        });

        vibCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyboardSettingActivity.preferencesEditor.putBoolean("vibEnable", isChecked);
                KeyboardSettingActivity.preferencesEditor.commit();
                KeyboardSettings.vibrationEnabled = isChecked;
            }
        });
        suggestionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyboardSettingActivity.preferencesEditor.putBoolean("suggestionEnable", isChecked);
                KeyboardSettingActivity.preferencesEditor.commit();
                KeyboardSettings.suggestionsEnabled = isChecked;
            }
        });


        applyFonts(view);
        return view;
    }


}
