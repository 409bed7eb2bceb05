/*
 * Adapts a list of OnlineDictionary entries to grid cells that show a title and a preview image.
 * getView inflates a cell only when no recycled view is offered, and keeps its child views in a
 * ViewHolder stored as the view's tag. Each new cell gets the fixed size computed in the
 * constructor. Picasso fetches item.imageUrl into the preview, and the overlay image is shown only
 * after a successful load.
 */
package com.seltetra.keyboard.language.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.util.ArrayList;

public class ThemePreviewAdapter extends BaseAdapter
{
    private Activity                   activity;
    private ArrayList<OnlineDictionary> items;
    /**
     * Static, so every instance shares it, and each construction replaces it with the newest
     * activity's inflater.
     */
    private static LayoutInflater       inflater = null;
    LinearLayout.LayoutParams itemParams;

    public ThemePreviewAdapter(final Activity activity, final ArrayList<OnlineDictionary> items)
    {
        this.activity = activity;
        this.items = items;

        Typeface.createFromAsset(activity.getAssets(), "rob.ttf");
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        inflater = (LayoutInflater) this.activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int screenWidth=displayMetrics.widthPixels;
        int screenHeight=displayMetrics.heightPixels;

        // Every cell is 172 by 168 dp, converted to pixels once here.
        itemParams = new LinearLayout.LayoutParams(KeyboardSettings.dpToPx(this.activity.getApplicationContext(), 172), KeyboardSettings.dpToPx(this.activity.getApplicationContext(), 168));
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(final int position)
    {
        // Returns the position rather than the OnlineDictionary, so callers look items up in their
        // own list.
        return position;
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    public static class ViewHolder
    {
        RelativeLayout container;
        ImageView      previewImage;
        FrameLayout    frame;
        ImageView      overlay;
        TextView       titleView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        ViewHolder holder;
        final OnlineDictionary item   = items.get(position);

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.onlinetheme_raw_item_green, null);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.themeIts);
            // The size is set only when a cell is first inflated; recycled cells keep it.
            holder.container.setLayoutParams(itemParams);
            holder.previewImage = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.overlay = (ImageView) convertView.findViewById(R.id.imageView2);
            holder.frame = (FrameLayout) convertView.findViewById(R.id.frame);
            holder.titleView = (TextView) convertView.findViewById(R.id.textView1);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageView overlay = holder.overlay;
        final FrameLayout frame   = holder.frame;

        // Titles longer than 12 characters show their first 12 with "..." added, so
        // "summerbreezes" (13) becomes "Summerbreeze...". The first letter is uppercased in both
        // branches, and a name needs at least one character.
        if (item.name.length() > 12)
        {
            holder.titleView.setText(item.name.substring(0, 1).toUpperCase() + item.name.substring(1, 12) + "...");
        }
        else
        {
            holder.titleView.setText(item.name.substring(0, 1).toUpperCase() + item.name.substring(1, item.name.length()));
        }

        Picasso.with(activity).load(item.imageUrl).into(holder.previewImage, new Callback() {
            @Override
            public void onError()
            {
                // A failed load hides the overlay, so a recycled cell does not keep it from an
                // earlier success.
                overlay.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess()
            {
                overlay.setVisibility(View.VISIBLE);
            }
        });

        // Set on both branches; for a recycled view it stores the same holder again.
        convertView.setTag(holder);

        return convertView;
    }

}
