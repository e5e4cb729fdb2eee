/*
 * Shows a notice screen that is left only through its OK button, which logs the local session out
 * before closing. The button handler drops the cached "PHPSESSID" cookie entry, deletes the stored
 * account and user records, resets the show id to "0", opens LoginActivity unless
 * Tool.isLoginActivity reports one is already up, re-registers the push device, and finishes each
 * activity held in AppConstants.m_MainActivity. Each instance is added to the shared
 * AppConstants.exitNoticeActivities list on creation, and the back key skips the superclass
 * handling.
 */
package com.obvitec.mjuyantickets.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.bean.AccountBean;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.UserBean;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.custom.AsyncHttpRequest;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.custom.PushTask;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Tool;

import java.util.Set;

public class ExitNoticeActivity extends Activity {
    private TextView btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered in the shared list so other code holding AppConstants.exitNoticeActivities
        // can reach this instance.
        AppConstants.exitNoticeActivities.add(this);

        setContentView(R.layout.activity_exit_notice);

        btn_ok = ((TextView) findViewById(R.id.btn_ok));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout work runs before finish(), so LoginActivity is started while this
                // activity still exists.
                finshActivity();
                finish();
            }
        });
    }

    //事件监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returning false without calling super keeps the default back handling from running
            // here.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finshActivity() {
        AsyncHttpRequest.preCookieMap.remove("PHPSESSID");

        // The account currently read from the database is the one deleted.
        AccountBean accountBean = AccountDBTask.getAccountBean();
        AccountDBTask.deleteAccount(accountBean);

        UserSPTask.deleteUser();

        AppConstants.getInstance().setShowId("0");

        // LoginActivity is started only when Tool.isLoginActivity returns false, so a second login
        // screen is not stacked.
        if (!Tool.isLoginActivity(getApplicationContext())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        // This runs after UserSPTask.deleteUser, so the user record read inside jPushListener
        // reflects that deletion.
        jPushListener();
        // Each listed main activity is finished; the list itself is not cleared here.
        for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
            AppConstants.m_MainActivity.get(i).finish();
        }
    }

    private void jPushListener() {
        String registration_id = JPushInterface.getRegistrationID(this);
        PushTask pushTask;

        if (registration_id != null && !(registration_id.equals(""))) {
            UserBean userBean = UserSPTask.getUserBean();

            // Both tests pass only for a non-empty user id; an empty id takes the branch that
            // sends blank alias and user fields.
            if (!(userBean.getUserId().equals("")) && userBean.getUserId().length() > 0) {

                // The alias is "m_android_" plus the Base64-decoded user name; the callback
                // ignores the result.
                JPushInterface.setAlias(this, "m_android_" + Tool.decoderBase64(userBean.getUserName()), new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                    }
                });
                // Unlike the alias, the user-name argument here is the stored name without Base64
                // decoding, and the two flag arguments are "0" and "0".
                pushTask = new PushTask(Totp.totpEncode(Tool.encryptBase64(registration_id)), this,
                        JPushInterface.getRegistrationID(this), "m_android_" + Tool.decoderBase64(userBean.getUserName()),
                        userBean.getUserId(), userBean.getUserName(), "0", "0", false, "2", AppConstants.MAC);
            } else {
                pushTask = new PushTask(Totp.totpEncode(Tool.encryptBase64(registration_id)), this,
                        JPushInterface.getRegistrationID(this), "", "",
                        "", "0", "0", false, "2", AppConstants.MAC);
            }
            // Runs on the thread-pool executor rather than being queued behind tasks on the serial
            // executor.
            pushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
