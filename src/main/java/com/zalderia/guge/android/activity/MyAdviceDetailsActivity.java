/*
 * Shows one feedback thread as a chat-style list. The thread id comes from the "objid" intent
 * extra and is posted to the feedback detail endpoint through BaseAsyncTask, which is given the
 * handler. When the handler gets a 200 message, it turns the JSON array into Advices objects, each
 * a feedback record with its photos. paseJson then flattens these into message rows in a fixed
 * order: the user's text, each photo, then the reply. The continue button opens AdviceActivity for
 * a result, and a 117 result reloads the thread, after oldTime has been cleared so that timestamps
 * are worked out afresh.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.AdviceMessageAdapter;
import com.zalderia.guge.android.dao.Advice;
import com.zalderia.guge.android.dao.AdvicelMessageEntity;
import com.zalderia.guge.android.dao.Advices;
import com.zalderia.guge.android.dao.HelpFeedback;
import com.zalderia.guge.android.dao.PhotoList;
import com.zalderia.guge.android.util.BaseAsyncTask;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈详情
 *
 */

public class MyAdviceDetailsActivity extends BaseActivity {
    private TopTitleWidget detailsTitle;
    private RefreshListView adviceDetailList;
    private TextView adviceContinue;
    private Dialog dialog;
    /**
     * Thread id taken from the launching intent, sent as the request parameter and passed on to
     * AdviceActivity.
     */
    private String objid;
    /**
     * Stays null until the first non-empty load creates it; later loads only swap its list.
     */
    private AdviceMessageAdapter adapter;

