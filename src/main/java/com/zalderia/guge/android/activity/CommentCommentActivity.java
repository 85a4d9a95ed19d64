/*
 * Shows one comment with its replies and lets a logged-in user praise it, reply to it, praise or
 * delete replies and load further pages of replies. Every network call goes through
 * getCommentComment, which starts a GainCommentComment task with an operation code. The task posts
 * to whatever endpoint the url field holds when it runs, so each caller sets url first. When a
 * task finishes, a page load is parsed directly, while every other operation is turned by
 * setServerData into a success or failure code that the handler acts on. The public setters for
 * position, content and remark_remark_Praise supply values that handler cases 5, 6 and 8 read.
 */
package com.zalderia.guge.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.CommentCommentAdapter;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.MyListView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnTouchListener only to watch the scroll view for a release at its bottom; clicks
 * arrive through onClick, which initOperation registers on several views.
 */
public class CommentCommentActivity extends BaseActivity implements View.OnTouchListener
{
    private TopTitleWidget top_manager;

    private ImageView iv_user_icon, iv_praise_icon, iv_show_praise, iv_goto_show_praise;

    private TextView tv_userName, tv_remark_time, tv_remark_content, tv_report_title, tv_praise_num;

    private LinearLayout layout_praise, layout_remark, layout_share, show_praise_icon, remark_remark_Praise;

    private EditText et_comment;

    /**
     * Round progress dialog shown while the first load or a publish runs; parse and case -2
     * dismiss it, and the publish button replaces it with a new one.
     */
    private Dialog dialog;

    private MyListView load_comment_content;

    private CommentCommentAdapter adapter;

    /**
     * Replies now shown, in server order; a first load replaces the list, a reload of page one
     * clears it, and later pages are appended to it.
     */
    private List<Map<String, Object>> listMap;

    /**
     * Replies from the latest paged load, held before they are appended to listMap.
     */
    private List<Map<String, Object>> tempListMap;

    private Map<String, Object> userRemarkMap;

    /**
     * Parsed top comment; case 6 reads its ORIGINALOBJID, so it stays null until a first load has
     * filled it.
     */
    private Map<String, Object> oneLevelComment;

    private List<Map<String, Object>> twoLevelComment;

    /**
     * Endpoint the next GainCommentComment task posts to; doInBackground reads it when the task
     * runs, so every caller assigns it just before getCommentComment.
     */
    private String url;

    private long lastTime;

    private EditText et_remark_content;

    private Button bt_publish;

    private ScrollView scrollView;

    private LinearLayout all_layout;

    private String commentObjId;

    /**
     * One-based page of replies last requested; onResume and the publish and reply success cases
     * reset it to 1.
     */
    private int currentPageNum;

    /**
     * True while the next page load should refill the top comment and replace the reply list;
     * onTouch sets it false before paging, and cases 2 and 7 set it back.
     */
    private boolean isFirst = true;

    /**
     * Text sent as content by operations 3 and 5; the publish button fills it from the dialog, and
     * case 6 takes it from getContent.
     */
    private String content;

    /**
     * Index into listMap that case 5 removes after a delete succeeds, so setPosition must run
     * first.
     */
    private int position;

    private String originalObjid;

    private int pageNum;

    /**
     * Holds the number of replies the latest load returned; a count of 20, the page size, tells
     * onTouch that another page may exist.
     */
    private int totalPageCount;

    private AlertDialog remarkDialog;

    /**
     * bigType and objid both come from the starting intent and are sent only with operation 3.
     */
    private String bigType;

    private String objid;

    /**
     * Praise count of the top comment as parsed; case 1 shows this value plus one without storing
     * the new count.
     */
    private int praiseNum;

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * The shown comment's id, which page loads and replies use.
     */
    public String getCommentObjId()
    {
        return commentObjId;
    }

