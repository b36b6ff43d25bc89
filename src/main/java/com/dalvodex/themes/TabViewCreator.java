/*
 * Gives SmartTabLayout one tab view per pager page. Each tab is inflated from tab_view and
 * labelled with the adapter's title for that position.
 */
package com.dalvodex.themes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * Builds each tab of the SmartTabLayout: a text view with the page title.
 */
public class TabViewCreator implements SmartTabLayout.TabProvider {
    public final Context context;
    public final LayoutInflater inflater;

    public TabViewCreator(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        // The root of tab_view must be a TextView. It is inflated without being attached, because
        // the tab layout adds the returned view itself.
        TextView tab = (TextView) inflater.inflate(R.layout.tab_view, container, false);
        tab.setText(adapter.getPageTitle(position));
        return tab;
    }
}
