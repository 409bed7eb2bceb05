/*
 * Serves a fixed set of ThemeCardFragment pages to a ViewPager and exposes their CardViews through
 * CardSource. The constructor fills the list. instantiateItem then replaces each slot with the
 * fragment that the state adapter returns, which need not be the instance created here.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragmentAdapter extends FragmentStatePagerAdapter implements CardSource {
    Context context;
    private List<ThemeCardFragment> fragments;
    private float elevation;

    public ThemeFragmentAdapter(FragmentManager manager, float elevation, Context context) {
        super(manager);

        this.context = context;
        this.fragments = new ArrayList<>();
        this.elevation = elevation;
        LayoutInflater.from(this.context);
        // The count is fixed at eight. addFragment ignores its index argument, so fragments are
        // appended in loop order.
        for (int i = 0; i < 8; i++) {
            addFragment(new ThemeCardFragment(), i);
        }

    }

    public CardView getCardView(int i) {
        // Returns null for a page whose fragment has not yet created its view.
        return this.fragments.get(i).getCardView();
    }

    public float getCardElevation() {
        return this.elevation;
    }

    public int getCount() {
        return this.fragments.size();
    }

    /**
     * Stores the object returned by super.instantiateItem at slot i, so later getCardView calls use that
     * instance. The cast fails if it is not a ThemeCardFragment.
     */
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        Object item = super.instantiateItem(viewGroup, i);
        this.fragments.set(i, (ThemeCardFragment) item);
        return item;
    }

    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    public void addFragment(ThemeCardFragment themeCardFragment, int i) {
        this.fragments.add(themeCardFragment);
    }
}
