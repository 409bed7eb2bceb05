package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.settings.fragments.GeneralSettingsFragment;
import app.settings.fragments.KeyboardColorFragment;
import app.settings.fragments.KeyboardHeightFragment;
import app.settings.fragments.SoundSettingsFragment;

/**
 * Keyboard settings in four tabs: General, Sound, Height and Colour. The tab fragments write
 * through preferencesEditor, on the preferences KeyboardSettings.init reads, and use instance as
 * their dialog context. Started from the keyboard ("backflg" or "flgbool" true), Back opens the
 * home screen.
 */
public class KeyboardSettingActivity extends AppCompatActivity {

	public static SharedPreferences.Editor preferencesEditor;
	public static KeyboardSettingActivity instance;
	boolean fromKeyboard = false;
	int[] tabs = {R.id.tabGeneral, R.id.tabSound, R.id.tabHeight, R.id.tabColour};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyboard_setting);
		instance = this;
		preferencesEditor = getSharedPreferences(KeyboardSettings.prefsName, MODE_PRIVATE).edit();
		fromKeyboard = getIntent().getBooleanExtra("backflg", false)
				|| getIntent().getBooleanExtra("flgbool", false);
		showTab(findViewById(R.id.tabGeneral));
	}

	/** Called by each tab button (android:onClick); shows that tab's fragment. */
	public void showTab(View tab) {
		Fragment fragment;
		switch (tab.getId()) {
		case R.id.tabSound:
			fragment = new SoundSettingsFragment();
			break;
		case R.id.tabHeight:
			fragment = new KeyboardHeightFragment();
			break;
		case R.id.tabColour:
			fragment = new KeyboardColorFragment();
			break;
		default:
			fragment = new GeneralSettingsFragment();
			break;
		}
		for (int id : tabs) {
			findViewById(id).setSelected(id == tab.getId());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.settings_tab, fragment).commit();
	}

	@Override
	public void onBackPressed() {
		if (fromKeyboard) {
			Intent intent = new Intent(getApplicationContext(), StartHomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
