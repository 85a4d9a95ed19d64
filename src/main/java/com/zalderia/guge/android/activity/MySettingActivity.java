/*
 * A settings screen that shows the account rows only while a user is logged in and sends each
 * row's click to another screen, an update check, a logout flow or cache clearing. Login state is
 * read from the static ConValue.userInfo: initDefine hides the account rows when it is null, and a
 * "hasLogin" broadcast to InnerReceiver shows them again. Logout runs in three steps: a confirm
 * dialog, a background request, then a message to the handler, which clears the session,
 * broadcasts "hasLoginOff", hides the rows and opens the login screen. Result code 113 is set for
 * the caller both on back and when a renamed user comes back from the name screen.
 */
package com.zalderia.guge.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.Update.UpdateManager;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ConsValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.FileUtils;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.SharePreferenceUtil;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.io.File;
import java.util.Map;

/**
 * 更多设置。
 */
public class MySettingActivity extends BaseActivity {

    /**
     * 顶部标题
     */
    private TopTitleWidget topTitle;
    /**
     * 二维码
     */
    private TextView QrCode;
    /**
     * 关于
     */
    private TextView about;

    /**
     * 检查新版本
     */
    private TextView update_apk;
    /**
     * 新版本提示
     */
    private TextView updateApkNews;
    /**
     * 编辑用户名称
     */
    private TextView edit_user_name;
    /**
     * 修改登录密码
     */
    private TextView edit_user_password;
    /**
     * 清除缓存
     */
    private TextView clear_Cache;
    /**
     * 字体大小
     */
    private TextView textS;
    /**
     * Both setSize and textS open the text-size screen in onClick.
     */
    private TextView setSize;
    /**
     * 缓存的数据大小
     */
    private TextView cache_size;
    /**
     * 切换用户
     */
    private Button loginOff;
    /**
     * 建议反馈
     */
    private TextView advice;
    private LinearLayout linearAdvice;
    private int textSize;