    /**
     * Every message dismisses the progress dialog, but only what == 200 is parsed, with msg.obj
     * read as the JSON array text. An empty array leaves the list as it was.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (msg != null && msg.what == 200) {
                List<Map<String, Object>> adviceMap = JsonConvertor.jsonArray2List(msg.obj.toString());
                List<Advices> advices = getAdvicesesEntity(adviceMap);
                if (advices.size() > 0) {
                    paseJson(advices);
                }

            }

        }
    };
    /**
     * Create date of the last user text row added, compared by showDisplayTime to decide whether
     * the next text row shows its time. Empty means the next text row always shows it.
     */
    private String oldTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_advice_detail_view);
        ExitApplication.getInstance().addActivity(this);
        // initDefine must run first because initOperation calls methods on detailsTitle and
        // adviceContinue, which are bound there.
        initDefine();
        initOperation();
    }

    @Override
    public void initDefine() {
        super.initDefine();
        detailsTitle = (TopTitleWidget) findViewById(R.id.advice_detail_title);
        adviceDetailList = (RefreshListView) findViewById(R.id.advice_detail_list);
        adviceContinue = (TextView) findViewById(R.id.advice_continue);
        detailsTitle.getTv_title().setText(getResources().getString(R.string.myAdviceDetail));
        adviceDetailList.setDividerHeight(0);

    }

    @Override
    public void initOperation() {
        super.initOperation();
        objid = getIntent().getStringExtra("objid");
        detailsTitle.getIb_back().setOnClickListener(this);
        adviceContinue.setOnClickListener(this);
        getServerData();
    }

    private void getServerData() {
        // Each load replaces dialog with a new one, which the handler dismisses when the response
        // arrives.
        dialog = Tool.instance().showRoundProcessDialog(this);
        Map<String, String> map = new HashMap<>();
        map.put("objid", objid);
        new BaseAsyncTask(this, "https://www.app-server.example/helpfeedback/loadHelpFeedbackDetail.json", map, false,
                handler).execute();
    }

    /**
     * Each array element holds a "helpFeedback" JSON object and a "photoList" JSON array. Every
     * element yields one Advices, kept in response order.
     */
    private List<Advices> getAdvicesesEntity(List<Map<String, Object>> adviceMap) {
        Advice advice = new Advice();
        List<Advices> advicesList = new ArrayList<>();
        for (int i = 0; i < adviceMap.size(); i++) {
            String helpFeedback = Tool.instance().getString(adviceMap.get(i).get("helpFeedback"));
            String photoList = Tool.instance().getString(adviceMap.get(i).get("photoList"));
            // Parsed on its own, so a null or empty photo list still leaves the feedback record
            // set.
            HelpFeedback entity = JsonConvertor.getObject(helpFeedback, HelpFeedback.class);
            Advices advices = new Advices();
            advices.setHelpFeedback(entity);
            advice.setAdvices(advicesList);
            List<Map<String, Object>> photo = JsonConvertor.jsonArray2List(photoList);
            List<PhotoList> photoLists = new ArrayList<>();
            for (int j = 0; j < photo.size(); j++) {
                String photos = Tool.instance().getString(photo.get(j).toString());
                PhotoList entitys = JsonConvertor.getObject(photos, PhotoList.class);
                photoLists.add(entitys);
            }
            advices.setPhotoList(photoLists);
            advicesList.add(advices);
        }
        return advicesList;
    }

    /**
     * Each Advices adds at most one text row (send "true"), one IMAGE row per photo, and at most
     * one reply row (send "false"). For example, feedback A with content, 2 photos and an answer,
     * followed by feedback B with content only, gives TEXT, IMAGE, IMAGE, TEXT, TEXT. Each block
     * has its own try, so a failure in one block, such as a null photo list, skips only that
     * block.
     */
    private void paseJson(List<Advices> advices) {
        List<AdvicelMessageEntity> messageEntity = new ArrayList<>();
        for (int i = 0; i < advices.size(); i++) {
            Advices advice = advices.get(i);
            String string = Tool.instance().getString(advice.getHelpFeedback().getContent());
            try {
                if (!string.equals("")) {
                    AdvicelMessageEntity entity = new AdvicelMessageEntity();
                    entity.setContent(advice.getHelpFeedback().getContent());
                    entity.setSend("true");
                    // showDisplayTime must run before oldTime is overwritten below, because it
                    // compares against the previous row's date. The "" + Boolean concatenation
                    // stores "true" or "false".
                    entity.setDispalyTime("" + showDisplayTime(advice.getHelpFeedback().getCreateDate()));
                    oldTime = Tool.instance().getString(advice.getHelpFeedback().getCreateDate());
                    entity.setType("TEXT");
                    entity.setCreateDate(advice.getHelpFeedback().getCreateDate());
                    messageEntity.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                List<PhotoList> list = advice.getPhotoList();
                if (list.size() > 0) {
                    for (int j = 0; j < list.size(); j++) {
                        AdvicelMessageEntity entity = new AdvicelMessageEntity();
                        entity.setPhotoid(list.get(j).getPHOTOID());
                        entity.setSend("true");
                        entity.setType("IMAGE");
                        entity.setCreateImageDate(list.get(j).getCREATEDATE());
                        messageEntity.add(entity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The reply row takes the feedback's own create date, because the answer carries
                // no date of its own here.
                if (!Tool.instance().getString(advice.getHelpFeedback().getAnswer()).equals("")) {
                    AdvicelMessageEntity entity = new AdvicelMessageEntity();
                    entity.setContent(advice.getHelpFeedback().getAnswer());
                    entity.setSend("false");
                    entity.setType("TEXT");
                    entity.setCreateDate(advice.getHelpFeedback().getCreateDate());
                    messageEntity.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Creating the adapter only once keeps the list bound to a single adapter across reloads.
        if (adapter == null) {
            adapter = new AdviceMessageAdapter(this, messageEntity);
            adviceDetailList.setAdapter(adapter);
        } else {
            adapter.setmList(messageEntity);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns true for the first text row, or when the gap from the previous one is more than
     * 60000 ms. For example, 10:00:00 followed by 10:00:45 gives 45000, so false, while 10:01:30
     * gives 90000, so true. A gap of exactly one minute gives false.
     */
    private Boolean showDisplayTime(String nowTime) {
        boolean display = false;
        if (oldTime.equals("")) {
            display = true;
        } else {
            long times = Tool.instance().dateToLongs(oldTime);
            long nowTimes = Tool.instance().dateToLongs(nowTime);
            if (nowTimes - times > 60 * 1000) {

                display = true;
            }
        }
        return display;
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back: {
                onBackPressed();
                finish();
                break;
            }
            case R.id.advice_continue:
                // Cleared so that after the reload the thread's first text row shows its time
                // again.
                oldTime = "";
                Intent intent = new Intent(this, AdviceActivity.class);
                intent.putExtra("objid", objid);
                startActivityForResult(intent, 118);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request/result pair reloads; any other result leaves the list unchanged.
        if ((requestCode == 118) && (resultCode == 117)) {
            getServerData();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing dialog from outliving its activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ExitApplication.getInstance().exit(this);
    }
}
