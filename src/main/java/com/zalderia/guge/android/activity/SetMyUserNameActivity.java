/*
 * Lets the user edit their real name. The current name arrives as the "userName" intent extra, and
 * the save button validates the trimmed entry before SetRealNameTask posts it as "realName". The
 * task passes the response to handler as message 200, or -100 on failure. On status "1" the
 * handler updates ConValue.userInfo, returns the new name with result code 106 and closes the
 * screen; on any other status it shows the server's message.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改自己的姓名的界面
 *
 */

public class SetMyUserNameActivity extends BaseActivity{
    private TopTitleWidget setNameTitle;
    private EditText userNameEdit;
    /**
     * The original name, used to detect that nothing was changed.
     */
    private String userName;
    /**
     * Set when the user saves; it is then read by the task on its background thread and by the
     * handler.
     */
    private String newName;
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_my_user_name_view);
		ExitApplication.getInstance().addActivity(this);
        initDefine();
        initOperation();
    }
    @Override
    public void initDefine() {
        super.initDefine();
        setNameTitle = (TopTitleWidget) findViewById(R.id.set_name_title);
        setNameTitle.getTv_right_operation().setText(getResources().getString(R.string.save));
        setNameTitle.getTv_right_operation().setVisibility(View.VISIBLE);
        setNameTitle.getTv_title().setText(getResources().getString(R.string.editMyName));
        userNameEdit = (EditText) findViewById(R.id.user_name_edit);
        // Expects the caller to supply this extra. Without it userName is null and the length()
        // call below throws.
        userName = getIntent().getStringExtra("userName");
        userNameEdit.setText(userName);
        // Places the cursor after the last character of the existing name.
        userNameEdit.setSelection(userName.length());
    }

    @Override
    public void initOperation() {
        super.initOperation();
        setNameTitle.getTv_right_operation().setOnClickListener(this);
        setNameTitle.getIb_back().setOnClickListener(this);
        // The task runs once, 200 ms later, on the Timer's own thread rather than the UI thread,
        // then focuses the field and requests the soft keyboard.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                userNameEdit.setFocusable(true);
                userNameEdit.setFocusableInTouchMode(true);
                userNameEdit.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager)userNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(userNameEdit, 0);
            }
        }, 200);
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
                newName = userNameEdit.getText().toString().trim();
                // Checks in order: empty, unchanged, longer than 10 characters. Example: "  Alice
                // " trims to "Alice" (5 characters) and passes if it differs from userName, while
                // an 11-character name gets NameTooLong.
                if(newName.equals("")){
                    Tool.instance().showTextToast(this, getResources().getString(R.string.UserNameNotNull));
                }else if(newName.equals(userName)){
                    Tool.instance().showTextToast(this, getResources().getString(R.string.NameNotEdit));
                }else if(newName.length() > 10){
                    Tool.instance().showTextToast(this, getResources().getString(R.string.NameTooLong));
                }else{                                              //名字可用
                    // The dialog is shown only for a valid submit and is dismissed in
                    // onPostExecute or onDestroy.
                    dialog = Tool.instance().showRoundProcessDialog(this);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    getServerData("https://www.stockservice.example/user/setRealName.json");
                }
                break;

        }
    }
    protected void getServerData(String url) {
        SetRealNameTask data = new SetRealNameTask();
        data.execute(new String[] { url });
    }
    /**
     * 服务器返回的数据
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 200:                               //获取服务器返回的数据，并且进行处理
                        // A response that cannot be parsed into a map gives a null map, which
                        // shows editFail.
                        Map<String, Object> loginDate = JsonConvertor.getMap(msg.obj.toString());
                        if(loginDate!= null){
                            String state  = Tool.instance().getString(loginDate.get("status"));
                            String message = Tool.instance().getString(loginDate.get("message"));
                            // Only the status string "1" counts as success; the server's message
                            // is shown in both cases.
                            if(state.equals("1")){
                                ConValue.userInfo.setRealName(newName);
                                Intent intent = new Intent();
                                intent.putExtra("userName", newName);
                                // Result code 106, with the new name under "userName", is what the
                                // calling screen receives.
                                setResult(106, intent);
                                Tool.instance().showTextToast(SetMyUserNameActivity.this, message);
                                finish();
                                onBackPressed();
                            }else{
                                Tool.instance().showTextToast(SetMyUserNameActivity.this, message);
                            }
                        }else{
                            Tool.instance().showTextToast(SetMyUserNameActivity.this, R.string.editFail);
                        }
                        break;
                    case -100:
                        Tool.instance().showTextToast(SetMyUserNameActivity.this, R.string.editFail);
                        break;

                    default:
                        break;
                }

            }

        }

    };
    /**
     * 修改姓名
     *
     */
    protected class SetRealNameTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            // The validation in onClick guarantees newName is non-empty here, so "realName" is
            // always sent.
            if (!newName.equals("")) {
                map.put("realName", newName);
            }

            // result starts as an empty string, not null. After an exception, onPostExecute
            // therefore still sends 200 with an empty body, on top of the -100 sent here.
            String result = "";
            try {
                result = HttpUtil
                        .getPostRequest(SetMyUserNameActivity.this, params[0], map,
                                false);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-100);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                Message msg = new Message();
                msg.what = 200;
                msg.obj = result;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(-100);
            }
            if (dialog != null || dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so that it does not outlive the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ExitApplication.getInstance().exit(this);
    }
}
