/*
 * Shows a list of font styles through FontStyleAdapter and loads a banner and an interstitial ad
 * through AdManager on creation. The launching intent's "fontflg" extra decides whether leaving
 * this screen also starts StartHomeActivity; either way RESULT_OK is set before the activity
 * finishes.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.seltetra.keyboard.language.adapter.FontStyleAdapter;

import java.util.ArrayList;

public class FontActivity extends Activity {

    ListView fontList;
    AdManager adLoader;
    ArrayList<String> fonts=null;
    ImageButton backButton;
    /**
     * Read from the "fontflg" extra in onCreate; true makes back navigation open the home screen.
     */
    boolean fromHome=false;

    /**
     * Fills ten rows with the same sample text; the adapter receives this list, so its size is the
     * number of rows shown.
     */
    private void loadFonts()
    {
        fonts=new ArrayList<>();
        fonts.add("ગુજરાતી");
        fonts.add("ગુજરાતી");
        fonts.add("ગુજરાતી");
        fonts.add("ગુજરાતી");
        fonts.add("ગુજરાતી");
        fonts.add("ગુજરાતી");
        fonts.add("ગુજરાતી");
        fonts.add("ગુજરાતી");
        fonts.add("ગુજરાતી");
        fonts.add("ગુજરાતી");
    }
    @Override
    public void onBackPressed() {
        // Starts the home screen in a new task before finishing; RESULT_OK is set on every exit
        // either way.
        if(fromHome)
        {
            Intent intent=new Intent(getApplicationContext(),StartHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_font_green);

        adLoader = new AdManager();
        adLoader.loadBannerAd(getApplicationContext(), (RelativeLayout) findViewById(R.id.ad_container), false, AdSize.BANNER_HEIGHT_90);
        adLoader.loadInterstitialAd(this,this);

        Typeface headerFont = Typeface.createFromAsset(this.getAssets(),"heavy.otf");
        TextView textheader = (TextView) findViewById(R.id.textHeader);
        textheader.setTypeface(headerFont);

        // The launching intent must carry an extras bundle because getExtras is dereferenced
        // directly; a missing key reads as false.
        fromHome=getIntent().getExtras().getBoolean("fontflg");

        fontList=(ListView)findViewById(R.id.fontlist);
        loadFonts();

        backButton=(ImageButton)findViewById(R.id.BackButton) ;
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FontStyleAdapter fontAdapter=new FontStyleAdapter(getApplicationContext(),fonts);
        fontList.setAdapter(fontAdapter);
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

}
