/*
 * Settings tab with three seek bars: keyboard height in portrait and in landscape, with five steps
 * each, and suggestion text size, with ten steps. onCreateView derives default sizes from the
 * display before the bars are set up, because initSeekBars uses them when no height is stored. A
 * bar acts only when the user releases it. The step is then mapped to a value, stored in a static
 * KeyboardSettings field and committed to preferences together with the step, which later restores
 * the bar's position.
 */
package app.settings.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettingActivity;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

public class KeyboardHeightFragment extends Fragment{

	SeekBar heightSeekBar,landHeightSeekBar,textSizeSeekBar;
	/**
	 * Both are filled from the display metrics in onCreateView and stay 0 until then.
	 */
	int defaultHeight=0,defaultWidthHalf=0;
	
	
	/* private method for apply TextView type font */
	private void applyTypeface(View v){		
		/* Assign typeface to the title TextViews */
		Typeface.createFromAsset(getActivity().getAssets(), "heavy.otf");
		Typeface simpleDescFont = Typeface.createFromAsset(getActivity().getAssets(), "book.otf");
		
		TextView titlePortrait= (TextView) v.findViewById(R.id.simpletext8);
		titlePortrait.setTypeface(simpleDescFont);
		
		TextView titleLandscape= (TextView) v.findViewById(R.id.simpletext9);
		titleLandscape.setTypeface(simpleDescFont);
		
		TextView titleSuggTx= (TextView) v.findViewById(R.id.simpletext10);
		titleSuggTx.setTypeface(simpleDescFont);
	}
	
	/* Height and text size SeekBar init method */
	private void initSeekBars(View v) {
		heightSeekBar = (SeekBar) v.findViewById(R.id.seekBarHeight);
		heightSeekBar.setMax(4);
		KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 20);
		// -1 means no height is stored yet. The default is used in memory only, and the bar goes
		// to step 1, the step that maps to defaultHeight in the listener.
		if (KeyboardSettings.keyboardHeight == -1) {
            KeyboardSettings.keyboardHeight = defaultHeight;
			heightSeekBar.setProgress(1);
		} else {
			heightSeekBar.setProgress(KeyboardSettings.heightProgress);
		}

       // landscape height  =====================

		landHeightSeekBar = (SeekBar)v.findViewById(R.id.seekBarLandHeight);
		landHeightSeekBar.setMax(4);
		KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 20);
		// The landscape default sits on step 2, which likewise maps to defaultWidthHalf.
		if (KeyboardSettings.keyboardHeightLand == -1) {
			KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 20);
			KeyboardSettings.keyboardHeightLand = defaultWidthHalf;
			landHeightSeekBar.setProgress(2);
		} else {
			landHeightSeekBar.setProgress(KeyboardSettings.heightProgressLand);
		}
		
		textSizeSeekBar = (SeekBar)v.findViewById(R.id.seekBarTextSize);
		textSizeSeekBar.setMax(9);
		// Sizes run from 10 to 19 as progress + 10, so the remainder restores the step: a size of
		// 14 gives step 4.
		textSizeSeekBar.setProgress(KeyboardSettings.suggestionTextSize%10);
	}

    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.diplay_tab, container, false);



        // Default heights are derived from the screen size

		WindowManager wm = (WindowManager)getActivity().getApplicationContext()

				.getSystemService(Context.WINDOW_SERVICE);


		Display display = wm.getDefaultDisplay();
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);  
		// Metrics are read in the current orientation; for example, 1080 x 1920 gives
		// defaultHeight = 640 and defaultWidthHalf = 540.
		defaultHeight = metrics.heightPixels/3;
		defaultWidthHalf = metrics.widthPixels/2;
	
		// This runs after the metrics above and before the listeners are attached, since the
		// listeners use the bars that initSeekBars assigns.
		applyTypeface(v);
		initSeekBars(v);

        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				int progress = heightSeekBar.getProgress();
				switch (progress) {
				// Portrait steps: step 0 is the default minus 20 dp, step 1 is the default, and
				// steps 2 to 4 add 60, 110 and 160 dp, each converted by dpToPx. setMax(4) keeps
				// progress between 0 and 4.
				case 0:
					KeyboardSettings.keyboardHeight = defaultHeight - KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 20F);
					break;
				case 1:
					KeyboardSettings.keyboardHeight = defaultHeight;
					break;
				case 2:
					KeyboardSettings.keyboardHeight = (defaultHeight + KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 60F));
					break;
				case 3:
					KeyboardSettings.keyboardHeight = (defaultHeight + KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 110F));
					break;
				case 4:
					KeyboardSettings.keyboardHeight = (defaultHeight + KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 160F));
					break;
				default:
					KeyboardSettings.keyboardHeight = defaultHeight;
					break;
				}
				// The step is saved alongside the pixel height so that initSeekBars can put the
				// bar back in the same place.
				KeyboardSettings.heightProgress = progress;

				KeyboardSettingActivity.preferencesEditor.putInt("keyboardHeight", KeyboardSettings.keyboardHeight);

				KeyboardSettingActivity.preferencesEditor.putInt("progressDefault",progress);
				
				KeyboardSettingActivity.preferencesEditor.commit();
			}
			
			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {}
			
			// This callback is empty, so dragging changes nothing until the touch ends.
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {}
		});
		
		landHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {

				int progress = landHeightSeekBar.getProgress();
				switch (progress) {
				// Landscape steps are finer: 20 and 10 dp below the default, the default at step
				// 2, then 20 and 40 dp above it.
				case 0:
					KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 20);
					KeyboardSettings.keyboardHeightLand = defaultWidthHalf - KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 20F);
					break;
				case 1:
					KeyboardSettings.keyboardHeightLand = (defaultWidthHalf - KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 10F));
					break;
				case 2:
					KeyboardSettings.keyboardHeightLand = defaultWidthHalf;
					break;
				case 3:
					KeyboardSettings.keyboardHeightLand = (defaultWidthHalf + KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 20F));
					break;  
				case 4:
					KeyboardSettings.keyboardHeightLand = (defaultWidthHalf + KeyboardSettings.dpToPx(getActivity().getApplicationContext(), 40F));
					break;
				default:
					KeyboardSettings.keyboardHeightLand = defaultWidthHalf;
					break;
				}
				KeyboardSettings.heightProgressLand = progress;

				KeyboardSettingActivity.preferencesEditor.putInt("keyboardHeightLand", KeyboardSettings.keyboardHeightLand);

				KeyboardSettingActivity.preferencesEditor.putInt("progressDefaultLand",progress);
				
				KeyboardSettingActivity.preferencesEditor.commit();
			}
			
			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {}
		});
		
		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// Example: releasing the bar at step 7 stores a size of 17.
				KeyboardSettings.suggestionTextSize = textSizeSeekBar.getProgress() + 10;
				KeyboardSettingActivity.preferencesEditor.putInt("suggetiontextsize", KeyboardSettings.suggestionTextSize);
				KeyboardSettingActivity.preferencesEditor.commit();
			}
			
			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {}
		});

        return v;
    }

}
