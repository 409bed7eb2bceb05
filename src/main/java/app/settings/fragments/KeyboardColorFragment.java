/*
 * Settings tab for two keyboard colours, the text colour and the preview colour, each shown as a
 * rounded swatch with a button that opens a colour picker. A button click seeds pickedColor with
 * the current setting. Choosing a colour overwrites pickedColor, and applyColor copies it into the
 * static KeyboardSettings field, repaints the swatch and commits the value through the shared
 * preferences editor. initColorViews must run first, because applyColor repaints the mutated
 * backgrounds it installs.
 */
package app.settings.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seltetra.keyboard.language.color.ColorPickerDialog;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettingActivity;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

public class KeyboardColorFragment extends Fragment{
	
	/* Color Picker fields */
	View textColorView,previewColorView;
	/**
	 * Shared by the click handlers, the picker's starting colour and applyColor; it holds the last
	 * seeded or selected colour.
	 */
	int pickedColor;
	
	/**
	 * Only the book typeface is applied, to the two section titles.
	 */
	private void applyTypeface(View v){
		
		/* Assign typeface to the title TextViews */
		Typeface.createFromAsset(getActivity().getAssets(), "heavy.otf");
		Typeface simpleDescFont = Typeface.createFromAsset(getActivity().getAssets(), "book.otf");
		
		TextView titleFontTx= (TextView) v.findViewById(R.id.simpletext11);
		titleFontTx.setTypeface(simpleDescFont);
		
		TextView titleColor= (TextView) v.findViewById(R.id.simpletext12);
		titleColor.setTypeface(simpleDescFont);
	}
	
	/* Init view color methods */
	private void initColorViews(View v){
		
		textColorView = v.findViewById(R.id.textColorview);
		previewColorView = v.findViewById(R.id.previewColorview);
		
		// The cast below needs roundrect to inflate as a GradientDrawable, or it throws
		// ClassCastException. Each swatch mutates its own copy, so one colour does not paint both.
		textColorView.setBackgroundResource(R.drawable.roundrect);
		((GradientDrawable) textColorView.getBackground().mutate()).setColor(KeyboardSettings.textColorCode);
		
		previewColorView.setBackgroundResource(R.drawable.roundrect);
		((GradientDrawable) previewColorView.getBackground().mutate()).setColor(KeyboardSettings.hintColor);
		
		ImageButton textColorBtn = (ImageButton)v.findViewById(R.id.textColorBtn);
		textColorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Seeds the picker with the current text colour; the false argument means the
				// picker offers no alpha.
				pickedColor = KeyboardSettings.textColorCode;
				showColorPicker(false,true);
			}
		});
		
		ImageButton previewColorBtn = (ImageButton)v.findViewById(R.id.ChngePreviewColorBtn);
		previewColorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				pickedColor = KeyboardSettings.hintColor;
				showColorPicker(false,false);
			}
		});
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.font_tab, container, false);
        
        initColorViews(v);
        applyTypeface(v);
        
        return v;
    }
	
	/**
	 * Writes pickedColor to the setting chosen by isTextColor; only the text branch also sets the
	 * isColorCodeChange flag. The casts depend on the GradientDrawable that initColorViews
	 * installed and mutated.
	 */
	void applyColor(final boolean isTextColor){
		if(isTextColor){
			KeyboardSettings.textColorCode = pickedColor;
			KeyboardSettingActivity.preferencesEditor.putBoolean("isColorCodeChange", true);
			KeyboardSettingActivity.preferencesEditor.putInt("textColorCode", KeyboardSettings.textColorCode);
			((GradientDrawable) textColorView.getBackground()).setColor(KeyboardSettings.textColorCode);
		} else{
			KeyboardSettings.hintColor = pickedColor;
			((GradientDrawable) previewColorView.getBackground()).setColor(KeyboardSettings.hintColor);
			KeyboardSettingActivity.preferencesEditor.putInt("hintColorCode", KeyboardSettings.hintColor);
		}
		
		// commit writes synchronously, so either branch's values are stored before the method
		// returns.
		KeyboardSettingActivity.preferencesEditor.commit();
	}
	
	/**
	 * The listener captures isTextColor, so the chosen color goes to the field whose button opened the
	 * dialog. Cancel changes nothing.
	 */
	void showColorPicker(final boolean supportsAlpha,final boolean isTextColor){
		// The dialog's context is the static activity instance, and its starting colour is
		// pickedColor as the button seeded it.
		final ColorPickerDialog dialog = new ColorPickerDialog(KeyboardSettingActivity.instance, pickedColor, supportsAlpha, new ColorPickerDialog.ColorPickerListener() {
			@Override
			public void onCancel(final ColorPickerDialog d) {}
			
			@Override
			public void onColorSelected(final ColorPickerDialog dialog, final int color) {
                Toast.makeText(getActivity().getApplicationContext(),"Color Successfully Set",Toast.LENGTH_SHORT).show();
				// applyColor reads pickedColor, so it has to be updated first.
				pickedColor = color;
				applyColor(isTextColor);
			}
		});
		
		dialog.show();
	}

}
