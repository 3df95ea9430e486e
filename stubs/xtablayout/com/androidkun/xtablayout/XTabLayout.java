/*
 * A stand-in for the XTabLayout tab-layout library, written for this project because no package
 * registry it can reach serves that library. It keeps the same class and member names, and only
 * the part the app uses: a row of icon tabs, selection listeners and the link to a ViewPager.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of equally wide tabs, each showing its icon. Exactly one tab is selected while
 * there are any.
 */
public class XTabLayout extends LinearLayout {

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selectedTab;
    /**
     * Set by setupWithViewPager. Kept through removeAllTabs, so tabs added later still move it.
     */
    private ViewPager viewPager;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab(this);
    }

    /**
     * Adds the tab at the end. The first tab added to an empty layout becomes selected without
     * calling the listeners.
     */
    public void addTab(final Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);

        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setImageDrawable(tab.icon);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab);
            }
        });
        tab.view = view;
        // The first tab added is selected without any listener hearing of it; XTabLayout instead
        // selects it through the same path as a click, so its listeners get onTabSelected for it.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        params.gravity = Gravity.CENTER;
        addView(view, params);

        if (selectedTab == null) {
            selectedTab = tab;
            view.setSelected(true);
        }
    }

    public void removeAllTabs() {
        for (Tab tab : tabs) {
            tab.view = null;
            tab.position = -1;
        }
        tabs.clear();
        removeAllViews();
        selectedTab = null;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Makes one tab per page of the pager's adapter, with tab 0 selected. From then on selecting a
     * tab shows its page.
     */
    public void setupWithViewPager(ViewPager pager) {
        // Unlike XTabLayout, this neither adds a page change listener to the pager nor selects the
        // page the pager is showing. The app must add a TabLayoutOnPageChangeListener itself, and
        // a pager already on a later page still starts with the first tab selected.
        viewPager = pager;
        removeAllTabs();
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addTab(newTab());
            }
        }
    }

    /**
     * This is private here, while XTabLayout's getTabAt is public.
     */
    private Tab getTabAt(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    /**
     * Tells the listeners onTabUnselected for the old tab then onTabSelected for the new one, or only
     * onTabReselected when the tab is already selected.
     */
    private void selectTab(Tab tab) {
        if (tab == null || !tabs.contains(tab)) {
            return;
        }
        List<OnTabSelectedListener> copy = new ArrayList<>(listeners);
        if (tab == selectedTab) {
            for (OnTabSelectedListener listener : copy) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab previous = selectedTab;
        selectedTab = tab;
        if (previous != null && previous.view != null) {
            previous.view.setSelected(false);
        }
        tab.view.setSelected(true);
        if (previous != null) {
            for (OnTabSelectedListener listener : copy) {
                listener.onTabUnselected(previous);
            }
        }
        for (OnTabSelectedListener listener : copy) {
            listener.onTabSelected(tab);
        }
        if (viewPager != null && viewPager.getCurrentItem() != tab.position) {
            viewPager.setCurrentItem(tab.position);
        }
    }

    public static class Tab {
        private final XTabLayout parent;
        private Drawable icon;
        private int position = -1;
        private ImageView view;

        private Tab(XTabLayout parent) {
            this.parent = parent;
        }

        public Tab setIcon(@DrawableRes int resId) {
            return setIcon(ContextCompat.getDrawable(parent.getContext(), resId));
        }

        public Tab setIcon(Drawable icon) {
            this.icon = icon;
            if (view != null) {
                view.setImageDrawable(icon);
            }
            return this;
        }

        public Drawable getIcon() {
            return icon;
        }

        /**
         * The index in its layout, or -1 before it is added.
         */
        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * Add to a ViewPager so that the page it settles on selects the tab at the same position.
     */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final XTabLayout tabLayout;

        public TabLayoutOnPageChangeListener(XTabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (tabLayout == null) {
                return;
            }
            Tab tab = tabLayout.getTabAt(position);
            if (tab != null && tab != tabLayout.selectedTab) {
                tabLayout.selectTab(tab);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
