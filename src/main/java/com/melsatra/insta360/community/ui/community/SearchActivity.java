/*
 * Drives a search screen where one EditText feeds search fragments shown as tabs in a ViewPager:
 * only the tags fragment when the dependency reports mainland, otherwise tags then users. Every
 * text change and every tab selection pushes the current query into the selected fragment's
 * startSearch, and the hint follows the selected fragment. Pressing the keyboard search action on
 * the tags tab logs the tag entry, adds it to history and opens TagActivity. onResume and onPause
 * bracket each visible period for usage statistics.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

public class SearchActivity extends FrameworksActivity {

    /**
     * Array index equals pager position and tab position; index 0 is always the tags fragment.
     */
    private BaseSearchFragment[] mFragments;

    ViewPager mViewPager;
    EditText mEdSearch;
    TabLayout mTabLayout;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_search_index);

        ((TextView)findViewById(R.id.search_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        mViewPager = (ViewPager) findViewById(R.id.community_search_container);
        mEdSearch = (EditText) findViewById(R.id.search_edit);
        mTabLayout = (TabLayout) findViewById(R.id.community_search_tabs);

        CommunityUmengAnalytics.Community_EnterSearch();
        SearchTagsFragment searchFragment = SearchTagsFragment.newInstance();

        if (Community.getInstance().getCommunityDependency().isMainLand()) {
            mFragments = new BaseSearchFragment[]{searchFragment};
        } else {
            mFragments = new BaseSearchFragment[]{searchFragment, SearchUsersFragment.newInstance()};
        }

        // After recreation the pager reuses the fragments the manager restored, so the array
        // must point at those instances.
        if (savedInstanceState != null) {
            for (int i = 0; i < mFragments.length; i++) {
                // This is the tag FragmentPagerAdapter gives a page whose item id equals its
                // position, e.g. "android:switcher:" + pager id + ":1" for the users page; a
                // missing or foreign fragment leaves the freshly created instance in place.
                Fragment restored = getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + R.id.community_search_container + ":" + i);
                if (restored instanceof BaseSearchFragment) {
                    mFragments[i] = (BaseSearchFragment) restored;
                }
            }
        }

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter asks for an item only when no fragment with that page's tag
                // is already attached, so the array must match what it restores.
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return ((BaseSearchFragment) getItem(position)).getTabName();
            }

        });

        // A limit of 2 is at least the page count, so the adapter keeps every fragment attached
        // while the user switches tabs.
        mViewPager.setOffscreenPageLimit(2);

        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs re-runs the current query in the newly selected fragment, so both
                // tabs show results for the same text.
                mFragments[tab.getPosition()].startSearch(mEdSearch.getText().toString());
                mEdSearch.setHint(mFragments[tab.getPosition()].getHintName());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit searches only the selected tab; the other tab catches up when it is
                // selected.
                mFragments[mTabLayout.getSelectedTabPosition()].startSearch(mEdSearch.getText().toString());
            }
        });

        mEdSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The action is handled only for the search key with non-empty text, and only on
                // the tags tab; returning false leaves the event unconsumed for the editor's
                // default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(mEdSearch.getText().toString())) {
                    if (mTabLayout.getSelectedTabPosition() == 0) {
                        CommunityController.getInstance().tagEntry(FrameworksApplication
                                .getInstance().getEventId(), mEdSearch.getText().toString(), "search", null);
                        ((SearchTagsFragment) mFragments[0]).addHistory(mEdSearch.getText().toString());
                        TagActivity.launch(SearchActivity.this, mEdSearch.getText().toString(), null);
                    }

                }
                return false;
            }
        });

        // The initial hint comes from the tab selected once setupWithViewPager has built the tabs.
        mEdSearch.setHint(mFragments[mTabLayout.getSelectedTabPosition()].getHintName());

        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunityUmengAnalytics.Community_QuitSearch(mEdSearch.getText().toString());
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The enter time stored here pairs with the event recorded in onPause, covering one
        // visible period per resume.
        CommunityUsageStatisticsUtils.setSearchEnterTime();
    }

    @Override
    protected void onPause() {
        // The event is recorded before super.onPause so the period closes before the framework
        // pause work runs.
        CommunityUsageStatisticsUtils.recordSearchEvent();
        super.onPause();
    }
}