    private PopupWindow popwindow;
    /**
     * Set by initDialog from the views of the text-size dialog's layout.
     */
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    /**
     * view1 to view4 are hidden and shown together with the account rows, in initDefine,
     * InnerReceiver and the logout handler.
     */
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    /**
     * Built once by addRankText; later calls show this same dialog again.
     */
    private AlertDialog dialog;
    public static boolean inMySetting;
    /**
     * Created on the first update click and reused for later checks.
     */
    private UpdateManager updateManager;
    private InnerReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_setting_view);
        // Paired with the exit(this) call in onDestroy.
        ExitApplication.getInstance().addActivity(this);
        initDefine();
        // Runs after initDefine because it sets listeners on the views that initDefine looks up.
        initOperation();
        // Registered last, since the receiver changes views that initDefine has already found.
        initReceiver();
    }

    @Override
    public void initDefine() {
        super.initDefine();
        topTitle = (TopTitleWidget) findViewById(R.id.top_title_setting);
        linearAdvice = (LinearLayout) findViewById(R.id.linear_advice);
        edit_user_name = (TextView) findViewById(R.id.edit_user_name);
        edit_user_password = (TextView) findViewById(R.id.edit_user_password);
        update_apk = (TextView) findViewById(R.id.update_apk);
        clear_Cache = (TextView) findViewById(R.id.clear_Cache);
        setSize = (TextView) findViewById(R.id.set_size);
        loginOff = (Button) findViewById(R.id.btn_changeuser);
        cache_size = (TextView) findViewById(R.id.cache_size);
        textS = (TextView) findViewById(R.id.textSize);
        about = (TextView) findViewById(R.id.about);
        QrCode = (TextView) findViewById(R.id.QrCode);
        advice = (TextView) findViewById(R.id.advice);
        updateApkNews = (TextView) findViewById(R.id.update_apk_news);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        // With no logged-in user, the account rows and the four views stay hidden until a
        // "hasLogin" broadcast arrives.
        if (ConValue.userInfo == null) {
            loginOff.setVisibility(View.GONE);
            edit_user_name.setVisibility(View.GONE);
            edit_user_password.setVisibility(View.GONE);
            linearAdvice.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
        }
        // Fills the cache label at start; ClearCache refreshes it after deleting.
        getCacheSize();
    }

    @Override
    public void initOperation() {
        super.initOperation();
        topTitle.getTv_title().setText(getResources().getString(R.string.settingPersonnalInfo));
        // The right-hand title action is not used here; only the back button is routed to onClick.
        topTitle.getTv_right_operation().setVisibility(View.GONE);
        topTitle.getIb_back().setOnClickListener(this);

        loginOff.setOnClickListener(this);
        edit_user_name.setOnClickListener(this);
        edit_user_password.setOnClickListener(this);
        update_apk.setOnClickListener(this);
        clear_Cache.setOnClickListener(this);
        QrCode.setOnClickListener(this);
        about.setOnClickListener(this);
        // Both cache_size and clear_Cache lead to ClearCache, so tapping either the label or the
        // size starts the same dialog.
        cache_size.setOnClickListener(this);
        setSize.setOnClickListener(this);
        textS.setOnClickListener(this);
        advice.setOnClickListener(this);
    }

    /**
     * A "hasLogin" broadcast makes the account rows visible again without recreating this screen.
     * The receiver is unregistered in onDestroy.
     */
    private void initReceiver() {
        receiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("hasLogin");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                Intent intent = new Intent();
                // Result 113 is set before the screen closes, so the caller gets it even when
                // nothing was changed.
                setResult(113, intent);
                onBackPressed();
                finish();
                break;
            case R.id.update_apk:
                ConsValue.isFirst = false;
                if (updateManager == null) {
                    updateManager = new UpdateManager(MySettingActivity.this);
                }
                String url;
                // App id "1005" checks its own version file; every other id checks the shared one.
                if (HttpUtil.APP_ID_ANDROID.equals("1005")) {
                    url = "https://www.vendor.example/android/guge/ToprsPhoneApkVersion.xml";
                } else {
                    url = "https://www.vendor.example/android/ToprsPhoneApkVersion.xml";
                }
                updateManager.checkUpdate(url);
                break;
            case R.id.btn_changeuser:// 切换登录
                // Each account action checks userInfo again on click, because it can become null
                // after a logout while the rows are still on screen.
                if (ConValue.userInfo != null) {
                    logoutDialog();
                } else {
                    Tool.instance().showTextToast(MySettingActivity.this, getString(R.string.UserNotLogin));
                }
                break;
            case R.id.edit_user_name:// 编辑用户名称
                if (ConValue.userInfo != null) {
                    Intent intent1 = new Intent(MySettingActivity.this, SetMyUserNameActivity.class);
                    // The current real name goes to the edit screen; request code 105 is matched
                    // in onActivityResult.
                    intent1.putExtra("userName", ConValue.userInfo.getRealName());
                    startActivityForResult(intent1, 105);
                } else {
                    Tool.instance().showTextToast(MySettingActivity.this, getString(R.string.UserNotLogin));
                }
                break;
            case R.id.edit_user_password:// 编辑用户密码
                if (ConValue.userInfo != null) {
                    Intent intentEdit = new Intent(MySettingActivity.this, AlterPasswordActivity.class);
                    startActivity(intentEdit);
                } else {
                    Tool.instance().showTextToast(MySettingActivity.this, getString(R.string.UserNotLogin));
                }
                break;
            case R.id.QrCode:
                Intent intentQrCode = new Intent(MySettingActivity.this, QrCodeActivity.class);
                startActivity(intentQrCode);
                break;
            case R.id.set_size:
            // Two views share the text-size screen.
            case R.id.textSize:
                Intent intentSize = new Intent(MySettingActivity.this, TextSzieActivity.class);
                startActivity(intentSize);
                break;
            case R.id.clear_Cache:
            case R.id.cache_size:
                ClearCache();
                break;
            case R.id.advice:
                Intent intentAdvice = new Intent(MySettingActivity.this, AdviceActivity.class);
                startActivity(intentAdvice);
                break;
            case R.id.about:
                Intent intentAb = new Intent(MySettingActivity.this, AboutActivity.class);
                startActivity(intentAb);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A name saved in SetMyUserNameActivity is passed on to my page however this screen closes.
        if (requestCode == 105 && resultCode == 106) {
            setResult(113, data);
        }
    }

    /**
     * The custom layout is put on the window only after the first show(); on every later call the
     * stored dialog and its views are reused.
     */
    private void addRankText() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (dialog == null) {
            dialog = builder.create();
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setContentView(R.layout.layout_set_text_size_dialog);
            dialogWindow.setGravity(Gravity.CENTER);
            initDialog(dialog);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // The window attributes are read and written back without changes.
            dialogWindow.setAttributes(params);
        } else {
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The new-version hint is refreshed each time the screen comes back to the front.
        Tool.instance().showNewApp(this, updateApkNews);
    }

    /**
     * The three size TextViews are only local here; only the three check images are kept in
     * fields.
     */
    private void initDialog(Dialog view) {
        TextView view1 = (TextView) view.findViewById(R.id.textSize15);
        TextView view2 = (TextView) view.findViewById(R.id.textSize18);
        TextView view3 = (TextView) view.findViewById(R.id.textSize21);
        image1 = (ImageView) view.findViewById(R.id.image1);
        image2 = (ImageView) view.findViewById(R.id.image2);
        image3 = (ImageView) view.findViewById(R.id.image3);

    }

    private void logoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.isCancellaction));
        builder.setTitle("提示");
        // The positive button carries the cancel label and only dismisses; the logout runs from
        // the negative button labelled confirm.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The network call runs off the main thread, and its outcome reaches the main
                // thread only through handler messages 300 and -300.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            loginOff.setFocusable(false);
                            String jsonStr = HttpUtil.getPostRequest(MySettingActivity.this, "https://www.vendor.example/user/logoff.json", null, false);
                            // Status 1 sends 300 and any other status sends -300. A null reply or
                            // a reply without "status" sends nothing, so the user sees no message.
                            if (jsonStr != null) {
                                Map map = JsonConvertor.getMap(jsonStr);
                                Object status = map.get("status");
                                if (status != null) {
                                    // A status that is not an Integer throws here and reaches the
                                    // catch, which also sends -300.
                                    if ((Integer) status == 1) {
                                        handler.sendEmptyMessage(300);
                                    } else {
                                        handler.sendEmptyMessage(-300);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-300);
                        }

                    }
                }.start();
            }
        });
        builder.create().show();
    }

    /**
     * Handles only the "hasLogin" action; it makes visible the same views that initDefine hides.
     */
    private class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("hasLogin")) {
                loginOff.setVisibility(View.VISIBLE);
                edit_user_name.setVisibility(View.VISIBLE);
                edit_user_password.setVisibility(View.VISIBLE);
                linearAdvice.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the main thread, which created it, so the view changes from the logout thread happen
     * here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300:
                    // With userInfo null, the guards in onClick treat the user as logged out from
                    // now on.
                    ConsValue.SESSIONID_VALUE = "";
                    ConValue.userInfo = null;
                    Intent intentOff = new Intent();
                    intentOff.setAction("hasLoginOff");
                    // Other screens listening for "hasLoginOff" learn of the logout this way.
                    sendBroadcast(intentOff);
                    // These are the same eight views that initDefine hides when logged out.
                    loginOff.setVisibility(View.GONE);
                    edit_user_name.setVisibility(View.GONE);
                    edit_user_password.setVisibility(View.GONE);
                    linearAdvice.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                    // The stored session and user id are blanked, so no session is kept for the
                    // next start.
                    SharePreferenceUtil.saveString(MySettingActivity.this, "sessionid", "sessionid", "");
                    SharePreferenceUtil.saveString(MySettingActivity.this, "userid", "userid", "");
                    Intent mainIntent = new Intent(MySettingActivity.this, LoginActivity.class);
                    // For app id "1015" the login screen gets type "loginFirst", and this screen
                    // and the one ExitApplication returns from lastSecondActivity are both
                    // finished. Other ids leave this screen open under the login screen.
                    if (HttpUtil.APP_ID_ANDROID.equals("1015")) {
                        mainIntent.putExtra("type", "loginFirst");
                    }
                    startActivity(mainIntent);
                    if (HttpUtil.APP_ID_ANDROID.equals("1015")) {
                        ExitApplication.getInstance().lastSecondActivity().finish();
                        MySettingActivity.this.finish();
                    }
                    break;
                case -300:
                    Tool.instance().showTextToast(MySettingActivity.this, getResources().getString(R.string.loginOffFail));
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * As in logoutDialog, the confirm label is on the negative button. It deletes everything under
     * the app path, including that folder, and then recounts the size.
     */
    private void ClearCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.isToClearCache));
        builder.setTitle(R.string.toasts);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(FileUtils.instance().getAppPath());
                deleteFile(file);
                getCacheSize();
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The size text comes from FileUtils for the app path and is shown as given.
     */
    private void getCacheSize() {
        String size = FileUtils.instance().getCacheSize(FileUtils.instance().getAppPath());
        cache_size.setText(size);
    }

    // 清除缓存数据
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in initReceiver.
        unregisterReceiver(receiver);
        ExitApplication.getInstance().exit(this);
    }
}
