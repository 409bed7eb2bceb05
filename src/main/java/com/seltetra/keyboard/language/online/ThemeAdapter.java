/*
 * Feeds ThemeItem entries to a list view, one row per theme with a Picasso-loaded thumbnail, a
 * check mark and a short title. getView reuses rows through ViewHolder tags and marks the row
 * whose position equals KeyboardSettings.selectedThemeNo. The title comes from the file name,
 * capitalised and shortened. Asset items load by their path string, and other items load as a
 * File.
 */
package com.seltetra.keyboard.language.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.io.File;
import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {

    /**
     * Static, so all instances share it, and each constructor overwrites it with the inflater of
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    String selectedTheme;
    private Activity activity;
    private ArrayList<ThemeItem> themes;
    /**
     * Every row layout gets full width and a fixed height from KeyboardSettings.dpToPx for 185.
     */
    LinearLayout.LayoutParams itemLayoutParams;

    public ThemeAdapter(Activity context, ArrayList<ThemeItem> themeList, String selectedTheme) {

        this.selectedTheme = selectedTheme;

        activity = context;
        themes = themeList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        new ImageLoadManager(activity.getApplicationContext());
        new BitmapFactory.Options().inJustDecodeBounds = true;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, KeyboardSettings.dpToPx(activity.getApplicationContext(),185));
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ThemeItem item = themes.get(position);
        final ViewHolder holder;
        View view;
        String fullPath;

        // A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
        // brings its holder back, so the findViewById calls run once per row view.
        if (convertView == null) {
            view = inflater.inflate(R.layout.raw_item_themes, null);

            holder = new ViewHolder();
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.themeIts);
            holder.itemLayout.setLayoutParams(itemLayoutParams);

            holder.thumbnail = (ImageView) view.findViewById(R.id.btnAlbum);
            holder.checkBox = (ImageView) view.findViewById(R.id.checkbox);

            holder.frame = (FrameLayout) view.findViewById(R.id.frame);
            holder.titleView=(TextView)view.findViewById(R.id.textView1);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        fullPath = item.path;

        // For non-asset paths, item.path is cut to its directory, and selectedTheme loses the asset
        // prefix on each such call.
        if (!item.path.contains("file:///android_asset/albums")) {

            item.path = item.path.substring(0, item.path.lastIndexOf("/"));
            selectedTheme = selectedTheme.replace("file:///android_asset/albums", "");
        }

        // The check mark is set on every call, because a recycled row may still carry the previous
        // row's state.
        if (KeyboardSettings.selectedThemeNo == position)
            holder.checkBox.setVisibility(View.VISIBLE);
        else
            holder.checkBox.setVisibility(View.GONE);


        String label;
        RequestCreator builder;
        if (!item.isAsset) {
            // The title is the file name between the last slash and the last dot, e.g.
            // /themes/blue sky.png gives blue sky.
            label=fullPath.substring(fullPath.lastIndexOf("/") + 1, fullPath.lastIndexOf("."));
            File picture = new File(fullPath);
            builder = Picasso.with(activity).load(picture);

        } else {
            // Asset names also drop their first character, e.g. albums/1red.png gives red.
            label = fullPath.substring(fullPath.lastIndexOf("/") + 2, fullPath.lastIndexOf("."));
            builder = Picasso.with(activity).load(fullPath);

        }

        // noFade shows the thumbnail without a fade-in when it arrives.
        builder.noFade();
        builder.into(holder.thumbnail);

        // Restores the full path cut above, so item.path is the same after getView as it was
        // before.
        item.path=fullPath;

        // Each word gets a capital first letter and a trailing space, e.g. blue sky becomes "Blue
        // Sky " with a space at the end; every word and the label must be non-empty, or substring
        // throws.
        if(label.contains(" ")) {

            String words[]=label.split(" ");

            String finalName="";

            for(String word:words) {
                finalName += word.substring(0, 1).toUpperCase() + word.substring(1, word.length());
                finalName+=" ";
            }
            label=finalName;
        }
        else
            label=label.substring(0,1).toUpperCase()+label.substring(1,label.length());


        // Titles longer than 12 characters keep the first 12 plus an ellipsis, e.g. "Ocean Breeze
        // Blue " becomes "Ocean Breeze...".
        if (label.length() > 12)
            holder.titleView.setText(label.substring(0, 12)+"...");
        else
            holder.titleView.setText(label);

        return view;
    }


    public static class ViewHolder {
        RelativeLayout itemLayout;
        ImageView thumbnail;
        ImageView checkBox;
        FrameLayout frame;
        TextView titleView;
    }
}
