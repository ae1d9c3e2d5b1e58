/*
 * Runs a classroom session for one class and course. Intent extras are read into fields and public
 * static copies before the views exist. The screen then builds a fixed five-entry navigation list,
 * creates one fragment per entry off the main thread, and swaps fragments with hide/show when an
 * entry is tapped. Length-prefixed JSON packets are pushed through SocketSender to announce the
 * student list, state changes and the end of class. Leaving follows one chain: onBackPressed,
 * confirmExit, showExitDialog, exitClass, prepareExit, finishClass. finishClass saves a session
 * record, clears caches and shared flags, stops the local HTTP server and finishes the activity.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.jiaoxue.JiaoXueModel;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.fragment.CeYanMainFragment_;
import cn.alvarel.k12cloudslv1.fragment.DaoXueMainFragment_;
import cn.alvarel.k12cloudslv1.fragment.KeTangMainFragment_;
import cn.alvarel.k12cloudslv1.fragment.LianXiMainFragment_;
import cn.alvarel.k12cloudslv1.fragment.RandomFragment_;
import cn.alvarel.k12cloudslv1.fragment.XitiMainFragment_;
import cn.alvarel.k12cloudslv1.live.ZhanTaiActivity_;
import cn.alvarel.k12cloudslv1.response.LeftNavModel;
import cn.alvarel.k12cloudslv1.server.LocalHttpServer;
import cn.alvarel.k12cloudslv1.service.AutoUploadLectureService;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.BindCacheManager;
import cn.alvarel.k12cloudslv1.utils.CountTimeUtils;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.RankingManager;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.StopWatch;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_right_nav)
public class RightNavigationActivity extends BaseActivity {

    @ViewById(R.id.right_nav_rv)
    RecyclerView navRecyclerView;

    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;

    @ViewById(R.id.normal_topbar_title)
    TextView titleView;

    @ViewById(R.id.normal_topbar_right2)
    IconTextView nameListButton;

    @ViewById(R.id.normal_topbar_righttext)
    BadgeView badgeView;

    @ViewById(R.id.id_float_action_bar)
    IconTextView floatActionButton;

    /**
     * navModels and fragments are paired by index, because loadFragments adds fragments in
     * navModels order. Ids 1, 5, 6, 7 and 9 each add exactly one fragment, so the five entries
     * built in initViews give five fragments.
     */
    private List<LeftNavModel> navModels = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();
    private AlertDialog exitDialog;

    private int classId;
    private int courseId;
    private String className;
    private String subjectName;

    /**
     * selectedIndex indexes both lists. A previousIndex of -1 means no fragment has been shown
     * yet, so the first switch replaces the container content instead of hiding anything.
     */
    private int selectedIndex = 0;
    private int previousIndex = -1;

    /**
     * Static copies let other code read the running class without holding this activity;
     * readExtras fills them and nothing shown here clears them.
     */
    public static int currentClassId = 0;
    public static String currentSubjectName = "";
    public static String currentClassName = "";
    public static int currentCourseId = 0;

    /**
     * Reset to false in finishClass when the session ends.
     */
    public static boolean isClassRunning = false;

    /**
     * Runs after readExtras, because the extras are injected before the layout is set, so
     * className and subjectName are already available for the title.
     */
    @AfterViews
    void initViews() {

        nameListButton.setText(R.string.menu_student);

        backButton.setText("退出(课堂)");
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RightNavigationActivity.this.onBackPressed();
            }
        });

        //开启本地服务
        LocalHttpServer.getInstance().start();

        titleView.setText(className + " " + subjectName);


        // The second argument is the entry id; loadFragments uses it to pick a fragment class and
        // sendClassState reports it.
        navModels.add(new LeftNavModel(getResources().getString(R.string.menu_ketang), 1, getResources().getString(R.string.icon_smartlesson)));
        navModels.add(new LeftNavModel(getResources().getString(R.string.menu_lianxi), 5, getResources().getString(R.string.icon_ketang_lianxi)));
        navModels.add(new LeftNavModel(getResources().getString(R.string.menu_ceyan), 6, getResources().getString(R.string.icon_ketang_ceyan)));
        navModels.add(new LeftNavModel(getResources().getString(R.string.menu_xiti), 7, getResources().getString(R.string.icon_explain)));
        navModels.add(new LeftNavModel(getResources().getString(R.string.menu_daoxue), 9, getResources().getString(R.string.icon_daoxue)));

        floatActionButton.setClickable(true);
        floatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreTaskActivity_.intentBuilder(RightNavigationActivity.this).start();
            }
        });

        // Reports id 1 because selectedIndex starts at 0 and the first entry has id 1.
        sendClassState(1);

        setupNavList();
        // A failure while building the student packet is only printed, and the session screen
        // stays open without it.
        try {
            uploadStudentList();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * The stopwatch is reset every time the dialog is requested, even if the user then cancels.
     * The dialog is built on the first call and reused after that.
     */
    private void showExitDialog() {
        StopWatch.getInstance().reset();


        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setTitle("退出课堂")
                    .setMessage("退出课堂将结束课堂,保存信息将全部丢失")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitClass();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();

            exitDialog.setCanceledOnTouchOutside(true);
        }

        exitDialog.show();
    }

    /**
     * 通过 socket 发送本班学生列表
     *
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private void uploadStudentList() throws UnsupportedEncodingException, JSONException {
        // Selects the students of the current classId. On an empty result no badge count is set
        // and no packet is sent.
        List<StudentDbModel> studentDbModels = DbUtil.getStudentService().query(" Where class_id=? ", String.valueOf(classId));

        JSONObject sub = new JSONObject();

        if (!studentDbModels.isEmpty()) {

            badgeView.setText(String.valueOf(studentDbModels.size()));

            JSONArray jsonArray = new JSONArray();

            StudentDbModel studentDbModel;

            for (int i = 0; i < studentDbModels.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                studentDbModel = studentDbModels.get(i);

                jsonObject.put("name", studentDbModel.getName());
                // Any sequence number containing the text "empty" is sent as an empty string;
                // other values pass through unchanged.
                jsonObject.put("sNumber", studentDbModel.getSequence_no().contains("empty") ? "" : studentDbModel.getSequence_no());
                jsonObject.put("sn", studentDbModel.getDevice_sn());

                jsonArray.put(jsonObject);

            }

            sub.put("cName", className);
            sub.put("students", jsonArray);

            // The header carries the body length in UTF-8 bytes, not in characters. For example, a
            // body of 8 ASCII characters and 2 Chinese characters is 8 + 2×3 = 14 bytes. This
            // length must match the bytes appended on the next line.
            SocketHead socketHead = new SocketHead("03", 1, sub.toString().getBytes("UTF-8").length, 1);

            // The packet is the header bytes followed directly by the JSON body bytes.
            byte[] reslut = Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), sub.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(reslut));
            SocketSender.getInstance().sendBytes(reslut);
        }
    }

    /**
     * getExtras() must not be null here. A missing int key reads as 0 (Bundle.getInt's default)
     * and a missing string reads as null. The static fields then mirror whatever was read.
     */
    @AfterExtras
    void readExtras() {
        className = getIntent().getExtras().getString("class_name");
        subjectName = getIntent().getExtras().getString("xueke_name");
        classId = getIntent().getExtras().getInt("class_id");
        courseId = getIntent().getExtras().getInt("course_id");

        currentClassId = classId;
        currentSubjectName = subjectName;
        currentClassName = className;
        currentCourseId = courseId;
    }

    /**
     * Both the name-list button and the badge open the online name list for this class. The label
     * puts the subject before the class name, which is the reverse of the title order.
     */
    @Click({R.id.normal_topbar_right2,
            R.id.normal_topbar_right2, R.id.normal_topbar_righttext})
    void onNameListClick(View view) {
        switch (view.getId()) {
            case R.id.normal_topbar_right2:
            case R.id.normal_topbar_righttext:

                OnlineNameListActivity_.intentBuilder(this)
                        .extra("class_name", subjectName + " " + className)
                        .extra("class_id", classId)
                        .extra("is_kaoshi", false).start();

                break;
            default:
                break;
        }
    }


    /**
     * The first call installs the adapter and starts loading fragments; any later call only
     * redraws the rows.
     */
    private void setupNavList() {

        if (navRecyclerView.getAdapter() == null) {

            navRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            navRecyclerView.setAdapter(new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    // The selected row gets the highlight text colour, the grey background and a
                    // visible marker line; every other row gets the plain colours with the line
                    // hidden.
                    int itemColor1 = position == selectedIndex ? getResources().getColor(R.color._f73f2f) : getResources().getColor(R.color._4a4a4a);
                    int itemColor2 = position == selectedIndex ? getResources().getColor(R.color._f1f1f1) : getResources().getColor(R.color._ffffff);
                    int lineVisibility = position == selectedIndex ? View.VISIBLE : View.GONE;

                    holder
                            .setText(R.id.item_right_nav_icon, navModels.get(position).getIconName())
                            .setText(R.id.item_right_nav_name, navModels.get(position).getName())
                            .setTextColor(R.id.item_right_nav_icon, itemColor1)
                            .setTextColor(R.id.item_right_nav_name, itemColor1)
                            .setVisibility(R.id.item_right_nav_line, lineVisibility)
                            .setBackgroundColor(R.id.item_index_right_root, itemColor2);
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_right_nav;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // id 为 3 的导航项不响应点击
                    if (navModels.get(position).getId() != 3) {

                        //站台功能
                        if (navModels.get(position).getId() == 4) {
                            ZhanTaiActivity_.intent(RightNavigationActivity.this).start();

                        } else if (selectedIndex != position) {
                            // The old index is saved before the update so switchFragment can hide
                            // the fragment that was on screen.
                            previousIndex = selectedIndex;
                            selectedIndex = position;
                            showCurrentFragment();

                            // A full redraw is needed because two rows change their highlight: the
                            // old one and the new one.
                            navRecyclerView.getAdapter().notifyDataSetChanged();

                            sendClassState(navModels.get(position).getId());

                        }
                    }
                }

                @Override
                public int getItemCount() {
                    return navModels.size();
                }
            });

            loadFragments();

        } else {
            navRecyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Reports the id to RankingManager only while the socket is connected; otherwise the call does
     * nothing.
     */
    private void sendClassState(int id) {

        if (isSocketConnected()) {
            RankingManager.getInstance(this).onTick(id);
        }


    }

    /**
     * Ids are mapped on an io thread, and the fragments are created in list order on the main
     * thread. onComplete then shows the fragment at selectedIndex, so the first fragment appears
     * only after every entry has been handled.
     */
    private void loadFragments() {


        Observable
                .fromIterable(navModels)
                .map(new Function<LeftNavModel, Integer>() {
                    @Override
                    public Integer apply(LeftNavModel leftNavModel) throws Exception {
                        return leftNavModel.getId();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Each branch passes its own id as the last argument; id 2 would instead
                        // build a fragment from classId alone. An id with no branch adds no
                        // fragment, and every later fragment would then sit one index off its
                        // navigation entry.
                        if (integer == 1) {
                            fragments.add(KeTangMainFragment_.newInstance(subjectName, classId, courseId, 1));
                        }

                        if (integer == 2) {
                            fragments.add(RandomFragment_.newInstance(classId));
                        }

                        if (integer == 5) {
                            fragments.add(LianXiMainFragment_.newInstance(subjectName, classId, courseId, 5));
                        }

                        if (integer == 6) {
                            fragments.add(CeYanMainFragment_.newInstance(subjectName, classId, courseId, 6));
                        }

                        if (integer == 7) {
                            fragments.add(XitiMainFragment_.newInstance(subjectName, classId, courseId, 7));
                        }

                        if (integer == 9) {
                            fragments.add(DaoXueMainFragment_.newInstance(subjectName, classId, courseId, 9));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the list may be partly filled and onComplete never runs, so no
                        // fragment is shown.
                        LogUtil.logDebug("onError");
                    }

                    @Override
                    public void onComplete() {
                        showCurrentFragment();
                    }
                });

    }

    /**
     * The size check skips switching when the selected fragment does not exist yet. For example,
     * with 2 fragments loaded and selectedIndex 3, nothing happens.
     */
    private void showCurrentFragment() {

        if (fragments.size() > selectedIndex) {
            switchFragment(
                    previousIndex >= 0 ? fragments.get(previousIndex) : null,
                    fragments.get(selectedIndex));
        }

    }

    /**
     * With no from fragment, the container content is replaced. Otherwise from is hidden and to is
     * added on its first visit or shown later, so fragments already visited stay in the manager
     * and keep their state. When from is given, to must not be null.
     */
    public void switchFragment(BaseFragment from, BaseFragment to) {

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (from == null) {
            if (to != null) {
                transaction.replace(R.id.id_content, to);
                transaction.commit();
            }
        } else {
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.id_content, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }

    }


    /**
     * Only one saver is held; each call to setExitSaver replaces the one before.
     */
    private ExitSaver exitSaver;

    public void setExitSaver(ExitSaver exitSaver) {
        this.exitSaver = exitSaver;
    }

    /**
     * The Boolean that saveData emits is ignored; exitClass goes on to prepareExit whether the
     * Single succeeds or fails.
     */
    public interface ExitSaver {
        Single<Boolean> saveData();
    }

    /**
     * Back never finishes the activity directly; it always goes through the confirmation path.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // 如果正在录屏，提示录屏停止
        if (StopWatch.getInstance().state == 2) {
            new AlertDialog.Builder(RightNavigationActivity.this)
                    .setMessage("当前正在录屏，确定要退出吗？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendExitFlag();
                            showExitDialog();
                        }
                    })
                    .create()
                    .show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Sends the body {"Flag":3} behind a header, using the same length rule as the student list
     * packet. Any exception is printed and swallowed.
     */
    private void sendExitFlag() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Flag", 3);

            SocketHead socketHead1 = new SocketHead("36",
                    1,
                    jsonObject.toString().getBytes("utf-8").length, 1);

            byte[] send = Utils.concatBytes(new byte[][]{socketHead1.getHeadByte(),
                    jsonObject.toString().getBytes("utf-8")
            });
            SocketSender.getInstance().sendBytes(send);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitClass() {
        if (exitSaver != null) {
            // No scheduler is applied, so the callbacks, and therefore prepareExit, run on
            // whatever thread saveData emits on.
            exitSaver.saveData().subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    prepareExit();
                }

                @Override
                public void onError(Throwable e) {
                    // The error message is shown to the user, but the exit still goes ahead.
                    showToast(e.getMessage());
                    prepareExit();
                }
            });
        } else {
            // Without a registered saver there is nothing to save, so exit goes ahead directly.
            prepareExit();
        }
    }

    /**
     * 准备退出
     */
    private void prepareExit() {
        // The type is read from shared preferences with a default of 0. Only the value 1 sends the
        // stop packet, holding the media task key and OnOff -1, and delays finishClass by 500 ms.
        // Every other value finishes at once.
        int patternType = SharedPrefUtils.getInt(this, "pc_os_version_type", 0);
        switch (patternType) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("FileName", K12Application.getInstance().mediaTaskKey);
                    jsonObject.put("OnOff", -1);

                    SocketHead socketHead1 = new SocketHead("05",
                            1,
                            jsonObject.toString().getBytes("utf-8").length, 1);

                    byte[] send = Utils.concatBytes(new byte[][]{socketHead1.getHeadByte(),
                            jsonObject.toString().getBytes("utf-8")
                    });
                    SocketSender.getInstance().sendBytes(send);
                    CountTimeUtils.getInstance().reset();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block schedules finishClass even if building or sending the
                    // packet throws. The Handler binds to the calling thread's Looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishClass();
                        }
                    },500);
                }
                break;
            default:
                finishClass();
                break;
        }
    }

    private void finishClass() {
        // Recording is stopped and the upload service started only while the socket is connected.
        if (isSocketConnected()) {
            RankingManager.getInstance(this).stopRecord();
            AutoUploadLectureService.start(this);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // The end time is sent as epoch milliseconds in string form.
            jsonObject.put("ClassOverTime", String.valueOf(System.currentTimeMillis()));

            SocketHead socketHead = new SocketHead("97", 1,
                    jsonObject.toString().getBytes("utf-8").length, 1);
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), jsonObject.toString().getBytes("utf-8")}));
            // The bind cache is cleared only when the packet is built and sent without throwing,
            // because the call sits inside the try.
            BindCacheManager.getInstance().clearAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JiaoXueModel jiaoXueModel = new JiaoXueModel();

        // The record id combines classId and courseId, so saveOrUpdate keeps one record per class
        // and course pair and overwrites it on each exit.
        jiaoXueModel.setId(ResourceKeys.concatTwoInts(classId, courseId));
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

        Date date = new Date();

        // The time text is the formatted date, then a space, then the weekday label from
        // getChineseWeekday.
        String s = sDateFormat.format(date) + " " + getChineseWeekday(date);
        jiaoXueModel.setTime(s);

        DbUtil.getJiaoXueService().saveOrUpdate(jiaoXueModel);
        EventBus.getDefault().post(new ResultBundle(7));
        Utils.clearUserData(this);
        SessionCache.clearCache();

        // The static class fields from readExtras are left as they are; only these two flags are
        // reset.
        isClassRunning = false;
        SocketService.connected = false;
        LocalHttpServer.getInstance().stop();
        finish();


    }

    /**
     * 得到星期几
     *
     * @param date 日期
     */
    public static String getChineseWeekday(Date date) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to
        // 6, matching the array, which starts at Sunday. For example, Wednesday is 4, which gives
        // index 3. The clamp keeps the index from going below 0.
        final String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    public static int getCurrentClassId() {
        return currentClassId;
    }

    public static String getCurrentClassName() {
        return currentClassName;
    }

    public static String getCurrentSubjectName() {
        return currentSubjectName;
    }

    public static int getCurrentCourseId() {
        return currentCourseId;
    }


    /**
     * Returns the text before the first "年级"; for example, "高一年级1班" gives "高一". It returns "" when
     * the name is null or empty, when the marker is missing, or when the marker comes first.
     */
    public static String getGradeName() {
        if (TextUtils.isEmpty(currentClassName)) return "";
        if (currentClassName.contains("年级")) {
            return currentClassName.substring(0, currentClassName.indexOf("年级"));
        }


        return "";
    }


}
