/*
 * Shows one class's students with their sequence numbers, device serials and online state, and
 * lets the user change each serial by typing or by scanning a code before bind requests go out
 * over the socket. After the extras and views are ready, loadStudents reads the roster on an io
 * thread and marks everyone online. requestOnlineStatus then sends command "34", and
 * onSocketMessage sets the sequences named in the reply offline and redraws. Serial edits collect
 * in BindCacheManager's edit map, keyed by sequence number. On back, a dialog either sends command
 * "38" for each edit that differs from the saved map, or resets the cache.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModel;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.BindCacheManager;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.CircleView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_online_name_list)
public class OnlineNameListActivity extends BaseSocketActivity {

    @ViewById(R.id.normal_topbar_title)
    TextView topBarTitle;
    @ViewById(R.id.normal_topbar_back)
    IconTextView topBarBack;
    @ViewById(R.id.online_name_list_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.online_name_list_title)
    TextView listTitle;

    /**
     * Assigned on the io thread by loadStudents and null until that query succeeds, which
     * onRefreshClick checks; refreshList sorts it in place, and the adapter reads this field
     * directly, so row positions follow the sorted order.
     */
    private List<StudentDbModel> students;
    private String className;
    private int classId;
    private boolean isKaoshi;
    /**
     * Row whose serial field is highlighted and shows the camera button; -1 means no row, and only
     * a touch on a serial field changes it.
     */
    private int selectedPosition = -1;
    /**
     * Row whose camera button was pressed last; onActivityResult uses it to pick the sequence
     * number under which the scanned text is stored.
     */
    private int editingPosition = -1;

    /**
     * Created while the activity is constructed on the main thread, so the runnables posted by
     * notifyListChanged run there as well.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Expects the launching intent to carry extras; Bundle getInt and getBoolean return 0 and
     * false when a key is absent.
     */
    @AfterExtras
    void readExtras() {
        className = getIntent().getExtras().getString("class_name");
        classId = getIntent().getExtras().getInt("class_id");
        isKaoshi = getIntent().getExtras().getBoolean("is_kaoshi");
    }

    /**
     * Runs after the views are bound; it only starts the roster query, and the list is first drawn
     * once the online status is known.
     */
    @AfterViews
    void initViews() {
        topBarTitle.setText("班级名单");
        topBarTitle.setTextColor(ContextCompat.getColor(this, R.color._4a4a4a));
        topBarTitle.setTextSize(17);
        topBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        loadStudents();
    }

    /**
     * Leaves at once when there are no edits, or when the edits equal the saved map; otherwise it
     * asks with a dialog that cannot be dismissed and finishes in both branches.
     */
    @Override
    public void onBackPressed() {
        if (BindCacheManager.getInstance().getEditMap().isEmpty() || isSameMap(BindCacheManager.getInstance().getEditMap(), BindCacheManager.getInstance().getSavedMap())) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("是否确认修改？").setCancelable(false).
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (Map.Entry<String, String> entry : BindCacheManager.getInstance().getEditMap().entrySet()) {
                                String sequence_no = entry.getKey();
                                String sn = entry.getValue();
                                bindDeviceIfChanged(sequence_no, sn);
                            }
                            // Merged only after the loop because bindDeviceIfChanged compares each
                            // edit with the saved map; merging first would make every edit match
                            // its saved value, and no bind would be sent.
                            BindCacheManager.getInstance().getSavedMap().putAll(BindCacheManager.getInstance().getEditMap());
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    BindCacheManager.getInstance().reset();
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * True only when both maps have the same size and every key of the first maps to an equal
     * value in the second. For example, {"3":"A"} and {"3":"A"} give true, {"3":"A"} and {"3":"B"}
     * give false, and maps of size 1 and 2 give false. Two empty maps give false, since keyEquals
     * stays false, but onBackPressed tests for an empty edit map before it calls this.
     */
    public boolean isSameMap(Map<String, String> firstMap, Map<String, String> secondMap) {

        boolean isSame = false;
        if (firstMap.size() == secondMap.size()) {
            boolean keyEquals = false;
            for (Map.Entry<String, String> entry : firstMap.entrySet()) {
                String firstValue, secondValue;
                // A missing key or a differing value returns false on the first entry it is found;
                // a null value matches only a null value.
                if (secondMap.containsKey(entry.getKey())) {
                    firstValue = entry.getValue();
                    secondValue = secondMap.get(entry.getKey());
                    if (firstValue != null && firstValue != null) {
                        if (firstValue.equals(secondValue)) {
                            keyEquals = true;
                            continue;
                        } else {
                            return isSame;
                        }
                    } else if (firstValue == null && secondValue == null) {
                        keyEquals = true;
                        continue;
                    } else {
                        return isSame;
                    }

                } else {
                    return isSame;
                }

            }
            isSame = keyEquals;
        }
        return isSame;
    }

    /**
     * Sends when the saved map is empty, when it has no serial (null or empty) for this sequence,
     * or when its serial differs. With saved {"5":"X"}, the edit ("5","X") sends nothing,
     * ("5","Y") sends, and ("6","Z") sends.
     */
    private void bindDeviceIfChanged(String sequence_no, String sn) {
        if (BindCacheManager.getInstance().getSavedMap().isEmpty()) {
            sendBindDevice(sequence_no, sn);
        } else {
            String registerDeviceSn = BindCacheManager.getInstance().getSavedMap().get(sequence_no);
            if (TextUtils.isEmpty(registerDeviceSn)) {
                sendBindDevice(sequence_no, sn);
            } else {
                if (!registerDeviceSn.equals(sn)) {
                    sendBindDevice(sequence_no, sn);
                }
            }

        }
    }

    /**
     * Builds the JSON body {"sNumber", "sn"}, puts a command "38" header before it, and hands the
     * joined bytes to the shared SocketSender. Any JSON or encoding exception is only printed, so
     * the caller gets no result either way.
     */
    private void sendBindDevice(String sequence_no, String sn) {
        LogUtil.logVerbose("binding_device = " + sequence_no + "   " + sn);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("sNumber", sequence_no);
            jsonObject.put("sn", sn);
            // The length field is the UTF-8 byte count of the body, not its character count, so a
            // serial or number with non-ASCII characters still gets a correct length.
            SocketHead head = new SocketHead("38", 1, jsonObject.toString().getBytes("utf-8").length, 1);
            byte[] packet = Utils.concatBytes(new byte[][]{head.getHeadByte(), jsonObject.toString().getBytes("utf-8")});
            SocketSender.getInstance().sendBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only command type "34" is handled and other commands are ignored. An empty body only shows a
     * toast and leaves every student's state as it was.
     */
    @Override
    protected void onSocketMessage(SocketHead head, String message) {
        if (head.getCommdType().equals("34")) {
            if (!TextUtils.isEmpty(message)) {

                // A body such as "3,7" splits into "3" and "7", each compared with the students'
                // sequence numbers as a string.
                String[] online_equipment = message.split(",");
                bindSequences(online_equipment);
            } else {
                showToast("请求异常");
            }
        }
    }

    /**
     * Calls markOffline once per entry, and each call sorts and redraws the whole list, so a reply
     * with three sequences triggers three refreshes.
     */
    private void bindSequences(String[] sequences) {
        for (int i = 0; i < sequences.length; i++) {
            markOffline(sequences[i]);

        }
    }

    /**
     * Sets every student whose sequence number equals the given string offline, then redraws. It
     * does nothing for an empty roster and relies on students having been loaded.
     */
    private void markOffline(String sequence) {
        if (!students.isEmpty()) {
            for (StudentDbModel student : students) {
                if (sequence.equals(student.getSequence_no())) {
                    student.setOnline(false);
                }
            }
            refreshList();
        }
    }

    /**
     * In exam mode it copies the name, class id, device serial, sequence number and user id of
     * each school-student row into a new StudentDbModel; otherwise it reads the student table
     * directly. Both queries keep only this class and rows whose sequence number is not 0. Any
     * query exception becomes an error with a fixed message, which onError shows as a toast.
     * bindUntilEvent ties the subscription to the activity's DESTROY event.
     */
    private void loadStudents() {

        Single.create(new SingleOnSubscribe<List<StudentDbModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<StudentDbModel>> e) throws Exception {
                try {
                    if (isKaoshi) {
                        students = new ArrayList<>();
                        List<SchoolStudentDbModel> schoolStudents = DbUtil.getSchoolStudentService().queryBuilder()
                                .where(SchoolStudentDbModelDao.Properties.Class_id.eq(classId))
                                .where(SchoolStudentDbModelDao.Properties.Sequence_no.notEq(0))
                                .build().list();
                        if (schoolStudents != null && !schoolStudents.isEmpty()) {
                            for (SchoolStudentDbModel schoolStudent : schoolStudents) {
                                StudentDbModel studentDbModel = new StudentDbModel();
                                studentDbModel.setName(schoolStudent.getName());
                                studentDbModel.setClass_id(schoolStudent.getClass_id());
                                studentDbModel.setDevice_sn(schoolStudent.getDevice_sn());
                                studentDbModel.setSequence_no(schoolStudent.getSequence_no());
                                studentDbModel.setUser_id(schoolStudent.getUser_id());
                                students.add(studentDbModel);
                            }
                        }
                    } else {
                        students = DbUtil.getStudentService().queryBuilder()
                                .where(StudentModelDao.Properties.Class_id.eq(classId))
                                .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                                .build()
                                .list();
                    }
                    // The field is set on the io thread before the emission, and the main-thread
                    // code that follows reads this same field, not the emitted list.
                    e.onSuccess(students);
                } catch (Exception e1) {
                    e.onError(new Exception("查询学生名单时发生异常"));
                }
            }
        }).map(new Function<List<StudentDbModel>, List<StudentDbModel>>() {
            @Override
            public List<StudentDbModel> apply(List<StudentDbModel> studentList) throws Exception {
                if (!studentList.isEmpty()) {
                    for (StudentDbModel student : studentList) {
                        // A sequence number containing "empty", such as "empty3", is shown as
                        // "--". Every student starts online, and the later "34" reply decides who
                        // goes offline.
                        if (student.getSequence_no().contains("empty")) {
                            student.setSequence_no("--");
                        }
                        student.setOnline(true);
                    }
                } else {
                    studentList = null;
                }
                return studentList;
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<StudentDbModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<StudentDbModel> studentList) {
                // The emitted list is ignored; the status request works on the students field.
                requestOnlineStatus();
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }
        });
    }

    /**
     * When the socket is down, every student is set offline and drawn that way with a toast.
     * Otherwise an empty-body command "34" goes out through SocketChunkSender, and the reply
     * arrives later in onSocketMessage. A send exception is only printed and leaves the list
     * undrawn.
     */
    private void requestOnlineStatus() {
        if (!isSocketConnected()) {
            markAllOffline();
            showToast("您的Pad和PC软件已断开");

        } else {
            try {
                SocketHead head = new SocketHead("34", 1, 0, 1);
                new SocketChunkSender(this, head, "").send();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * fromArray with a single list emits that list as one item, so the map runs once over the
     * whole roster on an io thread, and onComplete redraws on the main thread. The error callback
     * is empty, so an error skips the redraw.
     */
    private void markAllOffline() {
        Observable.fromArray(students).map(new Function<List<StudentDbModel>, List<StudentDbModel>>() {
            @Override
            public List<StudentDbModel> apply(List<StudentDbModel> studentList) throws Exception {
                if (!studentList.isEmpty()) {
                    for (StudentDbModel student : studentList) {

                        student.setOnline(false);
                    }
                } else {
                    studentList = null;
                }
                return studentList;

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StudentDbModel>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<StudentDbModel> studentList) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        refreshList();
                    }
                });
    }

    /**
     * Builds a new list on each call; together with getOfflineStudents it splits the roster in
     * two, and only the sizes are used, for the title counts.
     */
    private List<StudentDbModel> getOnlineStudents() {
        List<StudentDbModel> onlineStudents = new ArrayList<>();
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).isOnline()) {
                onlineStudents.add(students.get(i));
            }
        }
        return onlineStudents;
    }

    private List<StudentDbModel> getOfflineStudents() {
        List<StudentDbModel> offlineStudents = new ArrayList<>();
        for (int i = 0; i < students.size(); i++) {
            if (!students.get(i).isOnline()) {
                offlineStudents.add(students.get(i));
            }
        }
        return offlineStudents;
    }

    /**
     * Sorts by sequence number as strings, so "10" comes before "9". It then writes the HTML title
     * and, on the first call, creates the layout manager and adapter; later calls only notify the
     * adapter. The title uses students.size() before the null check below, so the field must
     * already be loaded.
     */
    private void refreshList() {
        Collections.sort(students, new Comparator<StudentDbModel>() {
            @Override
            public int compare(StudentDbModel firstStudent, StudentDbModel secondStudent) {
                return firstStudent.getSequence_no().compareTo(secondStudent.getSequence_no());
            }
        });
        // With 30 students of whom 28 are online, the title shows the class name, 30 in total, 28
        // online in green and 2 offline in red.
        String online = "<font color=\"#5C5C5C\">" + className + "&nbsp;&nbsp;共" + students.size() + "人&nbsp;&nbsp;在线：</font><font color=\"#47DD7C\">" + getOnlineStudents().size() + "</font> <font color=\"#5C5C5C\">人&nbsp;&nbsp;离线：</font>  <font color=\"#FF5640\">" + getOfflineStudents().size() + "</font><font color=\"#5C5C5C\"> 人</font> ";
        listTitle.setText(Html.fromHtml(online));
        if (students != null && !students.isEmpty()) {
            if (recyclerView.getAdapter() != null) {

                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(new BaseAdapter() {

                    // Binds one row from students.get(position) and marks the holder not
                    // recyclable. Rows alternate between grey and white by position, and the
                    // status dot is green for online and red for offline.
                    @Override
                    public void onBindItem(BaseViewHolder holder, final int position) {
                        holder.setText(R.id.item_online_name, students.get(position).getName()).
                                setText(R.id.item_online_sequence, students.get(position).getSequence_no()).
                                setText(R.id.item_online_sn, students.get(position).getDevice_sn())
                                .setText(R.id.item_online_status,
                                        students.get(position).isOnline() ? "在线" : "离线")
                                .setIsRecyclable(false);
                        final EditText itemSn = (EditText) holder.findView(R.id.item_online_sn);
                        IconTextView cameraScan = (IconTextView) holder.findView(R.id.item_online_camera);
                        final TextView tvName = (TextView) holder.findView(R.id.item_online_name);
                        final TextView tvSeqNo = (TextView) holder.findView(R.id.item_online_sequence);
                        LinearLayout linStatusBg = (LinearLayout) holder.findView(R.id.item_online_status_bg);
                        CircleView mPoint = (CircleView) holder.findView(R.id.item_online_point);
                        if (position % 2 != 0) {
                            linStatusBg.setBackgroundColor(Color.parseColor("#F7F7F7"));
                            tvSeqNo.setBackgroundColor(Color.parseColor("#F7F7F7"));
                            tvName.setBackgroundColor(Color.parseColor("#F7F7F7"));
                        } else {
                            linStatusBg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            tvSeqNo.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            tvName.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                        if (students.get(position).isOnline()) {
                            mPoint.setPointColor(ContextCompat.getColor(OnlineNameListActivity.this, R.color._D4F6DA));
                        } else {
                            mPoint.setPointColor(ContextCompat.getColor(OnlineNameListActivity.this, R.color._FFD0CE));
                        }
                        if (itemSn.isFocusable()) {
                            itemSn.clearFocus();
                        }
                        // rows are rebound, so the watcher of the previous binding is dropped first
                        if (itemSn.getTag() instanceof TextWatcher) {
                            itemSn.removeTextChangedListener((TextWatcher) itemSn.getTag());
                        }
                        // Records a non-empty text that differs from the student's stored serial
                        // in the edit map under that sequence number. Clearing the field does not
                        // remove an entry, and typing the stored value back leaves the older entry
                        // until removeUnchangedEdits prunes it.
                        TextWatcher textWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                String newSn = s.toString();
                                if (!TextUtils.isEmpty(newSn)) {
                                    String deviceSn = students.get(position).getDevice_sn();
                                    if (!deviceSn.equals(newSn)) {
                                        BindCacheManager.getInstance().getEditMap().put(students.get(position).getSequence_no(), newSn);
                                    }
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        };
                        // The watcher is attached before the setText calls below, so it also sees
                        // the text placed by binding. A stored serial records nothing, and a
                        // pending edit is written again with the same value.
                        itemSn.addTextChangedListener(textWatcher);
                        itemSn.setTag(textWatcher);
                        // Only the selected row gets the bordered field and the camera button;
                        // every other row gets a light background and no button.
                        if (selectedPosition == position) {
                            itemSn.setBackgroundResource(R.drawable.bordor_online_namel);
                            cameraScan.setVisibility(View.VISIBLE);
                        } else {
                            itemSn.setBackgroundColor(Color.parseColor("#F2FBFF"));
                            cameraScan.setVisibility(View.GONE);
                        }
                        String watchingSn = BindCacheManager.getInstance().getEditMap().get(students.get(position).getSequence_no());
                        // A pending edit is shown in blue only when it is non-empty, differs from
                        // the stored serial and is longer or shorter than one character; otherwise
                        // the stored serial is shown in grey. A one-character edit such as "A"
                        // therefore still displays the stored serial.
                        if (!TextUtils.isEmpty(watchingSn) && !watchingSn.equals(students.get(position).getDevice_sn()) && watchingSn.length() != 1) {
                            itemSn.setText(watchingSn);
                            itemSn.setTextColor(ContextCompat.getColor(OnlineNameListActivity.this, R.color._007aff));
                        } else {
                            itemSn.setText(students.get(position).getDevice_sn());
                            itemSn.setTextColor(ContextCompat.getColor(OnlineNameListActivity.this, R.color._4a4a4a));
                        }
                        // The listener is set only on the visible button of the selected row. It
                        // remembers the row in editingPosition and starts a zxing scan with
                        // CustomCaptureActivity and free orientation, and the result comes back in
                        // onActivityResult.
                        if (cameraScan.getVisibility() == View.VISIBLE) {
                            cameraScan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editingPosition = position;
                                    IntentIntegrator integrator = new IntentIntegrator(OnlineNameListActivity.this);
                                    integrator.setOrientationLocked(false);
                                    integrator.setCaptureActivity(CustomCaptureActivity.class);
                                    integrator.initiateScan();
                                }
                            });
                        }
                        // The first touch other than a move on a row that is not selected selects
                        // that row, prunes unchanged edits, schedules a redraw and returns true,
                        // so the field itself does not get that touch. Moves and touches on the
                        // selected row return false, so normal editing goes on.
                        itemSn.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                boolean touchPicked = false;
                                if (event.getAction() == MotionEvent.ACTION_MOVE || selectedPosition == position) {
                                    touchPicked = false;
                                } else {
                                    touchPicked = true;
                                    selectedPosition = position;
                                    removeUnchangedEdits();
                                    if (recyclerView.getAdapter() != null) {
                                        notifyListChanged();
                                    }
                                }
                                return touchPicked;
                            }
                        });
                    }

                    // Every row uses the same layout, so the value returned here is that layout
                    // id.
                    @Override
                    public int getViewType(int position) {
                        return R.layout.item_online_name_layout;
                    }

                    @Override
                    public boolean isClickEnabled() {
                        return true;
                    }

                    @Override
                    public int getItemCount() {
                        return students.size();
                    }
                });
            }
        }
    }

    // retried on the next message loop while the RecyclerView is still computing its layout
    protected void notifyListChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // RecyclerView throws IllegalStateException if it is notified while it computes a
                // layout, so the notify waits until that pass has ended.
                if (!recyclerView.isComputingLayout()) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    notifyListChanged();
                }
            }
        });
    }

    /**
     * Drops each edit whose serial equals the matching student's stored serial, so a field changed
     * and then set back no longer counts as a change. For example, edit {"4":"S1"} for a student 4
     * with stored serial S1 is removed. Iterator.remove deletes the entry during the loop without
     * a ConcurrentModificationException.
     */
    private void removeUnchangedEdits() {
        if (!BindCacheManager.getInstance().getEditMap().isEmpty()) {
            Iterator iterator = BindCacheManager.getInstance().getEditMap().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                String sequence_no = entry.getKey();
                String changedSn = entry.getValue();
                String deviceSn = findDeviceSn(sequence_no);
                if (changedSn.equals(deviceSn)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Linear search that returns the first match's serial, or "" when the roster is null, empty or
     * has no such sequence number.
     */
    private String findDeviceSn(String sequence_no) {
        if (students != null && !students.isEmpty()) {
            for (StudentDbModel student : students) {
                if (sequence_no.equals(student.getSequence_no())) {
                    return student.getDevice_sn();
                }
            }
        }
        return "";
    }

    /**
     * parseActivityResult gives null for results that do not come from the scanner, and those go
     * to super. A cancelled scan has null contents and changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                LogUtil.logVerbose("machine_number " + result.getContents());
                // The scanned text is stored under the sequence number of editingPosition when
                // there is no edit yet or the edit differs; an equal edit is left as it is. The
                // redraw then shows it in blue under the display rule in onBindItem.
                if (TextUtils.isEmpty(BindCacheManager.getInstance().getEditMap().get(students.get(editingPosition).getSequence_no()))) {
                    BindCacheManager.getInstance().getEditMap().put(students.get(editingPosition).getSequence_no(), result.getContents());
                } else {
                    if (!BindCacheManager.getInstance().getEditMap().get(students.get(editingPosition).getSequence_no()).equals(result.getContents())) {
                        BindCacheManager.getInstance().getEditMap().put(students.get(editingPosition).getSequence_no(), result.getContents());
                    }
                }
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Does nothing before the roster is loaded. It sets everyone online first, so only the
     * sequences named in the next "34" reply end up offline; if the socket is down,
     * requestOnlineStatus sets them all offline instead.
     */
    @Click(R.id.online_refresh)
    void onRefreshClick(View v) {
        switch (v.getId()) {
            case R.id.online_refresh:
                if (students == null) {
                    break;
                }
                setAllOnline();
                requestOnlineStatus();
                break;
            default:
                break;

        }
    }

    /**
     * Changes only the model without redrawing; the list is drawn again once the status reply or
     * the offline fallback arrives.
     */
    private void setAllOnline() {
        if (!students.isEmpty()) {

            for (StudentDbModel student : students) {

                student.setOnline(true);
            }
        }
    }

}
