/*
 * Shows a single-choice settings list whose contents depend on an OperateType passed in the launch
 * intent; only the language list exists. The type is read in initView, which must run before
 * initRecyclerView because getItemList switches on it and retitles the header. Each language row
 * is checked when it equals the current language. Tapping a row switches the app language and
 * rebuilds the UI from the main settings tab.
 */
package com.melsatra.insta360one2.setting.language;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.setting.SettingAdapter;
import com.melsatra.insta360one2.setting.item.SelectionSettingItem;
import com.melsatra.insta360one2.setting.item.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class SettingSelectionActivity extends FrameworksActivity {

    public enum OperateType {
        TYPE_LANGUAGE
    }

    private HeaderBar mHeaderBar;
    private RecyclerView mRecyclerView;
    private SettingAdapter mAdapter;
    private OperateType mListType;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingSelectionActivity.class);
        // This key must match the one read in initView; launch always requests the language list.
        intent.putExtra("setting_selection_type", OperateType.TYPE_LANGUAGE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_selection);

        initView();
        initRecyclerView();
    }

    private void initView() {
        mHeaderBar = (HeaderBar) findViewById(R.id.setting_selection_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.setting_selection_recyclerView);
        // Generic title, replaced in getItemList once the list type is known.
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting));
        // Precondition: the intent carries this extra, since a null type would make the switch in
        // getItemList throw NullPointerException.
        mListType = (OperateType) getIntent().getSerializableExtra("setting_selection_type");
    }

    private void initRecyclerView() {
        mAdapter = new SettingAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter.setDataList(getItemList());
        mRecyclerView.setAdapter(mAdapter);
    }

    private List<SettingItem> getItemList() {
        // Stays null for any type without a case.
        List<SettingItem> dataList = null;

        switch (mListType) {

            case TYPE_LANGUAGE:
                mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.language));
                dataList = getLanguageItemList();
                break;
        }

        return dataList;
    }

    private List<SettingItem> getLanguageItemList() {
        List<SettingItem> dataList = new ArrayList<>();
        List<Language> languageList = LanguageManager.getInstance().getSupportedLanguages();

        for (Language language : languageList) {
            SelectionSettingItem selectionSettingItem = new SelectionSettingItem();
            selectionSettingItem.setPrimaryText(language.getLanguageText());

            // Rows are checked by Language.equals against the current language; if none match, no
            // row is checked.
            if (language.equals(LanguageManager.getInstance().getCurrentLanguage())) {
                selectionSettingItem.setChecked(true);
            } else {
                selectionSettingItem.setChecked(false);
            }

            // The row position is ignored; the lambda captures this row's language.
            selectionSettingItem.setOnItemClickListener((position) -> changeLanguageIfNeed(language));

            dataList.add(selectionSettingItem);
        }

        return dataList;
    }

    private void changeLanguageIfNeed(Language language) {
        // Tapping the language that is already current does nothing, which avoids a needless
        // restart.
        if (LanguageManager.getInstance().getCurrentLanguage().equals(language)) {
            return;
        }
        // The language is stored before the activities are torn down, so the relaunched screen
        // reads the new choice.
        LanguageManager.getInstance().setCurrentLanguage(language);

        // 销毁所有的aty再启动主页，以便重新用新的语言来加载UI
        FrameworksApplication.getInstance().destroyAllActivities();
        // Reopens the main screen on its settings tab.
        MainActivity.launch(this, MainActivity.TabType.SETTING, null, null);
    }

}
