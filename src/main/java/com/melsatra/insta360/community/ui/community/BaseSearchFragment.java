package com.melsatra.insta360.community.ui.community;

import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

/**
 * One tab of the search page: its tab title, the hint of the search box, and the search it runs
 * for the box's text. mValue is the query last searched, so a repeat of it can be skipped.
 */
public abstract class BaseSearchFragment extends FrameworksFragment {

    protected String mValue;

    public abstract String getTabName();

    public abstract String getHintName();

    public abstract void startSearch(String value);
}
