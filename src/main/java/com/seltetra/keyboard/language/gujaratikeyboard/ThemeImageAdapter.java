/*
 * A pager adapter that shows one card per ThemeItem drawable and exposes the live CardViews
 * through CardSource. addTheme grows cardViews and themes together so their indexes stay aligned;
 * instantiateItem fills slot i, and destroyItem clears it back to null. The elevation is read from
 * the first card inflated and then used for every card.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThemeImageAdapter extends PagerAdapter implements CardSource {
    private List<CardView> cardViews;
    private float elevation;
    private List<ThemeItem> themes = new ArrayList();

    public ThemeImageAdapter() {
        this.cardViews = new ArrayList();
    }

    private void bindTheme(ThemeItem themeItem, View view) {
        ((ImageView) view.findViewById(R.id.theme_image)).setImageDrawable(themeItem.getDrawable());
    }

    public CardView getCardView(int i) {
        return this.cardViews.get(i);
    }

    public float getCardElevation() {
        return this.elevation;
    }

    public void destroyItem(ViewGroup viewGroup, int i, Object object) {
        viewGroup.removeView((View) object);
        // A destroyed page leaves null in its slot, so getCardView returns null for pages not
        // currently instantiated.
        this.cardViews.set(i, null);
    }

    public int getCount() {
        return this.themes.size();
    }

    public Object instantiateItem(ViewGroup viewGroup, int i) {
        View page = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter, viewGroup, false);
        viewGroup.addView(page);
        bindTheme(this.themes.get(i), page);
        CardView cardView = (CardView) page.findViewById(R.id.cardView);
        // 0 marks an unset elevation, so the first card's value is kept; the max elevation is then
        // ten times that value.
        if (this.elevation == 0.0f) {
            this.elevation = cardView.getCardElevation();
        }
        cardView.setMaxCardElevation(this.elevation * 10.0f);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        this.cardViews.set(i, cardView);
        return page;
    }

    /**
     * A page matches only the exact view object that instantiateItem returned.
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void addTheme(ThemeItem themeItem) {
        // A null placeholder keeps cardViews the same size as themes before any page exists.
        this.cardViews.add(null);
        this.themes.add(themeItem);
    }
}
