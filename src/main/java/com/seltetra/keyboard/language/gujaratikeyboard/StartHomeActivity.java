/*
 * Runs the keyboard app's home screen. On creation it fills shared static KeyboardSettings values
 * (storage paths, screen size, the apply-or-commit mode and saved preferences), seeds first-run
 * defaults, and starts background work. That work copies the bundled English word list and fills
 * KeyboardSettings.wordList from contacts, the user dictionary and word assets. If the app's input
 * method is not both enabled and the default, it opens the setup screen for a result and closes
 * itself when setup does not return OK. Home buttons open the theme, editor, font, settings,
 * rating and share screens. Back shows a rate dialog with an ad, built two seconds after creation,
 * and static helpers open the store page or a share chooser for any Activity.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetra.keyboard.language.online.ListThemeActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.vistrav.ask.Ask;

import prediction.ngram.language.model.word.dictionary.DictionaryLoadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

public class StartHomeActivity extends AppCompatActivity implements OnClickListener
{
	ImageButton themeButton, fontButton, settingsButton, rateButton,
			shareButton;
	/**
	 * Request code for the setup screen. onActivityResult compares against it and finishes this
	 * activity when that screen returns anything but RESULT_OK.
	 */
	private int setupRequestCode = 123;

	/**
	 * Set once per onCreate from isInputMethodEnabled and isDefaultInputMethod. Setup is launched
	 * unless both are true.
	 */
	boolean isKeyboardEnabled;
	boolean isDefaultKeyboard;
	/**
	 * Assigned in onCreate before LoadWordsTask starts, because the task's first step reads it on
	 * the worker thread.
	 */
	File keyboardImageFile;
	/**
	 * A single editor, created in onCreate, collects every preference write here, including the
	 * one made by applyEmojiSupport. Nothing is stored until apply or commit runs on it.
	 */
	SharedPreferences.Editor preferencesEditor;
	SharedPreferences preferences;
	ImageButton themeEditorButton;
	AdHelper adHelper;
	/**
	 * Stays null for about two seconds after onCreate, until the delayed createRateDialog call
	 * builds it. showRateDialog checks for that.
	 */
	Dialog rateDialog;
	
	/**
	 * Checks whether this package name appears anywhere in the text form of the enabled
	 * input-method list, rather than comparing each entry's package field.
	 */
	private boolean isInputMethodEnabled() {  
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();  
	    return inputMethods.toString().contains(getApplicationContext().getPackageName());  
	}  

		/**
		 * Reads the system's default input method, stored as a flattened package/class component,
		 * and compares it with this app's KeyboardService component. A string with no slash
		 * unflattens to null, which makes the comparison false.
		 */
		private boolean isDefaultInputMethod() {
		String defaultInputMethod =
		    Settings.Secure.getString(
		        getApplicationContext().getContentResolver(),
		        Settings.Secure.DEFAULT_INPUT_METHOD);
		ComponentName defaultComponent =
		    ComponentName.unflattenFromString(defaultInputMethod);
		ComponentName ownComponent =
		    new ComponentName(getApplicationContext(), KeyboardService.class);
		return ownComponent.equals(defaultComponent);
	}
	
		
	/**
	 * Streams the named asset into the file in 1024-byte chunks, replacing any existing content.
	 * It runs inside a background task, so the failure toast is posted through runOnUiThread. On
	 * an IOException the file may be left partly written.
	 */
	private void copyAssetToFile(String assetName, File file) {
		AssetManager assetManager = getAssets();
		InputStream inputStream;
		OutputStream outputStream;
		try {
			inputStream = assetManager.open(assetName);
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}
			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Failed to copy english dictionary", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Sets the static emoji flag from the API level, true on KitKat and above, and queues it under
	 * "emojisupport" in the shared editor. It does not save the value itself; the caller's later
	 * apply or commit does, so it has to be called before that.
	 */
	@SuppressWarnings("deprecation")
	private void applyEmojiSupport()
	{
		TextView textView = new TextView(getApplicationContext());
		try {
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	        	KeyboardSettings.isEmojiSupported = true;
	        }else{
	        	KeyboardSettings.isEmojiSupported = false;
	        }
		} catch (Exception e) {
			KeyboardSettings.isEmojiSupported = false;
		}
		
		preferencesEditor.putBoolean("emojisupport", KeyboardSettings.isEmojiSupported);
	}
	
	/**
	 * Static, so it needs only a Context. Worker threads run at NORM_PRIORITY - 2, that is 5 - 2 =
	 * 3. Each image is kept in memory at one size only, disk cache files are named by an MD5 of
	 * the image URI, and queued loads run newest first.
	 */
	public static void initImageLoader(Context context) {
		// Configure and initialize the shared ImageLoader.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());
	}
	
	 /**
	  * Picks the per-language file under filesDirPath/dictionaries and loads it with
	  * DictionaryLoadTask. If that file does not exist, nothing happens. It relies on
	  * selectedLangName and filesDirPath already being set.
	  */
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    private void loadDictionaryFile() {
	        try {
	        	// Dictionary file name is the language name without any "(...)" or extension suffix
	        	String name = KeyboardSettings.selectedLangName;
	        	if(name.contains("("))
	        	{
	        		// Text before the first "(" is kept, trailing space included. "Gujarati
	        		// (India)" becomes "Gujarati ", so the file looked up is "Gujarati .txt". A
	        		// "(" wins over a dot when both appear.
	        		name = name.substring(0, name.indexOf("("));	           
	        	}
	        	else if(name.lastIndexOf(".")>=0){
	                // The test uses lastIndexOf, but the cut is made at the first dot, so
	                // "Hindi.v2.txt" gives "Hindi".
	                name = name.substring(0, name.indexOf("."));
	            }
	            File file = new File(KeyboardSettings.filesDirPath + 
	                    "/dictionaries/" + name + ".txt");
	            if (file.exists()){
	                // With useApply the load goes on the shared thread pool and can run alongside
	                // other tasks. Otherwise execute uses AsyncTask's default executor.
	                if(KeyboardSettings.useApply)
	                {
	                    DictionaryLoadTask dictionaryLoadTask  = new DictionaryLoadTask(getApplicationContext());
	                    dictionaryLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
	                }
	                else
	                {
	                    DictionaryLoadTask dictionaryLoadTask = new DictionaryLoadTask(getApplicationContext());
	                    dictionaryLoadTask.execute(file);
	                }
	            }
	        } catch(NumberFormatException e) {
	        }
	    }
	    
	 /**
	  * Worker that creates the keyboard image if its file is missing, then loads English.txt and
	  * the provider words, then the Gujarati asset, into KeyboardSettings.wordList. onPostExecute
	  * marks wordsLoaded on the main thread.
	  */
	 private class LoadWordsTask extends AsyncTask <String, String, String>
	    {
	        /**
	         * Returned from doInBackground and passed to onPostExecute, which does not read it.
	         */
	        private String taskTag = "load";
	        
	        @Override
	        protected void onPreExecute()
	        {
	            
	        }

	        @Override
	        protected String doInBackground(String... params)
	        {
	        	// When the keyboard image is absent, theme 0 is applied so the image exists before
	        	// any words are loaded.
	        	if(!keyboardImageFile.exists())
	        	{
	        		KeyboardSettings.applyKeyboardTheme(getApplicationContext(), 0);
	        	}	        		        	
	            loadEnglishDictionary();
	            // The Gujarati words follow on this thread, after the English load has cleared the list.
	            new WordLoadTask(StartHomeActivity.this, 0).loadWordFile("gujaratidictionary.txt");
	            return taskTag;
	        }

	        @Override
	        protected void onProgressUpdate(String... values)
	        {
	            
	        }

	        @Override
	        protected void onPostExecute(String result)
	        {
	        	// Runs on the main thread once both loads are done. onCreate already set this flag
	        	// when it started the task, and loadEnglishDictionary sets it as well.
	        	KeyboardSettings.wordsLoaded = true;
	        }
	        
	       
	    }
	
	 /**
	  * Makes sure a copy of the English asset exists as English.txt, then rebuilds
	  * KeyboardSettings.wordList. It clears the list, adds contact and user-dictionary words, then
	  * appends every line of the asset. IO and index errors are swallowed, leaving whatever was
	  * added so far.
	  */
	 public void loadEnglishDictionary()
	    {
		 	try {
		 		InputStream inputStream = getAssets().open("english.txt");		 
		 		File englishFile = new File(KeyboardSettings.filesDirPath
		                + "/dictionaries/English.txt");
		 		if(!englishFile.getParentFile().exists())
		 			englishFile.getParentFile().mkdirs();
		 		// An existing English.txt is never overwritten, so a copy made earlier is kept as
		 		// it is.
		 		if(!englishFile.exists())
		 		{
			 		FileOutputStream outputStream = new FileOutputStream(englishFile);
			 		byte[] buffer = new byte[1024];
					 int read;
					 while ((read = inputStream.read(buffer)) != -1) {
						 outputStream.write(buffer, 0, read);
					 }
					 outputStream.flush();
					 outputStream.close();
		 		}
		 	    inputStream.close();
		 	    // The asset is reopened because the copy loop may have read the first stream to
		 	    // its end.
		 	    inputStream = getAssets().open("english.txt");
		 	    KeyboardSettings.wordsLoaded = true;
	            // Clearing comes before any adds, so provider words come first and asset lines
	            // follow. Asset lines are appended without the duplicate check that provider words
	            // get.
	            KeyboardSettings.wordList.clear();
	            loadWordsFromProviders();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	            String line = "";
	            while ((line = reader.readLine()) != null)
	            {
	            	KeyboardSettings.wordList.add(line);
	            }
	            reader.close();
	            inputStream.close();
		 	    
		 	} catch (IOException e) {
			} catch (ArrayIndexOutOfBoundsException e) {
			}
	    }

	/**
	 * Back presses land here. Before createRateDialog has run the dialog is null and nothing
	 * happens, and any exception from show is ignored.
	 */
	public void showRateDialog()
	{
		try {
			if (rateDialog != null) {
				rateDialog.show();
			}
		}catch (Exception e){
		}

	}

	/**
	 * Adds words from two content providers to KeyboardSettings.wordList, each in its own try, so
	 * a failed contacts query does not stop the user-dictionary read. Values containing a space
	 * are split on single spaces and each part is added, and a part already in the list is
	 * skipped. Example: "Home Office" adds "Home" and "Office", and a later "Home Wifi" adds only
	 * "Wifi".
	 */
	public void loadWordsFromProviders()
    {
        //Loading contact
        try
        {        
        // Needs READ_CONTACTS, which onCreate requests. A denied permission or a null cursor
        // throws into the catch below, which only logs.
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, 
                null, null, null,null);
         
            String name;
            // An empty contact list only logs a message; the user dictionary is still read.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                	name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                	if(name.contains(" "))
                    {
                        String nameParts[] = name.split(" ");
                        for (int i = 0; i < nameParts.length; i++)
                        {
                            if(!KeyboardSettings.wordList.contains(nameParts[i]))
                            {
                            	KeyboardSettings.wordList.add(nameParts[i]);
                            }
                        }
                    }
                    else if(!KeyboardSettings.wordList.contains(name))
                    {
                    	KeyboardSettings.wordList.add(name);
                    }
                }
            }
            else
            {
                Log.d("main", "cursor getcount 0");
            }
        }
        catch(Exception exception)
        {
            Log.d("main", "getmobiledata exception " + exception);
        }
        
      //Loading dictionary
        try
        {
            String word;
            Cursor cursor = getContentResolver().query(UserDictionary.Words.CONTENT_URI, null, null, null, null);
            // There is no count check here: an empty cursor skips the loop, and errors are dropped
            // without logging.
            while(cursor.moveToNext())
            {
                word = cursor.getString(cursor.getColumnIndex(UserDictionary.Words.WORD));
                if(word.contains(" "))
                {
                    String wordParts[] = word.split(" ");
                    for (int i = 0; i < wordParts.length; i++)
                    {
                        if(!KeyboardSettings.wordList.contains(wordParts[i]))
                        {
                        	KeyboardSettings.wordList.add(wordParts[i]);
                        }
                    }
                }
                else if(!KeyboardSettings.wordList.contains(word))
                {
                	KeyboardSettings.wordList.add(word);
                }
            }
            
        }
        catch(Exception exception)
        {
        } 
    }

	/**
	 * Only the setup request is handled here: returning from SetupKeyBoardActivity with anything
	 * other than RESULT_OK closes this screen. Request codes 6 and 7 from the theme screens go
	 * straight to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{			
		if(requestCode == setupRequestCode )
		{
			if(resultCode != Activity.RESULT_OK)
			{				
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Also the rate button of RatingActivity. */
	static void rateApp(Activity activity) {
		// Tries the market scheme first. When no app can handle it, ActivityNotFoundException
		// switches to the web store page. An exception from that second start is not caught.
		try {
			activity.startActivity(buildStoreIntent(activity, "market://details"));
		}
		catch (ActivityNotFoundException e) {
			activity.startActivity(buildStoreIntent(activity, "https://play.google.com/store/apps/details"));
		}
	}

	/**
	 * Opens a chooser for a plain-text share whose subject is the app name and whose text carries
	 * the store link for this package. Any exception is swallowed.
	 */
	static void shareApp(Activity activity) {
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
					activity.getResources().getString(R.string.app_name));
			sharingIntent.putExtra(
					Intent.EXTRA_TEXT,
					"\nLet me recommend you this application\n\n"
							+ "https://play.google.com/store/apps/details?id="
							+ activity.getApplicationContext().getPackageName());
			activity.startActivity(Intent.createChooser(sharingIntent, "choose one"));
		} catch (Exception e) {
		}
	}

	private static Intent buildStoreIntent(Context context, String uri) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
					"%s?id=%s", uri, context.getPackageName())));
		// Both flag sets include NO_HISTORY, so the store screen is not kept in the back stack
		// once the user leaves it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_NO_HISTORY);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		}
		return intent;
	}

	/**
	 * The superclass is not called, so back never closes the screen on its own. Leaving by back
	 * goes through the dialog's exit button.
	 */
	@Override
	public void onBackPressed() {
		showRateDialog();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keeps the display on while this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_start_home);
		initImageLoader(getApplicationContext());

		adHelper = new AdHelper();
		adHelper.loadAd(getApplicationContext(), this,
				(RelativeLayout) findViewById(R.id.ad_container));


		// A Handler created here posts to the main thread's looper, so the dialog is built on the
		// UI thread after 2000 ms. Until then, back presses do nothing.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				createRateDialog();

			}
		},2000);

		try {

			// request runtime permissions
			Ask askMe = Ask.on(this);
			// Any failure while asking for these permissions is ignored, so startup continues
			// either way.
			askMe.forPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO",
					"android.permission.READ_CONTACTS", "android.permission.POST_NOTIFICATIONS");
			askMe.go();
		}catch (Exception e){
		}

		Typeface headerTypeface = Typeface.createFromAsset(getAssets(), "heavy.otf");
		@SuppressWarnings("unused")
		Typeface bookTypeface = Typeface.createFromAsset(getAssets(), "book.otf");
		@SuppressWarnings("unused")
		Typeface hindiTypeface = Typeface.createFromAsset(getAssets(), "hindi.ttf");

		
		TextView headerText = (TextView) findViewById(R.id.textHeader);
		headerText.setTypeface(headerTypeface);

		// useApply marks API 11 and above. Later code uses it to pick apply over commit, and the
		// thread-pool executor over execute.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            KeyboardSettings.useApply = true;
        }			    
	    
		// photoFolderPath comes from app-specific external storage when shared storage is mounted,
		// otherwise from internal files. Only the path is set here; the folder is created further
		// down.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File imageF = new File(Environment.getExternalStorageDirectory(),
					"temp_photo.jpeg");
			// getExternalFilesDir returns null when shared storage is unavailable, and the
			// resulting exception falls back to internal storage. Both paths end in
			// "/.SelteTraFolder/".
			try {
				KeyboardSettings.photoFolderPath = getExternalFilesDir(null).getAbsolutePath().toString()
						+ "/.SelteTraFolder/";
			} catch (Exception e) {
				KeyboardSettings.photoFolderPath = getFilesDir().getAbsolutePath().toString()
						+ "/.SelteTraFolder/";
			}
		} else {
			File imageF = new File(getFilesDir(), "temp_photo.jpeg");
			KeyboardSettings.photoFolderPath = getFilesDir().getAbsolutePath().toString()
					+ "/.SelteTraFolder/";
		}

		// The private preference file named by prefsName is the same one
		// KeyboardSettings.loadPreferences reads below.
		preferences = getSharedPreferences(KeyboardSettings.prefsName,
				Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();		
		
		// check for first time
		boolean isFirstRun = preferences.getBoolean("isFirst", true);
		// "isFirst" defaults to true when it is absent, so a fresh install takes this branch and
		// stays "first" until the last block of onCreate stores false. On the next launch the
		// stored false skips this block and the other first-run blocks.
		if (isFirstRun) {
			preferencesEditor.putBoolean("isFirst", true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				KeyboardSettings.useApply = true;
			// apply writes in the background, while commit blocks until the write is finished.
			if (KeyboardSettings.useApply)
				preferencesEditor.apply();
			else
				preferencesEditor.commit();
		}

		// If creating the folder throws, the path is reset to internal storage and that folder is
		// created instead.
		try {
			File dir = new File(KeyboardSettings.photoFolderPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			KeyboardSettings.photoFolderPath = getFilesDir().getAbsolutePath().toString()
					+ "/.SelteTraFolder/";
			File dir = new File(KeyboardSettings.photoFolderPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}		
		
		
		// Still true on a first run, because "isFirst" only becomes false near the end of
		// onCreate. The chosen folder is saved as "sdpath" once.
		if(preferences.getBoolean("isFirst", true))
		{
			preferencesEditor.putString("sdpath", KeyboardSettings.photoFolderPath);		
		}
		// Saves everything the editor holds, including "sdpath", before loadPreferences reads the
		// file. apply updates the in-memory preferences at once, so the read sees these values.
		if (KeyboardSettings.useApply)
			preferencesEditor.apply();
		else
			preferencesEditor.commit();

			KeyboardSettings.loadPreferences(StartHomeActivity.this);

		// Screen width and height in pixels, from the default display, are stored statically for
		// other screens to read.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		KeyboardSettings.screenWidth = metrics.widthPixels;
		KeyboardSettings.screenHeight = metrics.heightPixels;
		KeyboardSettings.filesDirPath = getFilesDir().getAbsolutePath();
		// Skipped when the word list already has entries, so returning to this screen does not
		// reload a dictionary. It reads the language and files path set just above.
		if(KeyboardSettings.wordList.size()<1)
		{
        	loadDictionaryFile();
		}
		// Must be set before LoadWordsTask starts below, since its background step checks this
		// file.
		keyboardImageFile = new File(KeyboardSettings.filesDirPath + "/keyboard_image.png");
		
		File dictionaryFolder = new File(KeyboardSettings.filesDirPath + "/dictionaries");
		if(!dictionaryFolder.exists())
		{
			dictionaryFolder.mkdirs();
		}
		// Declared final so the local task class can read it. The copy runs only when English.txt
		// is missing, and loadEnglishDictionary also copies the asset if the file is still absent.
		final File dictionaryFile = new File(dictionaryFolder.getAbsolutePath() + "/English.txt");
		if(!dictionaryFile.exists())
		{
			class CopyDictionaryTask extends AsyncTask<Void, Void, Void>{
				@Override
				protected Void doInBackground(Void... voids) {
					copyAssetToFile("english.txt", dictionaryFile);
					return null;
				}
			}			
			// On the thread pool the copy can overlap with the dictionary and word tasks. execute
			// uses AsyncTask's default executor instead.
			if(KeyboardSettings.useApply){
				new CopyDictionaryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
			}
			else
			{
				new CopyDictionaryTask().execute(new Void[]{});
			}
		}
		if(!KeyboardSettings.wordsLoaded)
        {
            LoadWordsTask task = new LoadWordsTask();
            if(KeyboardSettings.useApply)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "load");
            else
                task.execute("load");
            // Set at once so a later onCreate in the same process does not start the task again.
            KeyboardSettings.wordsLoaded = true;
        }
		
		// Both checks run on every onCreate. If the keyboard is not enabled or not the default,
		// the setup screen opens and onActivityResult decides whether this screen stays.
		isKeyboardEnabled = isInputMethodEnabled();
		isDefaultKeyboard = isDefaultInputMethod();
		if(!(isKeyboardEnabled && isDefaultKeyboard))
		{
			Intent intent = new Intent(getApplicationContext(), SetupKeyBoardActivity.class);
			startActivityForResult(intent, setupRequestCode);
		}
		// Each button gets its own listener below, so taps on them do not go through
		// onClick(View).
		themeButton = (ImageButton) findViewById(R.id.ThemeLay);
		themeEditorButton = (ImageButton) findViewById(R.id.ImageLay);
		fontButton = (ImageButton) findViewById(R.id.FontLay);
		settingsButton = (ImageButton) findViewById(R.id.SettingLay);
		rateButton = (ImageButton) findViewById(R.id.rateLay);
		shareButton = (ImageButton) findViewById(R.id.TellFriednLay);

		
		themeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SliderThemeActivity.class);
				startActivity(intent);

			}
		});
		// A tap opens the slider; a long press opens the theme list through onClick(View).
		themeButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onClick(v);
				return true;
			}
		});
		// Request code 7 is not checked in onActivityResult, so the result only reaches the
		// superclass.
		themeEditorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						ThemeEditorActivity.class);
				intent.putExtra("NotificationFlg", false);
				startActivityForResult(intent, 7);
			}
		});

			

		fontButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						FontActivity.class);
				intent.putExtra("fontflg", false);
				startActivity(intent);
			}
		});

		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartHomeActivity.this,
						KeyboardSettingActivity.class);
				intent.putExtra("backflg", false);
				startActivity(intent);
			}
		});
		 
		// Opens RatingActivity rather than the store; the dialog's rate button is the one that
		// calls rateApp.
		rateButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RatingActivity.class));
            }
        });
		
		// Builds the same share text as shareApp, but inline.
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent
							.putExtra(
									Intent.EXTRA_SUBJECT,
									getResources().getString(
											R.string.app_name));
					sharingIntent.putExtra(
							Intent.EXTRA_TEXT,
							"\nLet me recommend you this application\n\n"
									+ "https://play.google.com/store/apps/details?id="
									+ getApplicationContext()
											.getPackageName());
					startActivity(Intent.createChooser(sharingIntent,
							"choose one"));
				} catch (Exception e) {
				}
			}
		});

		// The last first-run block: it seeds theme, color and pack defaults and adds the emoji
		// flag. It then flips "isFirst" to false and saves everything once.
		if (preferences.getBoolean("isFirst", true)) {
			Log.e("Firsttime:", "ok");
			preferencesEditor.putInt("theme_no", 0);
			preferencesEditor.putBoolean("isSelectedAll", false);
			preferencesEditor.putBoolean("staticTheme", false);
			preferencesEditor.putString("selectedTheme",
					"0clouds/clouds 1.png");
			preferencesEditor.putString("folderName", "0clouds");
			preferencesEditor.putInt("folderPosition", 0);
			preferencesEditor.putString("packName", this.getPackageName());
			preferencesEditor.putBoolean("isFirst", false);
			preferencesEditor.putInt("textColorCode", Color.WHITE);
			preferencesEditor.putInt("tmpPos", 0);
			// Called before the save below, because applyEmojiSupport only queues its value in the
			// editor.
			applyEmojiSupport();
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                KeyboardSettings.useApply = true;
            }
			
            if(KeyboardSettings.useApply)
            {
				preferencesEditor.apply();
            }
            else
            {
				preferencesEditor.commit();
            }
		}
	}

	/**
	 * Only passes the change to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds the back-press dialog with a second ad and rate, share and exit buttons. It is called
	 * from the delayed Runnable in onCreate.
	 */
	public void createRateDialog() {
		rateDialog = new Dialog(this,R.style.Theme_AppCompat);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		rateDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		rateDialog.setContentView(R.layout.rate_dialog_withads);

		View view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.rate_dialog_withads, null);

		// The layout is inflated here so that this view reference is the displayed content. The ad
		// container and the buttons below are looked up in it.
		rateDialog.setContentView(view);
		RelativeLayout adContainer = (RelativeLayout) view
				.findViewById(R.id.native_Ads);
		adHelper.loadAd(getApplicationContext(), this, adContainer);

		rateDialog.setTitle("Title :");
		rateDialog.setCancelable(true);		
		
		ImageButton btnrate = (ImageButton) rateDialog.findViewById(R.id.btnrate);
		btnrate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rateApp(StartHomeActivity.this);
			}
		});
		
		ImageButton btnshare = (ImageButton) rateDialog.findViewById(R.id.btnshare);
		btnshare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				shareApp(StartHomeActivity.this);
			}
		});		
		
		ImageButton btnexit = (ImageButton) rateDialog.findViewById(R.id.btnexit);
		btnexit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Exit finishes the whole activity, not just the dialog.
				finish();
			}
		});
		
				

	}

	/**
	 * A handler keyed on view id. In onCreate it is reached through the long press on themeButton,
	 * whose id ThemeLay opens ListThemeActivity with request code 6.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.ThemeLay:
			intent = new Intent(getApplicationContext(),
					ListThemeActivity.class);
			startActivityForResult(intent, 6);
			break;
		case R.id.ImageLay:
			intent = new Intent(getApplicationContext(),
					ThemeEditorActivity.class);
			intent.putExtra("NotificationFlg", false);
			startActivityForResult(intent, 7);
			break;
		case R.id.FontLay:
			intent = new Intent(getApplicationContext(), FontActivity.class);
			intent.putExtra("fontflg", false);
			startActivity(intent);
			break;
		case R.id.LangLay:
			intent = new Intent(this, LanguageActivity.class);
			startActivity(intent);
			break;
		case R.id.SettingLay:
			intent = new Intent(StartHomeActivity.this,
					KeyboardSettingActivity.class);
			intent.putExtra("backflg", false);
			startActivity(intent);
			break;
		// Uses the same store fallback as rateApp, but with an http link and no extra flags.
		case R.id.rateusLay:
			Uri uri = Uri
					.parse("market://details?id="
							+ getApplicationContext().getPackageName());
			Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(storeIntent);
			} catch (ActivityNotFoundException e) {
				intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getApplicationContext().getPackageName()));
				startActivity(intent);
			}

			break;

		case R.id.DictionaryLay:
			intent = new Intent(getApplicationContext(),
					DictionaryActivity.class);
			startActivity(intent);
			break;

		// The share text differs from shareApp's only by a trailing " \n\n".
		case R.id.TellFriednLay:
			try {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
						.getString(R.string.app_name));
				sharingIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"\nLet me recommend you this application\n\n"
										+ "https://play.google.com/store/apps/details?id="
										+ getApplicationContext()
												.getPackageName() + " \n\n");
				startActivity(Intent.createChooser(sharingIntent, "Choose one"));
			} catch (Exception e) {

			}
			break;

		}
	}

	/**
	 * System.gc only requests a collection; the runtime may ignore it.
	 */
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	/**
	 * These overrides only call the superclass, so the default post-create, resume, stop, focus
	 * and menu handling apply.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
