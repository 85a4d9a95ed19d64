/*
 * Change-password screen. Save checks the three fields locally and, if they pass, shows a progress
 * dialog and sends oldPassword and newPassword through BaseAsyncTask to alterPassword.json.
 * handler receives the result: 200 with the JSON text in obj, or -100. It closes the dialog and
 * either finishes after a success toast or shows the server message or a generic failure toast.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.BaseAsyncTask;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码的界面
 *
 */

public class AlterPasswordActivity extends BaseActivity{
    private TopTitleWidget setNameTitle;
    private EditText originalPasswordEd;
    private EditText newPasswordEd;
    private EditText confirmNewPasswordEd;
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alter_password_view);
		ExitApplication.getInstance().addActivity(this);
        initDefine();
        initOperation();
    }
    @Override
    public void initDefine() {
        super.initDefine();
        setNameTitle = (TopTitleWidget) findViewById(R.id.set_name_title);
        // The title bar's right text becomes the Save button, handled in onClick.
        setNameTitle.getTv_right_operation().setText(getResources().getString(R.string.save));
        setNameTitle.getTv_right_operation().setVisibility(View.VISIBLE);
        setNameTitle.getTv_title().setText(getResources().getString(R.string.alterPassword));
        originalPasswordEd = (EditText) findViewById(R.id.original_password_ed);
        newPasswordEd = (EditText) findViewById(R.id.new_password_ed);
        confirmNewPasswordEd = (EditText) findViewById(R.id.confirm_new_password_edit);
    }

    @Override
    public void initOperation() {
        super.initOperation();
        setNameTitle.getTv_right_operation().setOnClickListener(this);
        setNameTitle.getIb_back().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case  R.id.ib_back:
                onBackPressed();
                finish();
                break;
            case R.id.tv_right_operation:           //执行保存操作
                // All three values are trimmed, so leading and trailing spaces never form part of
                // a password.
                String oldPwd = originalPasswordEd.getText().toString().trim();
                String pwd = newPasswordEd.getText().toString().trim();
                String pwd2 = confirmNewPasswordEd.getText().toString().trim();
                // The checks run in order and only the first failure is shown. The old password
                // need only be non-empty. The new one must be 6 to 20 characters, so 5 is
                // rejected, 20 is accepted and 21 is rejected. The confirmation must match
                // exactly.
                if(oldPwd.equals("")){
                    Tool.instance().showTextToast(this, R.string.passwordCanotIsNull);
                }else if(pwd.length() < 6 || pwd.length() > 20){
                    Tool.instance().showTextToast(this, R.string.lengthToLong);
                }else if(!pwd.equals(pwd2)){
                    Tool.instance().showTextToast(this, R.string.twiceEdNotSame);
                }else{
                    dialog = Tool.instance().showRoundProcessDialog(this);
                    dialog.setCanceledOnTouchOutside(false);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("oldPassword", oldPwd);
                    map.put("newPassword", pwd);
                    // The confirmation field is only compared here and is never sent.
                    new BaseAsyncTask(this, HttpUtil.BASEURL + HttpUtil.USER + "/alterPassword.json", map, false, handler).execute();
                }
                break;

        }
    }
    /**
     * 服务器返回的数据
     */
    private Handler handler = new Handler() {
        // Runs on the main thread that created the handler; any code other than 200 or -100 only
        // closes the dialog.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case 200:
                    Map<String, Object> map = JsonConvertor.getMap(msg.obj.toString());
                    // Success closes the screen; a failed reply shows the server's message, or the
                    // generic edit failure text when there is none.
                    if (map != null && Tool.instance().checkedIsSucceed(map)) {
                        Tool.instance().showTextToast(AlterPasswordActivity.this, R.string.editPasswordSuccess);
                        finish();
                    } else {
                        String message = map == null ? "" : Tool.instance().getString(map.get("message"));
                        if (message.equals("")) {
                            Tool.instance().showTextToast(AlterPasswordActivity.this, R.string.editFail);
                        } else {
                            Tool.instance().showTextToast(AlterPasswordActivity.this, message);
                        }
                    }
                    break;
                case -100:
                    // -100 gets the same generic failure toast as a failed reply without a
                    // message.
                    Tool.instance().showTextToast(AlterPasswordActivity.this, R.string.editFail);
                    break;

                default:
                    break;
            }
        }

    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed so that a request still running at destroy does not leave the dialog's window
        // behind.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ExitApplication.getInstance().exit(this);
    }
}
