/*
 * A Fragment whose view is one card from the fragment_adapter layout; it keeps the CardView so a
 * pager adapter can reach it through getCardView.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

/**
 * getCardView returns null until onCreateView has inflated the layout.
 */
public class ThemeCardFragment extends Fragment {
    private CardView cardView;

    public CardView getCardView() {
        return this.cardView;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_adapter, viewGroup, false);
        this.cardView = (CardView) view.findViewById(R.id.cardView);
        // Max elevation is set to ten times the current elevation; for example, an elevation of 4
        // gives a maximum of 40.
        this.cardView.setMaxCardElevation(this.cardView.getCardElevation() * 10.0f);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.theme_linlay);
        return view;
    }
}
