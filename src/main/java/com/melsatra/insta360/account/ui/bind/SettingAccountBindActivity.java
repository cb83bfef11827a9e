/*
 * Lists the third-party platforms a user can bind and lets them bind or unbind each one. initData
 * always builds a Weibo item and puts a Facebook item first when the account dependency reports
 * Facebook permission. Tapping a bound item opens a confirmation dialog whose primary button calls
 * unbind, and tapping an unbound item calls bind directly. Each item reports back through its own
 * listener from getAccountBindItemListener. That listener refreshes the list, shows toasts, and
 * drives one progress dialog in mUnbindDialog, which shows unbinding, then success or failure, and
 * closes 500 ms after the result.
 */
package com.melsatra.insta360.account.ui.bind;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.Arrays;
import java.util.List;

public class SettingAccountBindActivity extends FrameworksActivity {

    /**
     * Fragment tag under which the unbind confirmation dialog is shown.
     */
    private static final String TAG_UNBIND_DIALOG = "TAG_UNBIND_DIALOG";

    RecyclerView mAccountBindRecyclerView;

    /**
     * Created in initData. onDestroyByFrameworks walks its data to clear every item, so it relies
     * on onCreateByFrameworks having run.
     */
    private SettingAccountBindAdapter mAdapter;

    /**
     * Starts the screen with a plain Intent; no extras are needed because initData builds the
     * items itself.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingAccountBindActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_account_bind);
        ((HeaderBar)findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.account_bind));
        mAccountBindRecyclerView = (RecyclerView) findViewById(R.id.account_binde_list);
        initData();
    }

    private void initData() {
        mAdapter = new SettingAccountBindAdapter();
        List<AccountBindBaseItem> data;
        // The list order here is the display order. Arrays.asList gives a fixed-size list, so the
        // adapter cannot add or remove entries.
        if (Account.getInstance().getAccountDependency().isApplyFbPermission()) {
            data = Arrays.asList(
                    new AccountBindBaseItem(IAccountDependency.AccountPlatform.Facebook, getAccountBindItemListener()),
                    new AccountBindBaseItem(IAccountDependency.AccountPlatform.Weibo, getAccountBindItemListener()));
        } else {
            data = Arrays.asList(new AccountBindBaseItem(IAccountDependency.AccountPlatform.Weibo, getAccountBindItemListener()));
        }
        mAdapter.setData(data);
        mAdapter.setOnClickItemListener(new SettingAccountBindAdapter.IOnClickItemListener() {
            @Override
            public void onClickItem(AccountBindBaseItem item) {
                // The bound state decides the action. Bound items need confirmation before
                // unbinding, while unbound ones start binding at once with this activity as
                // context.
                if (item.isBind()) {
                    // The item's primary text is used as the platform name in the confirmation
                    // description.
                    final String platformName = item.getPrimaryText();
                    showUnbindRequireDialog(item, platformName);
                } else {
                    item.bind(SettingAccountBindActivity.this);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAccountBindRecyclerView.setLayoutManager(layoutManager);
        mAccountBindRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Redraws every row because each row reads its texts from its item when bound. It does nothing
     * if called before initData created the adapter.
     */
    private void updateUI() {
        sLogger.d("updateUI");
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A new listener is returned on each call, so every item holds its own instance, and all of
     * them report into this activity.
     */
    public AccountBindBaseItem.IOnAccountBindItemListener getAccountBindItemListener() {
        return new AccountBindBaseItem.IOnAccountBindItemListener() {
            @Override
            public void onAccountNameUpdate() {
                updateUI();
            }

            @Override
            public void onBindSuccess() {
                updateUI();
            }

            @Override
            public void onBindCancel() {
                // A cancelled bind shows the bind_fail text tagged with the ACCOUNT_BIND_CANCEL
                // code.
                InstaToast toastCancel =  new InstaToast();
                toastCancel.setErrorCode(AccountConstants.ErrorCode.ACCOUNT_BIND_CANCEL).setInfoText(R.string.bind_fail);
                showToast(toastCancel);
            }

            @Override
            public void onBindFail(int errorCode, String errorInfo) {
                InstaToast toast = new InstaToast();
                // The message is the bind_fail string with errorInfo appended directly and no
                // separator. A null or empty errorInfo adds nothing.
                toast.setErrorCode(errorCode).setInfoText(FrameworksStringUtils.getInstance().getString(R.string.bind_fail) +
                        (TextUtils.isEmpty(errorInfo) ? "" : errorInfo));
                showToast(toast);
            }

            @Override
            public void onUnBindSuccess() {
                // The list is refreshed first so the row shows its new state. The in-progress
                // dialog is then replaced by the success dialog, and updateUI runs again when that
                // dialog closes.
                updateUI();
                sLogger.d("unbind account ok");
                // 修改unbinding dialog
                showUnbindRequireDialog(SettingAccountBindActivity.this,
                        FrameworksStringUtils.getInstance().getString(R.string.unbind_success), UNBIND_SUCCESS_STATUS);
                dismissUnbindingDialogAfterSeconds();
            }

            @Override
            public void onUnBindFail(int errorCode) {
                // A failure swaps the progress dialog for the failure icon and closes it after the
                // same delay. The list is only refreshed when the dialog closes.
                sLogger.d("unbind account fail");
                // 修改unbinding dialog
                showUnbindRequireDialog(SettingAccountBindActivity.this,
                        FrameworksStringUtils.getInstance().getString(R.string.unbind_fail), UNBIND_FAIL_STATUS);
                dismissUnbindingDialogAfterSeconds();
            }

            @Override
            public void onUnBindCancel() {
                //用户自己取消解绑,do nothing
            }

            @Override
            public void onUnBinding() {
                // Shows the spinner dialog. It has no timer, so it stays until a success or
                // failure callback replaces it or the activity is destroyed.
                sLogger.d("unbind account unbinding");
                // 显示unbinding dialog
                showUnbindRequireDialog(SettingAccountBindActivity.this,
                        FrameworksStringUtils.getInstance().getString(R.string.unbind), UNBINDING_STATUS);
            }
        };
    }

    /**
     * Holds the progress/result dialog. Every show call dismisses the previous one first, so at
     * most one is on screen.
     */
    private Dialog mUnbindDialog;
    /**
     * Status values for the Context overload of showUnbindRequireDialog: 0 shows the spinner, 1
     * the success icon and 2 the failure icon.
     */
    public static final int UNBINDING_STATUS = 0;
    public static final int UNBIND_SUCCESS_STATUS = 1;
    public static final int UNBIND_FAIL_STATUS = 2;

    /**
     * 提示用户绑定解绑的状态
     *
     * @param context  上下文
     * @param descText 显示的条目
     * @param status   解绑状态
     * @return 弹出提示框
     */
    private Dialog showUnbindRequireDialog(Context context, String descText, int status) {
        // Dismissing the old dialog first is what turns the unbinding dialog into the result
        // dialog instead of stacking a second window.
        dismissUnbindingDialog();
        mUnbindDialog = new Dialog(context, R.style.alertView);
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_unbind_desc);
        tvDesc.setText(descText);
        CircularProgress pbUnbinding = (CircularProgress) view.findViewById(R.id.pb_unbinding);
        ImageView ivUnbind = (ImageView) view.findViewById(R.id.iv_result);
        // Gives the dialog content a minimum of 150 dp in both width and height.
        view.setMinimumWidth(FrameworksSystemUtils.dp2px(150));
        view.setMinimumHeight(FrameworksSystemUtils.dp2px(150));
        // A status other than the three constants changes neither view, leaving the visibility the
        // layout declares.
        if (status == UNBINDING_STATUS) {
            pbUnbinding.setVisibility(View.VISIBLE);
            ivUnbind.setVisibility(View.GONE);
        } else if (status == UNBIND_SUCCESS_STATUS) {
            pbUnbinding.setVisibility(View.GONE);
            ivUnbind.setVisibility(View.VISIBLE);
            ivUnbind.setBackgroundResource(R.drawable.setting_ic_right);
        } else if (status == UNBIND_FAIL_STATUS) {
            pbUnbinding.setVisibility(View.GONE);
            ivUnbind.setVisibility(View.VISIBLE);
            ivUnbind.setBackgroundResource(R.drawable.toast_ic_blackclose_n);
        }

        // A touch outside does not close the dialog; it ends only through dismissUnbindingDialog.
        mUnbindDialog.setCanceledOnTouchOutside(false);
        mUnbindDialog.setContentView(view);
        mUnbindDialog.show();

        return mUnbindDialog;
    }

