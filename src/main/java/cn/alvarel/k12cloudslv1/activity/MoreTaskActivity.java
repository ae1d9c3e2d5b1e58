/*
 * Builds a grid of the resources and exercise set held in shared application maps, next to a
 * nine-item tool grid, and switches to whatever the user taps. initData runs once the views are
 * injected. It reads the launching intent, fills the tool grid, then turns each countMap key other
 * than the launching uuid into a MoreTaskResourceModel, looked up in the resource or attachment
 * database; a leading null entry stands for the pending exercise set. Tapping a tile tears down
 * the current viewer, sends socket close commands and starts the matching screen, while the close
 * icon drops the entry from the shared maps. Each socket command is a SocketHead followed by a
 * UTF-8 JSON body.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.ActivityStackManager;
import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.daoxueattachment.DaoXueResourceAttachmentModel;
import cn.alvarel.k12cloudslv1.db.recource.ResourceModel;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.live.NewZhanTaiActivity_;
import cn.alvarel.k12cloudslv1.response.MoreTaskResourceModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.PlaybackTimer;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.RankingManager;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_more_task)
public class MoreTaskActivity extends BaseActivity {

    /**
     * Upper grid listing the session's resources and the exercise entry; its adapter is built in
     * initData.
     */
    @ViewById(R.id.task_recycler) RecyclerView taskRecycler;
    /**
     * Lower grid of the fixed tools, filled by initTools.
     */
    @ViewById(R.id.tools_recycler) RecyclerView toolsRecycler;

    /**
     * The single case only matches the bound id, so any click on task_finish just closes this
     * screen.
     */
    @Click(R.id.task_finish)
    void onFinishClick(View view) {
        switch (view.getId()) {
            case R.id.task_finish:
                finish();
                break;
        }
    }

    @ViewById(R.id.task_finish) TextView taskFinish;
    private BaseAdapter adapter;
    /**
     * The same map object as K12Application.countMap, not a copy. Removing a key here, as the
     * close icon does, also removes it for every other screen reading countMap.
     */
    private Map<String, Integer> uuidPositions;
    /**
     * Backing list for the task grid. A null element, only ever added first, stands for the
     * exercise set in questionTypes. Every bind and click checks for null before treating an
     * element as a resource.
     */
    private List<MoreTaskResourceModel> resources = new ArrayList<>();
    /**
     * Written by onItemClick with the file-name part of the tapped resource's path; the close
     * handler uses its own local copy instead.
     */
    private String clickFileName;
    private String uuid;
    /**
     * Last PlaybackTimer fetched from taskMap for the launching uuid, kept only so it can be
     * stopped.
     */
    private PlaybackTimer player;
    private String classId;
    private String type;
    private DaoXueResourceAttachmentModel attachmentModel;
    /**
     * Shared K12Application.questionTypeMap. A non-empty map is what makes the exercise tile
     * appear, and clearing it from the close icon also clears it application-wide.
     */
    private Map<String, QuesionTypeModel> questionTypes;
    /**
     * Pieces of the last questionTypes key split on "_". Launching the exercise reads indices 0 to
     * 6, so the key needs at least seven parts.
     */
    private String[] ketangParts;
    private QuesionTypeModel questionType;
    /**
     * Read from the "pc_os_version_type" preference with default 0. It decides whether an
     * image-type launch closes a type-3 file and whether closeCurrentFile skips its command.
     */
    private int osVersionType;

    /**
     * Runs after view injection, so both RecyclerViews exist. The tool grid is filled first; after
     * that the task list is built and its adapter attached.
     */
    @AfterViews void initData() {
        osVersionType = SharedPrefUtils.getInt(this, "pc_os_version_type", 0);
        classId = getIntent().getStringExtra("classId");
        uuid = getIntent().getStringExtra("UUID");
        type = getIntent().getStringExtra("type");
        // Null or empty extras become "" so the later equals calls and TextUtils.isEmpty checks
        // never see null.
        if (TextUtils.isEmpty(uuid)) {
            uuid = "";
        }
        if (TextUtils.isEmpty(type)) {
            type = "";
        }
        initTools();
        // Both maps are read, not copied, so later edits here show up in the application object.
        uuidPositions = K12Application.getInstance().countMap;
        questionTypes = K12Application.getInstance().questionTypeMap;
        // When the map holds entries, a single null placeholder goes at index 0, however many keys
        // there are.
        if (!questionTypes.isEmpty()) {
            resources.add(null);
            // Each pass overwrites ketangParts and questionType, so only the key visited last by
            // the map's iteration order is kept. For a one-entry map, that entry is the one shown
            // and launched.
            for (String key : questionTypes.keySet()) {
                ketangParts = key.split("_");
                questionType = questionTypes.get(key);
            }
        }
        // Builds one tile per countMap key except the resource this screen was opened from.
        for (String uuid : uuidPositions.keySet()) {
            // The loop variable shadows the field, so the field is reached through this.uuid.
            if (!uuid.equals(this.uuid)) {
                ResourceModel resourceModel = DbUtil.getResourceService().query(uuid);
                // Resources missing from the main table are looked up as attachments; keys found
                // in neither table get no tile.
                if (resourceModel == null) {
                    attachmentModel = DbUtil.getDaoXueResourceAttachmentService().query(uuid);
                    if (attachmentModel != null) {
                        MoreTaskResourceModel moreTaskResourceModel = new MoreTaskResourceModel();
                        // Attachment tiles take their uuid from the SHA-1 value and map the
                        // file-type string to the same numeric type codes the switch statements
                        // below use.
                        moreTaskResourceModel.setUuid(attachmentModel.getSha1());
                        moreTaskResourceModel.setType(Utils.getFileTypeCode(attachmentModel.getFile_type()));
                        moreTaskResourceModel.setTitle(attachmentModel.getTitle());
                        moreTaskResourceModel.setPath(attachmentModel.getLocal_path());
                        resources.add(moreTaskResourceModel);
                    }
                } else {
                    MoreTaskResourceModel moreTaskResourceModel = new MoreTaskResourceModel();
                    moreTaskResourceModel.setPath(resourceModel.getPath());
                    moreTaskResourceModel.setTitle(resourceModel.getTitle());
                    moreTaskResourceModel.setType(resourceModel.getType());
                    moreTaskResourceModel.setUuid(resourceModel.getUuid());
                    resources.add(moreTaskResourceModel);
                }
            }
        }
        // Four equal columns, scrolling vertically. Auto-measure lets the grid size itself to its
        // content.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        taskRecycler.setLayoutManager(layoutManager);
        adapter = new BaseAdapter() {
            @Override
            public int getViewType(int position) {
                return R.layout.item_task_recycler;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            // position is captured as final at bind time. The close handler still removes the
            // right element only because notifyDataSetChanged rebinds every row after each
            // removal.
            @Override
            public void onBindItem(BaseViewHolder holder, final int position) {
                ((ImageView) holder.findView(R.id.task_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the exercise tile only empties questionTypeMap; no socket
                        // command is sent for it.
                        if (resources.get(position) == null) {
                            MoreTaskActivity.this.questionTypes.clear();
                        } else {
                            MoreTaskResourceModel moreTaskResourceModel = resources.get(position);
                            // Dropping the uuid from the shared countMap keeps the tile from being
                            // rebuilt the next time this screen opens.
                            uuidPositions.remove(moreTaskResourceModel.getUuid());
                            // Keeps the text after the last "/": a path "/sdcard/k12/lesson.pdf"
                            // gives "lesson.pdf", and a path with no "/" is kept whole.
                            String clickFileName = moreTaskResourceModel.getPath().substring(moreTaskResourceModel.getPath().lastIndexOf("/") + 1, moreTaskResourceModel.getPath().length());
                            String clickName = moreTaskResourceModel.getTitle();
                            // Types 1 and 2 are closed with the "06" command, type 3 with "05",
                            // and types 6 and 7 with a media Stop event. Other types only lose
                            // their tile.
                            switch (resources.get(position).getType()) {
                                case 1:
                                case 2:
                                    try {
                                        closeWordPdfFile(clickFileName);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 3:
                                    try {
                                        closeWordOrPptFile(clickFileName);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 6:
                                case 7:
                                    // Reports a Stop with value 1 for the closed clip, then
                                    // forgets its PlaybackTimer so a later launch starts fresh.
                                    postMediaEvent("Stop", 1, clickFileName, clickName);
                                    K12Application.getInstance().taskMap.remove(moreTaskResourceModel.getUuid());
                                    // Inside the listener, uuid is the field, so the video screen
                                    // is finished when the closed clip is not the one this screen
                                    // was launched from.
                                    if (!uuid.equals(moreTaskResourceModel.getUuid())) {
                                        ActivityStackManager.getInstance().finishActivityOf(VideoPlayActivity_.class);
                                    }
                                    break;
                            }
                        }
                        // The list element is removed even when the close command above threw.
                        resources.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
                TextView textView = (TextView) holder.findView(R.id.textView);
                if (resources.get(position) == null) {
                    if (ketangParts != null && ketangParts.length != 0&&questionType!=null) {
                        // Label is the first two characters of the exercise name, then " 习题" and
                        // the question count. A name "abcd" with number 5 shows "ab 习题5".
                        textView.setText(ketangParts[0].substring(0,2) + " 习题" + questionType.getNumber());
                    }
                } else {
                    textView.setText(resources.get(position).getTitle());
                }
                ImageView taskImageView = (ImageView) holder.findView(R.id.task_img);
                // The placeholder is drawn with the icon for type code 0; resources use their own
                // type code.
                taskImageView.setBackgroundDrawable(ContextCompat.getDrawable(MoreTaskActivity.this, Utils.getFileIconRes(Integer.valueOf(resources.get(position)==null?0:resources.get(position).getType()))));
            }

            @Override
            public void onItemClick(View itemView, final int position) {
                // When opened from a viewer (uuid not empty), the viewer for that resource is torn
                // down first, according to the "type" extra, before the tapped item is opened.
                if (!TextUtils.isEmpty(uuid)) {
                    // For a video source the player screen is finished, a Stop is reported for the
                    // application's current mediaId and mediaName, and its timer is stopped and
                    // removed.
                    if (type.equals("video")) {
                        ActivityStackManager.getInstance().finishActivityOf(VideoPlayActivity_.class);
                        postMediaEvent("Stop", 1, K12Application.getInstance().mediaId, K12Application.getInstance().mediaName);
                        player = K12Application.getInstance().taskMap.get(uuid);
                        if (player != null) {
                            player.stop();
                        }
                        K12Application.getInstance().taskMap.remove(uuid);
                    } else if (type.equals("audio")) {
                        if (resources != null && resources.size() != 0 && resources.get(position) != null) {
                            if (resources.get(position).getType() == 7 || resources.get(position).getType() == 6) {
                                postMediaEvent("Stop", 1, K12Application.getInstance().mediaId, K12Application.getInstance().mediaName);
                                player = K12Application.getInstance().taskMap.get(uuid);
                                if (player != null) {
                                    player.stop();
                                }
                            }
                        }
                        ActivityStackManager.getInstance().finishActivityOf(VideoPlayActivity_.class);
                    } else if (type.equals("image")) {
                        if (resources != null && resources.size() != 0 && resources.get(position) != null) {
                            if (resources.get(position).getType() == 7) {
                                postMediaEvent("Stop", 1, K12Application.getInstance().mediaId, K12Application.getInstance().mediaName);
                                player = K12Application.getInstance().taskMap.get(uuid);
                                if (player != null) {
                                    player.stop();
                                }
                            }
                        }
                        ActivityStackManager.getInstance().finishActivityOf(ImageNaviActivity_.class);
                        // selectedIndex 3 sends the "05" close, only when osVersionType is 0;
                        // selectedIndex 1 or 2 sends "06". Exceptions are only printed.
                        if (K12Application.getInstance().selectedIndex == 3) {
                            try {
                                if (osVersionType == 0) {
                                    closeWordOrPptFile(K12Application.getInstance().sessionId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (K12Application.getInstance().selectedIndex == 1 || K12Application.getInstance().selectedIndex == 2) {
                            try {
                                closeWordPdfFile(K12Application.getInstance().sessionId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The exercise tile needs a non-empty questionTypes. After closing the open file
                // it posts ResultBundle(301) and saves the chosen QuesionTypeModel under
                // "intent_question_key" for the next screen.
                if (resources.get(position) == null) {
                    if (!questionTypes.isEmpty()) {
                        closeCurrentFile(0);
                        EventBus.getDefault().post(new ResultBundle(301));
                        SessionCache.saveValue(MoreTaskActivity.this, questionType, "intent_question_key");
                        // Field order in the key: 0 name, 1 class, 2 module, 3 course, 4 press, 5
                        // book, 6 uuid. For "ab_12_9_30_4_5_u1" the module is 9, so the
                        // one-question screen opens with class 12, course 30, press 4 and book 5.
                        // Any other module opens TabScreenActivity_.
                        if (Integer.parseInt(ketangParts[2]) == 9) {
                            KeTangOneQuestionActivity_.intentBuilder(MoreTaskActivity.this)
                                    .extra("class_id", Integer.parseInt(ketangParts[1]))
                                    .extra("module_id", Integer.parseInt(ketangParts[2]))
                                    .extra("course_id", Integer.parseInt(ketangParts[3]))
                                    .extra("book_id", Integer.parseInt(ketangParts[5]))
                                    .extra("press_id", Integer.parseInt(ketangParts[4]))
                                    .extra("ketang_name", ketangParts[0])
                                    .extra("ketang_uuid", ketangParts[6])
                                    .extra("from_activity", "more_task")
                                    .start();
                        } else {
                            TabScreenActivity_.intentBuilder_(MoreTaskActivity.this)
                                    .extra("class_id", Integer.parseInt(ketangParts[1]))
                                    .extra("module_id", Integer.parseInt(ketangParts[2]))
                                    .extra("course_id", Integer.parseInt(ketangParts[3]))
                                    .extra("book_id", Integer.parseInt(ketangParts[5]))
                                    .extra("press_id", Integer.parseInt(ketangParts[4]))
                                    .extra("ketang_name", ketangParts[0])
                                    .extra("ketang_uuid", ketangParts[6])
                                    .extra("from_activity", "more_task")
                                    .start();
                        }
                        finish();
                    }
                } else {
                    MoreTaskResourceModel moreTaskResourceModel = resources.get(position);
                    // This local type is the resource's numeric code and shadows the String field
                    // of the same name for the rest of the branch; uuid is shadowed the same way.
                    final int type = moreTaskResourceModel.getType();
                    String uuid = moreTaskResourceModel.getUuid();
                    // Same last-segment file name as the close handler, kept in the field for this
                    // click.
                    clickFileName = moreTaskResourceModel.getPath().substring(moreTaskResourceModel.getPath().lastIndexOf("/") + 1, moreTaskResourceModel.getPath().length());
                    String clickName = moreTaskResourceModel.getTitle();
                    // A tapped uuid that is not a key in countMap starts from position 0.
                    Integer storedPosition = K12Application.getInstance().countMap.get(uuid);
                    int savedPosition = storedPosition == null ? 0 : storedPosition;
                    // Looks up the name stored in cacheMap under this uuid and hands it to the
                    // document viewer as socket_file; a missing key gives null.
                    String socketFileName = K12Application.getInstance().cacheMap.get(resources.get(position).getUuid());
                    // Types 1 to 3 open the document viewer and types 6 and 7 the player. Type 8
                    // opens the touch board without sending a close command. Any other type leaves
                    // this screen open.
                    switch (type) {
                        case 1:
                        case 2:
                        case 3:
                            closeCurrentFile(type);
                            ImageNaviActivity_.intentBuilder(MoreTaskActivity.this)
                                    .extra("file_name", clickFileName)
                                    .extra("socket_file", socketFileName)
                                    .extra("file_type", type)
                                    .extra("uuid", uuid)
                                    .extra("position", savedPosition)
                                    .extra("name", clickName)
                                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .start();
                            finish();
                            break;
                        case 7:
                        case 6:
                            closeCurrentFile(type);
                            // Resume point for the player. With no live timer it comes from
                            // countMap, or savedPosition, which is 0 when the key is absent. With
                            // a live timer it is the elapsed time unless playback finished, in
                            // which case it is 0.
                            int playPosition = 0;
                            if (K12Application.getInstance().taskMap.get(uuid) == null) {
                                if (K12Application.getInstance().countMap.containsKey(uuid)) {
                                    playPosition = K12Application.getInstance().countMap.get(uuid);
                                } else {
                                    playPosition = savedPosition;
                                }
                            } else {
                                // The live timer is always stopped and dropped so
                                // VideoPlayActivity_ can start its own from playPosition.
                                if (!K12Application.getInstance().taskMap.get(uuid).isFinished()) {
                                    playPosition = (int) K12Application.getInstance().taskMap.get(uuid).getElapsed();
                                }
                                K12Application.getInstance().taskMap.get(uuid).stop();
                                K12Application.getInstance().taskMap.remove(uuid);
                            }
                            VideoPlayActivity_.intentBuilder(MoreTaskActivity.this)
                                    .extra("folderPath", moreTaskResourceModel.getPath())
                                    .extra("clickFileName", clickFileName)
                                    .extra("clickName", clickName)
                                    .extra("uuid", uuid)
                                    .extra("type", Integer.valueOf(type))
                                    .extra("position", playPosition)
                                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .extra("isPassed", true)
                                    .start();
                            finish();
                            break;
                        case 8:
                            TouchBoardActivity_
                                    .createIntentBuilder(MoreTaskActivity.this).extra("from", true)
                                    .extra("folderPath", moreTaskResourceModel.getPath())
                                    .extra("uuid", uuid)
                                    .extra("name", clickFileName)
                                    .extra("isPassed", true)
                                    .start();
                            finish();
                    }
                }
            }

            @Override
            public int getItemCount() {
                return resources.size();
            }
        };
        taskRecycler.setAdapter(adapter);
    }

    /**
     * Sends a close request for fileName with command code "05" and OnOff -1. Encoding or JSON
     * errors reach the caller, and every caller here catches and prints them.
     */
    private void closeWordOrPptFile(String fileName) throws UnsupportedEncodingException, JSONException {
        LogUtil.logVerbose("MoreTaskActivity closePPTFileCommd filename = " + fileName);
        JSONObject command = new JSONObject();
        command.put("FileName", fileName);
        command.put("OnOff", -1);
        LogUtil.logVerbose("MoreTaskActivity" + command.toString());
        // The head carries the UTF-8 byte length of the body, not its character count, since a
        // non-ASCII file name takes more bytes than characters. The head bytes are then sent
        // directly before the body.
        SocketHead head = new SocketHead("05", 1, command.toString().getBytes("utf-8").length, 1);
        SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), command.toString().getBytes("utf-8")}));
    }

    /**
     * Same request as closeWordOrPptFile but with code "06"; the shown callers use it for types
     * and selectedIndex 1 and 2.
     */
    private void closeWordPdfFile(String fileName) throws UnsupportedEncodingException, JSONException {
        LogUtil.logVerbose("MoreTaskActivity" + "closeWordPdfFileCommd filename = " + fileName);
        JSONObject command = new JSONObject();
        command.put("FileName", fileName);
        command.put("OnOff", -1);
        LogUtil.logVerbose("MoreTaskActivity" + "closeWordPdfFileCommd" + command.toString());
        SocketHead head = new SocketHead("06", 1, command.toString().getBytes("utf-8").length, 1);
        SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), command.toString().getBytes("utf-8")}));
    }

    /**
     * Sends a media event with code "10" through SocketChunkSender, not SocketSender. Encoding
     * errors are printed and the body is still logged.
     */
    private void postMediaEvent(String action, int timeLength, String MediaID, String MediaName) {
        // MediaID and MediaName are JSON-quoted; a null becomes the text "null" through
        // String.valueOf. action is inserted unescaped. ("Stop", 1, "m1", "clip") gives
        // {"MediaID":"m1","MediaName":"clip","KVPItems":[{"Key":"Stop","Value":1}]}.
        String param = "{\"MediaID\":" + JSONObject.quote(String.valueOf(MediaID)) + ",\"MediaName\":" + JSONObject.quote(String.valueOf(MediaName)) + ",\"KVPItems\":[{\"Key\":\"" + action + "\",\"Value\":" + timeLength + "}]}";
        try {
            SocketHead head = new SocketHead("10", 1, param.getBytes("UTF-8").length, 1);
            SocketChunkSender mediaChunkSender = new SocketChunkSender(this, head, param);
            mediaChunkSender.send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.logVerbose("postData: " + param);
    }

    /**
     * Filled once by initTools. Its order must match the case numbers in onToolSelected, since the
     * click passes only the position.
     */
    private List<ToolItem> tools = new ArrayList<>();

    private void initTools() {
        tools.add(new ToolItem(R.mipmap.tools_ketang_main, "课堂主页"));
        tools.add(new ToolItem(R.mipmap.tools_research, "问卷调查"));
        tools.add(new ToolItem(R.mipmap.tools_question, "随机选人"));
        tools.add(new ToolItem(R.mipmap.tools_screen, "随手拍"));
        tools.add(new ToolItem(R.mipmap.tools_zhantai, "实物展台"));
        tools.add(new ToolItem(R.mipmap.tools_record_logo, "录屏模式"));
        tools.add(new ToolItem(R.mipmap.tools_timely_answer, "即时答题"));
        tools.add(new ToolItem(R.mipmap.tools_touch_board, "触控板"));
        tools.add(new ToolItem(R.mipmap.tools_timely, "计时器"));
        // Seven columns, so the nine tools take two rows.
        toolsRecycler.setLayoutManager(new GridLayoutManager(this, 7));
        toolsRecycler.setAdapter(new BaseAdapter() {
            @Override
            public int getViewType(int position) {
                return R.layout.item_more_task_tool;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                ImageView imageView = (ImageView) holder.findView(R.id.item_tools_nav_icon);
                imageView.setImageResource(tools.get(position).iconRes);
                holder.setText(R.id.item_tools_nav_name, tools.get(position).title);
            }

            @Override
            public int getItemCount() {
                return tools.size();
            }

            @Override
            public void onItemClick(View itemView, int position) {
                onToolSelected(position);
            }
        });
    }

    /**
     * Each case starts a tool screen by its list position. finish() then closes this screen
     * whatever the position, even one no case matches.
     */
    private void onToolSelected(int position) {
        switch (position) {
            case 0:
                RightNavigationActivity_.newIntentBuilder(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                break;
            case 1:
                // Survey tool: ticks RankingManager with 12, drops any open TabScreenActivity_ and
                // posts ResultBundle(301). The container screen then gets bundle_type 1000 with
                // class name, subject, class id and the classId extra.
                RankingManager.getInstance(this).onTick(12);
                if (ActivityStackManager.getInstance().hasActivityNamed(TabScreenActivity_.class.getName()))
                    ActivityStackManager.getInstance().finishActivityOf(TabScreenActivity_.class);
                EventBus.getDefault().post(new ResultBundle(301));
                Bundle bundle = new Bundle();
                bundle.putInt("bundle_type", 1000);
                bundle.putString("title", RightNavigationActivity.getCurrentClassName() + " " + RightNavigationActivity.getCurrentSubjectName());
                bundle.putInt("class_id", RightNavigationActivity.getCurrentClassId());
                bundle.putString("classId", classId);
                ContainerActivity_.intent(this).extra("bundle_extra", bundle).start();
                // Survey, random pick and display stand close the open PC file after starting
                // their screen. The photo, recording, quick-answer, touch board and timer tools
                // leave it open.
                closeCurrentFile(0);
                break;
            case 2:
                EventBus.getDefault().post(new ResultBundle(301));
                Bundle bundle1 = new Bundle();
                bundle1.putInt("class_id", RightNavigationActivity.getCurrentClassId());
                bundle1.putString("title", RightNavigationActivity.getCurrentClassName() + " " + RightNavigationActivity.getCurrentSubjectName());
                SpotCheckActivity_.intent(this).extra("bundle_extra", bundle1).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                closeCurrentFile(0);
                break;
            case 3:
                CameraMainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                break;
            case 4:
                NewZhanTaiActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                closeCurrentFile(0);
                break;
            case 5:
                RecordPCScreenActivity_.getIntentBuilder(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                break;
            case 6:
                if (ActivityStackManager.getInstance().hasActivityNamed(TabScreenActivity_.class.getName()))
                    ActivityStackManager.getInstance().finishActivityOf(TabScreenActivity_.class);
                TimelySelectTypeActivity_.intentBuilder_(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).extra("class_id", RightNavigationActivity.getCurrentClassId()).start();
                break;
            case 7:
                TouchBoardActivity_.createIntentBuilder(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).extra("from", false).start();
                break;
            case 8:
                CountTimeActivity_.intent(this).start();
                break;
        }
        finish();
    }

    /**
     * One tool tile: a drawable resource for the icon and the label under it.
     */
    public static class ToolItem {
        @DrawableRes
        int iconRes;
        String title;

        public ToolItem(@DrawableRes int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    /**
     * Finishes the document viewer only when ActivityStackManager reports it open.
     */
    private void closeImageNavi() {
        if (ActivityStackManager.getInstance().hasActivityNamed(ImageNaviActivity_.class.getName()))
            ActivityStackManager.getInstance().finishActivityOf(ImageNaviActivity_.class);
    }

    @SuppressLint("ShowToast")
    private void closeCurrentFile(int type) {
        String sessionId = K12Application.instance.sessionId;
        int tmpFileType = K12Application.instance.selectedIndex;
        closeImageNavi();
        // The close command is skipped only when an open type-3 file on a PC of version type 1 is followed by another type-3 file
        if (TextUtils.isEmpty(sessionId) || tmpFileType != 3 || osVersionType != 1 || type != 3) {
            try {
                JSONObject command = new JSONObject();
                command.put("FileName", sessionId);
                command.put("OnOff", -1);
                SocketHead head = new SocketHead("05", 1, command.toString().getBytes("utf-8").length, 1);
                SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), command.toString().getBytes("utf-8")}));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
