/*
 * Short-lived screen that shows a progress dialog and logs in again with the current server
 * parameters as soon as it is created. onCreate reads the goToMain extra first, then starts the
 * login only when the network is available; otherwise it toasts and finishes. onLoginResult
 * unregisters the listener. On success it sends a query-user message for the current family and
 * opens the main screen if asked, and in every case it finishes. onDestroy unregisters and cancels
 * any login still running.
 */
package com.zenlavex.homemate.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.util.LoginNotifier;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;

public class LoadDataActivity extends BaseActivity implements LoginCallback, ProgressDialogFragment.OnCancelClickListener {

    /**
     * Stays true when there is no intent or no extra. When false, the activity just finishes after
     * a successful login.
     */
    private boolean goToMain = true;
    private LoginManager loginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent(getIntent());
        StatusBarHelper.setTransparentStatusBar(this);
        showDialogNow(this);
        startLogin();
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            goToMain = intent.getBooleanExtra("goToMain", true);
            DebugLog.getComm().debug("isGoToMain:" + goToMain);
        }
    }

    private void startLogin() {
        if (NetUtils.isNetworkAvailable(mAppContext)) {
            loginManager = LoginManager.getInstance(mAppContext);
            loginManager.addLoginListener(this);
            loginManager.login(LoginParam.getCurrentLoginServerParam(mAppContext));
        } else {
            // 319: network not available
            ToastUtil.showErrorCode(319);
            finish();
        }
    }

    @Override
    public void onLoginResult(int result) {
        DebugLog.getComm().debug("result:" + result);
        // Results that arrive once the activity is finishing or destroyed are ignored, since
        // onDestroy has already unregistered it.
        if (isFinishingOrDestroyed()) return;
        if (loginManager != null) {
            loginManager.removeLoginListener(this);
        }
        // 0 means success. Any other code is shown as an error toast. Either way the activity
        // finishes.
        if (result == 0) {
            LoginNotifier.sendQueryUserMessage(0, FamilyManager.getCurrentFamilyId());
            if (goToMain) {
                startActivity(new Intent(this, MainActivity.class));
            }
        } else {
            ToastUtil.showErrorCode(result);
        }
        finish();
    }

    @Override
    public void onCancelClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // loginManager stays null when the network was unavailable, because no login was started
        // or registered then.
        if (loginManager != null) {
            loginManager.removeLoginListener(this);
            loginManager.cancelLogin();
        }
        super.onDestroy();
    }
}