    /**
     * onUnBindSuccess() / onUnBindFail() 调用, 延时关闭解绑提示框
     */
    private void dismissUnbindingDialogAfterSeconds() {
        // The 500 ms sleep runs on a worker thread so the UI thread is not blocked. The dismissal
        // and the list refresh are posted back with runOnUiThread because the dialog and the
        // adapter must be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissUnbindingDialog();
                        // UI更新
                        updateUI();
                    }
                });
            }
        }).start();
    }


    private void dismissUnbindingDialog() {
        // The null check makes repeated calls do nothing. Clearing the field lets the next show
        // call start from no dialog.
        if (mUnbindDialog != null) {
            mUnbindDialog.dismiss();
            mUnbindDialog = null;
        }
    }

    /**
     * Builds the confirmation for a bound item, filling cancel_authorization_desc with the item's
     * value text and then the platform name. Only the primary button acts; the secondary handler
     * is empty.
     */
    void showUnbindRequireDialog(final AccountBindBaseItem item, final String platformName) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization_desc,item.getValueText(), platformName))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        item.unbind(SettingAccountBindActivity.this);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                }).show(getSupportFragmentManager(), TAG_UNBIND_DIALOG);
    }

    @Override
    protected void onDestroyByFrameworks() {
        // The progress dialog is dismissed before the superclass teardown, and then every item in
        // the adapter is cleared.
        dismissUnbindingDialog();
        super.onDestroyByFrameworks();
        for (AccountBindBaseItem item : mAdapter.getData()) {
            item.clear();
        }
    }
}