    public void setCommentObjId(String commentObjId)
    {
        this.commentObjId = commentObjId;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Runs on the main thread; positive codes are successes and negative ones the matching
     * failures. Codes 3, 4 and 6 start a praise, delete or reply for the reply id in msg.obj, and
     * this class never sends them itself; the handler is also given to the adapter.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Publish of a new comment succeeded: show the server text and reload page one as
                // a first load, whose parse also dismisses the progress dialog.
                case 2:
                    String oneLevelSucceedRemark = (String) msg.obj;
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this, oneLevelSucceedRemark);
                        isFirst = true;
                        url = "https://api.service.example/comment/twoLevelComments.json";
                        currentPageNum = 1;
                        getCommentComment(currentPageNum + "", 1, commentObjId);
                    }
                    break;
                // Publish failed, so the progress dialog is hidden here because no reload follows.
                // A null or empty server message, as when the request returned nothing, falls back
                // to a local string.
                case -2:
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    String oneLevelFailureRemark = (String) msg.obj;
                    if (oneLevelFailureRemark != null && !"".equals(oneLevelFailureRemark))
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this, oneLevelFailureRemark);
                    }
                    else
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this,
                                getString(R.string.remarkFailure));
                    }
                    break;
                // Praise of the top comment succeeded; the count shown is the parsed praiseNum
                // plus one, so 4 becomes 5.
                case 1:
                    String oneLevelSucceedPraise = (String) msg.obj;
                    iv_praise_icon.setImageResource(R.drawable.digupicon_comment_details_pressed);
                    tv_praise_num.setText("" + (praiseNum + 1));
                    Tool.instance().showTextToast(CommentCommentActivity.this, oneLevelSucceedPraise);
                    break;
                case -1:
                    String oneLevelFailurePraise = (String) msg.obj;
                    if (oneLevelFailurePraise != null && !"".equals(oneLevelFailurePraise))
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this, oneLevelFailurePraise);
                    }
                    else
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this,
                                getString(R.string.remarkFailure));
                    }

                    break;
                // Requests praise of one reply; operation 6 reports back with 8 or -8.
                case 3:
                    String praisecommentObjId = (String) msg.obj;
                    url = "https://api.service.example/comment/praiseComment.json";
                    getCommentComment(null, 6, praisecommentObjId);
                    break;
                // Requests deletion of one reply; operation 4 reports back with 5 or -5.
                case 4:
                    String delecommentObjId = (String) msg.obj;
                    url = "https://api.service.example/comment/delReportComment.json";
                    getCommentComment(null, 4, delecommentObjId);
                    break;
                // Removes the row at getPosition; if position is not a valid index into listMap,
                // remove throws IndexOutOfBoundsException.
                case 5:
                    String deleSuccess = (String) msg.obj;
                    int position = getPosition();
                    listMap.remove(position);
                    adapter.notifyDataSetChanged();
                    Tool.instance().showTextToast(CommentCommentActivity.this, deleSuccess);
                    break;
                case -5:
                    String deleFailure = (String) msg.obj;
                    if (deleFailure != null && !"".equals(deleFailure))
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this, deleFailure);
                    }
                    else
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this,
                                getString(R.string.deleteFailure));
                    }
                    break;
                // Reply to a reply: originalObjid comes from the loaded top comment and content
                // from setContent, and operation 5 sends both.
                case 6:
                    String replycommentObjId = (String) msg.obj;
                    originalObjid = Tool.instance().getString(oneLevelComment.get("ORIGINALOBJID"));
                    content = getContent();
                    url = "https://api.service.example/comment/replyComment.json";
                    getCommentComment(null, 5, replycommentObjId);
                    break;
                // Reply succeeded, so the list reloads from page one and the top comment is
                // refilled as well.
                case 7:
                    String replySuccess = (String) msg.obj;
                    Tool.instance().showTextToast(CommentCommentActivity.this, replySuccess);
                    isFirst = true;
                    url = "https://api.service.example/comment/twoLevelComments.json";
                    currentPageNum = 1;
                    getCommentComment(currentPageNum + "", 1, commentObjId);
                    break;
                case -7:
                    String replyFailure = (String) msg.obj;
                    if (replyFailure != null && !"".equals(replyFailure))
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this, replyFailure);
                    }
                    else
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this,
                                getString(R.string.replyOperationFailure));
                    }
                    break;
                // Reply praise succeeded; the local praiseNum shadows the field and comes from the
                // adapter. The layout set through setRemark_remark_Praise must hold an ImageView
                // at child 0 and a TextView at child 1, or the casts fail.
                case 8:
                    String praiseSuccess = (String) msg.obj;
                    Tool.instance().showTextToast(CommentCommentActivity.this, praiseSuccess);
                    int praiseNum = adapter.getPraiseNum();
                    ((ImageView) getRemark_remark_Praise().getChildAt(0))
                            .setImageResource(R.drawable.digupicon_comment_details_pressed);
                    ((TextView) getRemark_remark_Praise().getChildAt(1)).setText("" + (praiseNum + 1));
                    break;
                case -8:
                    String praiseFailure = (String) msg.obj;
                    if (praiseFailure != null && !"".equals(praiseFailure))
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this, praiseFailure);
                    }
                    else
                    {
                        Tool.instance().showTextToast(CommentCommentActivity.this,
                                getString(R.string.praiseOperationFailure));
                    }
                    break;
            }
        }
    };

    /**
     * Row layout of the praised reply, which case 8 updates.
     */
    public LinearLayout getRemark_remark_Praise()
    {
        return remark_remark_Praise;
    }

    public void setRemark_remark_Praise(LinearLayout remark_remark_Praise)
    {
        this.remark_remark_Praise = remark_remark_Praise;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comment_comment);
        // Registers with ExitApplication; onDestroy makes the matching exit call.
        ExitApplication.getInstance().addActivity(this);
        // Views must be found before initOperation attaches listeners to them.
        initDefine();
        initOperation();
    }

    @Override
    public void initDefine()
    {
        top_manager = (TopTitleWidget) findViewById(R.id.top_manager);
        et_comment = (EditText) findViewById(R.id.et_comment);
        load_comment_content = (MyListView) findViewById(R.id.load_comment_content);
        // The top comment's views sit inside the comment_content include, so each one is looked up
        // within it.
        iv_user_icon = (ImageView) findViewById(R.id.comment_content).findViewById(R.id.iv_user_icon);
        tv_userName = (TextView) findViewById(R.id.comment_content).findViewById(R.id.tv_userName);
        tv_remark_time = (TextView) findViewById(R.id.comment_content).findViewById(R.id.tv_remark_time);
        tv_remark_content = (TextView) findViewById(R.id.comment_content).findViewById(R.id.tv_remark_content);
        tv_report_title = (TextView) findViewById(R.id.comment_content).findViewById(R.id.tv_report_title);
        layout_praise = (LinearLayout) findViewById(R.id.comment_content).findViewById(R.id.layout_praise);
        iv_praise_icon = (ImageView) findViewById(R.id.comment_content).findViewById(R.id.iv_praise_icon);
        tv_praise_num = (TextView) findViewById(R.id.comment_content).findViewById(R.id.tv_praise_num);
        layout_remark = (LinearLayout) findViewById(R.id.comment_content).findViewById(R.id.layout_remark);
        iv_show_praise = (ImageView) findViewById(R.id.comment_content).findViewById(R.id.iv_show_praise);
        iv_goto_show_praise = (ImageView) findViewById(R.id.comment_content).findViewById(
                R.id.iv_goto_show_praise);
        show_praise_icon = (LinearLayout) findViewById(R.id.comment_content)
                .findViewById(R.id.show_praise_icon);
        layout_share = (LinearLayout) findViewById(R.id.comment_content).findViewById(R.id.layout_share);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        all_layout = (LinearLayout) findViewById(R.id.all_layout);
    }

    @Override
    public void initOperation()
    {
        // The progress dialog stays up until the first load reaches parse; a touch outside cancels
        // it.
        dialog = Tool.instance().showRoundProcessDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        et_comment.setOnClickListener(this);
        scrollView.setOnTouchListener(this);
        layout_praise.setOnClickListener(this);
        layout_remark.setOnClickListener(this);
        top_manager.getIb_back().setOnClickListener(this);
        top_manager.getTv_title().setText(getString(R.string.remarkDetail));
        Intent intent = getIntent();
        // The comment id must arrive as the COMMENTOBJID extra, because onResume loads with it
        // right after onCreate.
        commentObjId = intent.getStringExtra("COMMENTOBJID");
        bigType = intent.getStringExtra("bigType");
        objid = intent.getStringExtra("objid");
        // listMap is still null at this point; the adapter gets the real list through setListMap
        // once a page is parsed.
        adapter = new CommentCommentAdapter(listMap, this, handler);
        load_comment_content.setAdapter(adapter);
    }

    /**
     * Starts one background request. The params are the page number first and the comment id
     * second, with null for the page when the operation sends none. The url field must already
     * hold the endpoint.
     */
    private void getCommentComment(String currentPageNum, int operation, String commentObjId)
    {
        GainCommentComment comment = new GainCommentComment(operation);
        comment.execute(currentPageNum, commentObjId);
    }

    /**
     * One POST per instance. The operation code picks which form fields are sent and which handler
     * codes report the result: 1 loads a page, 2 praises the top comment, 3 publishes a comment, 4
     * deletes, 5 replies and 6 praises a reply.
     */
    class GainCommentComment extends AsyncTask<String, String, String>
    {
        private int operation;

        GainCommentComment(int operation)
        {
            this.operation = operation;
        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = null;
            Map<String, String> map = new HashMap<String, String>();
            try
            {
                // Only page loads send paging fields; the page size of 20 is the value onTouch
                // compares against.
                if (operation == 1)
                {
                    map.put("currentPageNum", params[0]);
                    map.put("pageSize", "20");
                }
                // Every operation sends a comment id, which for 4, 5 and 6 is the reply id taken
                // from the handler message.
                if (operation == 1 || operation == 2 || operation == 3 || operation == 4
                        || operation == 5 || operation == 6)
                {
                    map.put("commentObjid", params[1]);
                }
                if (operation == 3)
                {
                    map.put("bigType", bigType);
                    map.put("content", content);
                    map.put("objid", objid);
                }
                if (operation == 5)
                {
                    map.put("content", content);
                    map.put("originalObjid", originalObjid);
                }
                // Any exception leaves result null, which onPostExecute treats as failure.
                result = HttpUtil.getPostRequest(CommentCommentActivity.this, url, map, false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s)
        {
            // For a page load msg.what stays 0, a code the handler has no case for, so the
            // sendMessage below does nothing then.
            Message msg = Message.obtain();
            if (operation == 1)
            {
                if (s != null)
                {
                    parse(s);
                }
                else
                {
                    Tool.instance().showTextToast(CommentCommentActivity.this,
                            getString(R.string.gainDataFailure));
                }
            }
            else if (operation == 2)
            {
                setServerData(s, msg, 1, -1);
            }
            else if (operation == 3)
            {
                setServerData(s, msg, 2, -2);
            }
            else if (operation == 4)
            {
                setServerData(s, msg, 5, -5);
            }
            else if (operation == 5)
            {
                setServerData(s, msg, 7, -7);
            }
            else if (operation == 6)
            {
                setServerData(s, msg, 8, -8);
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Fills msg from the JSON reply: what becomes succeed or failure as checkedIsSucceed judges
     * the map, and obj carries the server's message text. With no reply obj stays null, so the
     * handler shows its own fallback string.
     */
    private void setServerData(String s, Message msg, int succeed, int failure)
    {
        if (s != null)
        {
            Map<String, Object> map = JsonConvertor.getMap(s);
            String message = Tool.instance().getString(map.get("message"));
            if (Tool.instance().checkedIsSucceed(map))
            {
                msg.what = succeed;
            }
            else
            {
                msg.what = failure;
            }
            msg.obj = message;
        }
        else
        {
            msg.what = failure;
        }
    }

    /**
     * Dismisses the progress dialog, then splits the reply into the top comment and the reply
     * array.
     */
    private void parse(String s)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        userRemarkMap = JsonConvertor.getMap(s);
        String oneComment = Tool.instance().getString(userRemarkMap.get("oneLevelComment"));
        String twoLevelCommentStr = Tool.instance().getString(userRemarkMap.get("twoLevelComment"));
        // A first load refills the header and replaces the list outright; later loads append, so
        // 20 rows plus a second page of 20 gives 40.
        if (isFirst)
        {
            fillOneLevelData(oneComment);
            fillTwoLevelData(twoLevelCommentStr);
        }
        else
        {
            tempListMap = JsonConvertor.jsonArray2List(twoLevelCommentStr);
            // Counts only this page; onTouch asks for another page while this count reaches 20.
            totalPageCount = tempListMap.size();
            if (listMap == null)
            {
                listMap = new ArrayList<>();
            }
            else
            {
                // Reloading page one, as onResume does after paging, empties the list first so
                // rows are not doubled; the header is not refilled in this case.
                if (currentPageNum == 1)
                {
                    listMap.clear();
                }
            }
            listMap.addAll(tempListMap);
            adapter.setListMap(listMap);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the list view when there are no replies, so an empty result leaves no blank list on
     * screen.
     */
    private void fillTwoLevelData(String twoLevelCommentStr)
    {
        listMap = JsonConvertor.jsonArray2List(twoLevelCommentStr);
        if (listMap != null && listMap.size() > 0)
        {
            totalPageCount = listMap.size();
            adapter.setListMap(listMap);
            adapter.notifyDataSetChanged();
            load_comment_content.setVisibility(View.VISIBLE);
        }
        else
        {
            load_comment_content.setVisibility(View.GONE);
        }
    }

    private void fillOneLevelData(String oneComment)
    {
        // An empty oneComment leaves the header as it was.
        if (!"".equals(oneComment))
        {
            oneLevelComment = JsonConvertor.getMap(oneComment);
            tv_userName.setText(Tool.instance().getString(oneLevelComment.get("REAL_NAME")));
            try
            {
                String remarkTime = Tool.instance().getString(oneLevelComment.get("CREATETIME"));
                String currenttime = Tool.instance().getString(oneLevelComment.get("CURRENTTIME"));
                // Age of the comment from two server timestamps: 5000 minus 2000 gives 3000, which
                // getBetweenTime formats. A missing or non-numeric time is caught and leaves the
                // time text unchanged.
                lastTime = Long.valueOf(currenttime) - Long.valueOf(remarkTime);
                tv_remark_time.setText(Tool.instance().getBetweenTime(lastTime));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            tv_remark_content.setText(Tool.instance().getString(oneLevelComment.get("CONTENT")));
            tv_report_title.setText(Tool.instance().getString(oneLevelComment.get("TITLE")));
            // A missing praise count shows 0; a count that is present but not numeric makes
            // Integer.valueOf throw NumberFormatException, which this method does not catch.
            if (!"".equals(Tool.instance().getString(oneLevelComment.get("PRAISENUM"))))
            {
                praiseNum = Integer.valueOf(Tool.instance().getString(
                        oneLevelComment.get("PRAISENUM")));
                tv_praise_num.setText(Tool.instance().getString(oneLevelComment.get("PRAISENUM")));
            }
            else
            {
                praiseNum = 0;
                tv_praise_num.setText("0");
            }
            // COMMENTTYPES equal to 1 shows the pressed icon, marking the top comment as praised.
            if ("1".equals(Tool.instance().getString(oneLevelComment.get("COMMENTTYPES"))))
            {
                iv_praise_icon.setBackgroundResource(R.drawable.digupicon_comment_details_pressed);
            }
            else
            {
                iv_praise_icon.setBackgroundResource(R.drawable.digupicon_comment_details_normal);
            }

        }
    }

    @Override
    public void onClick(View v)
    {
        // Praising and writing both need ConValue.userInfo to be set; otherwise the welcome screen
        // opens.
        switch (v.getId())
        {
            case R.id.layout_praise:
                if (ConValue.userInfo != null)
                {
                    goToRemarkParaise();
                }
                else
                {
                    goToLogin();
                }

                break;
            case R.id.layout_remark:
                if (ConValue.userInfo != null)
                {
                    writeRemark();
                }
                else
                {
                    goToLogin();
                }
                break;
            case R.id.ib_back:
                // finish closes the screen, and the right-slide animation replaces the default
                // transition.
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            case R.id.et_comment:
                if (ConValue.userInfo != null)
                {
                    writeRemark();
                }
                else
                {
                    goToLogin();
                }
                break;
        }
    }

    /**
     * Praise of the top comment; operation 2 reports back through codes 1 and -1.
     */
    private void goToRemarkParaise()
    {
        url = "https://api.service.example/comment/praiseComment.json";
        getCommentComment(null, 2, commentObjId);
    }

    // Loads the next page once the scroll view has been released at its bottom
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                int mLastY = scrollView.getScrollY();
                // At the bottom, the scroll offset equals the content height minus the viewport
                // height; one pixel short of that, nothing loads.
                if (mLastY == (all_layout.getHeight() - scrollView.getHeight()))
                {
                    isFirst = false;
                    // A full page of 20 means more rows may follow, so 20 rows on page 1 requests
                    // page 2 while 7 rows stops.
                    if (totalPageCount >= 20)
                    {
                        currentPageNum++;
                        url = "https://api.service.example/comment/twoLevelComments.json";
                        getCommentComment(currentPageNum + "", 1, commentObjId);
                    }
                    else if (currentPageNum < pageNum)
                    {
                        currentPageNum++;
                        url = "https://api.service.example/comment/twoLevelComments.json";
                        getCommentComment(currentPageNum + "", 1, commentObjId);
                    }
                }
                break;
        }
        // Returning false lets the scroll view still handle the gesture.
        return false;
    }

    private void goToLogin()
    {
        // Opens WelcomeActivity on top of this screen, which stays in the back stack and reloads
        // in onResume when the user returns.
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
    }

    private void writeRemark()
    {
        // Builds a new reply dialog on each call; initRemark must run before initRemarkOperation
        // because the listeners use the views it finds.
        AlertDialog.Builder remarkBuilder = new AlertDialog.Builder(this);
        View remarkView = LayoutInflater.from(this).inflate(R.layout.layout_remark, null);
        remarkDialog = remarkBuilder.create();
        initRemark(remarkView);
        initRemarkOperation();
        remarkDialog.setView(remarkView, 0, 0, 0, 0);
        remarkDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Width is set after show and stretches the dialog to the full display width.
        WindowManager.LayoutParams lp = remarkDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth());
        remarkDialog.getWindow().setAttributes(lp);
    }

    private void initRemarkOperation()
    {
        et_remark_content.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Publish stays disabled while the box is empty; text of only spaces enables it,
                // and the posted content is then empty after trim.
                if (s != null && !s.toString().equals(""))
                {
                    bt_publish.setTextColor(getResources().getColor(R.color.black));
                    bt_publish.setClickable(true);
                    bt_publish.setEnabled(true);
                }
                else
                {
                    setPublishDisable();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        bt_publish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Swaps the input dialog for a progress dialog, then publishes the trimmed text
                // through operation 3, which reports back as 2 or -2.
                if (remarkDialog != null && remarkDialog.isShowing())
                {
                    remarkDialog.dismiss();
                }
                dialog = Tool.instance().showRoundProcessDialog(CommentCommentActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                url = "https://api.service.example/comment/commentComments.json";
                content = et_remark_content.getText().toString().trim();
                getCommentComment(null, 3, commentObjId);
            }
        });
    }

    private void initRemark(View view)
    {
        et_remark_content = (EditText) view.findViewById(R.id.et_remark_content);
        bt_publish = (Button) view.findViewById(R.id.bt_publish);
        setPublishDisable();
    }

    private void setPublishDisable()
    {
        // Gray text, plus disabled and unclickable, marks the button inactive; the text watcher
        // reverses all three.
        bt_publish.setTextColor(getResources().getColor(R.color.gray));
        bt_publish.setClickable(false);
        bt_publish.setEnabled(false);
    }

    @Override
    protected void onResume()
    {
        // Reloads page one on every resume, both right after onCreate and after returning from
        // login, so new data appears without restarting the screen.
        url = "https://api.service.example/comment/twoLevelComments.json";
        currentPageNum = 1;
        getCommentComment(currentPageNum + "", 1, commentObjId);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ExitApplication.getInstance().exit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

}
