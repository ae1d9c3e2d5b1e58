/*
 * Lists the students of one class, split into offline and online groups. After the views are
 * ready, the class roster is loaded from the local database on a background thread and every
 * student is assumed online. Command "34" is then sent over the socket. The reply, a
 * comma-separated list of sequence numbers, marks the matching students offline and redraws the
 * two groups. When the socket is down, every student is shown offline instead. The refresh button
 * repeats the online reset and the request.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.flowlayout.FlowLayout;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagAdapter;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_student_name_list)
public class StudentNameListActivity extends BaseSocketActivity
{
    @ViewById(R.id.normal_topbar_title)
    TextView topbarTitle;

    @ViewById(R.id.normal_topbar_right2)
    IconTextView topbarRight;

    @ViewById(R.id.student_name_recycler)
    RecyclerView nameRecycler;

    @ViewById(R.id.normal_topbar_righttext)
    BadgeView topbarRightBadge;

    /**
     * Roster shared by every step. It is assigned on the query's background thread and read
     * afterwards on the main thread. It stays null until the query runs, which the refresh button
     * checks.
     */
    private List<StudentDbModel> students;

    private int classId;

    private String className;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSocketMessage(SocketHead socketHead, String jsonContent)
    {
        // Only command "34" is handled. Other socket messages are ignored here.
        if (socketHead.getCommdType().equals("34"))
        {
            if (!TextUtils.isEmpty(jsonContent))
            {
                // For example, a reply of "12,15" marks the students with sequence numbers 12 and
                // 15 offline. An empty reply only shows an error toast.
                markOffline(jsonContent.split(","));
            } else
                showToast("请求异常");
        }
    }

    private void markOffline(String[] offlineNos)
    {
        for (int i = 0; i < offlineNos.length; i++)
        {
            setStudentOffline(offlineNos[i]);
        }
    }

    /**
     * Matches by equals against each student's sequence number. Duplicate rows with the same
     * number are all marked, and an unknown number changes nothing.
     */
    private void setStudentOffline(String sequenceNo)
    {
        if (!students.isEmpty())
        {
            for (StudentDbModel student : students)
            {
                if (sequenceNo.equals(student.getSequence_no()))
                {
                    student.setOnline(false);
                }
            }
            // Redraws both groups after each number, so a reply with n numbers rebuilds the list n
            // times.
            setupRecycler();
        }
    }

    /**
     * Changes flags only. The list is redrawn later, by the socket reply or by resetOnlineStatus.
     */
    private void setAllOnline()
    {
        if (!students.isEmpty())
        {
            for (StudentDbModel student : students)
            {
                student.setOnline(true);
            }
        }
    }

    @AfterExtras
    void readExtras()
    {
        // Reads the "class_name" and "class_id" extras. A missing id reads as 0.
        className = getIntent().getExtras().getString("class_name");
        classId = getIntent().getExtras().getInt("class_id");
    }

    @AfterViews
    void initViews()
    {
        topbarTitle.setText(className + "  学生名单");
        topbarRight.setText("刷新");
        topbarRightBadge.setVisibility(View.INVISIBLE);
        topbarRight.setTextColor(ContextCompat.getColor(StudentNameListActivity.this, R.color._FF3B30));
        topbarRight.setGravity(Gravity.RIGHT);

        // Loading leads into requestNameList. The list first appears when the reply arrives, or
        // straight away when the socket is disconnected.
        loadStudents();
    }

    private void requestNameList()
    {
        // With no connection, no reply can come, so every student is marked offline and drawn at
        // once.
        if (!SocketService.connected)
        {
            resetOnlineStatus();
            showToast("您的Pad和PC软件已断开");
            return;
        }

        try
        {
            // Asks the PC side for the offline list. The body is empty, and the reply comes back
            // through onSocketMessage.
            SocketHead socketHead = new SocketHead("34", 1, 0, 1);
            SocketChunkSender socketChunkSender = new SocketChunkSender(StudentNameListActivity.this, socketHead, "");
            socketChunkSender.send();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Query on the io scheduler, result on the main thread. bindUntilEvent disposes the chain on
     * DESTROY, so onSuccess cannot run for a finished activity.
     */
    private void loadStudents()
    {
        Single.create(new SingleOnSubscribe<List<StudentDbModel>>()
        {
            @Override
            public void subscribe(SingleEmitter<List<StudentDbModel>> e) throws Exception
            {
                try
                {
                    // Only students of this class whose sequence number is not 0 are kept. The
                    // field is set before onSuccess so later steps see the same list.
                    students = DbUtil.getStudentService().queryBuilder()
                            .where(StudentModelDao.Properties.Class_id.eq(classId))
                            .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                            .build()
                            .list();
                    e.onSuccess(students);
                } catch (Exception ex)
                {
                    // Any database failure surfaces as this fixed message, shown by onError.
                    e.onError(new Exception("查询学生名单时发生异常"));
                }

            }
        }).map(new Function<List<StudentDbModel>, List<StudentDbModel>>()
        {
            @Override
            public List<StudentDbModel> apply(List<StudentDbModel> studentDbModels) throws Exception
            {
                List<StudentDbModel> stu = null;
                // Starts everyone as online. The socket reply then marks the exceptions offline.
                if (!studentDbModels.isEmpty())
                {
                    for (StudentDbModel student : studentDbModels)
                    {
                        student.setOnline(true);
                    }
                    stu = studentDbModels;
                }
                return stu;
            }
        }).compose(this.<List<StudentDbModel>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<StudentDbModel>>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onSuccess(List<StudentDbModel> Values)
                    {

                        // The list passed in is ignored; the roster is already in the students
                        // field.
                        requestNameList();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        showToast(e.getMessage());

                    }
                });
    }

    private void resetOnlineStatus()
    {
        // Flips every flag to offline, then draws the list once in onComplete. onNext and onError
        // do nothing.
        Observable.just(students)
                .map(new Function<List<StudentDbModel>, List<StudentDbModel>>()
                {
                    @Override
                    public List<StudentDbModel> apply(List<StudentDbModel> studentDbModels) throws Exception
                    {
                        List<StudentDbModel> stu = null;
                        if (!studentDbModels.isEmpty())
                        {
                            for (StudentDbModel student : studentDbModels)
                            {
                                student.setOnline(false);
                            }
                            stu = studentDbModels;
                        }
                        return stu;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<StudentDbModel>>()
        {
            @Override
            public void onSubscribe(Disposable d)
            {

            }

            @Override
            public void onNext(List<StudentDbModel> Values)
            {

            }

            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void onComplete()
            {
                // onComplete follows the single emitted item, so the redraw happens after all
                // flags are false.
                setupRecycler();
            }
        });
    }

    private void setupRecycler()
    {
        // A new layout manager and adapter are created on every call, so each redraw re-reads the
        // current flags from scratch.
        nameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        nameRecycler.setAdapter(new BaseAdapter()
        {
            @Override
            public void onBindItem(BaseViewHolder viewHolder, int position)
            {
                TextView title = (TextView) viewHolder.findView(R.id.tvTitle);
                TextView size = (TextView) viewHolder.findView(R.id.tvSize);
                View divider = viewHolder.findView(R.id.item_divider);
                TagFlowLayout nameView = (TagFlowLayout) viewHolder.findView(R.id.item_student_name_recycler);

                // Row 0 is always the offline group and row 1 is always the online group. With 30
                // students and 3 offline, they read (3人未在线) and (27人在线).
                if (position == 0)
                {
                    List<StudentDbModel> offlineStudent = getOfflineStudents();
                    title.setText("未在线学生名单");
                    size.setText("（" + offlineStudent.size() + "人未在线）");
                    size.setTextColor(ContextCompat.getColor(StudentNameListActivity.this, R.color._FF3B30));
                    divider.setVisibility(View.VISIBLE);
                    bindTags(nameView, offlineStudent);
                } else
                {
                    List<StudentDbModel> onlineStudent = getOnlineStudents();
                    title.setText("在线学生名单");
                    size.setText("（" + onlineStudent.size() + "人在线）");
                    size.setTextColor(ContextCompat.getColor(StudentNameListActivity.this, R.color._bfbfbf));
                    divider.setVisibility(View.GONE);
                    bindTags(nameView, onlineStudent);
                }
            }

            @Override
            public int getViewType(int position)
            {
                return R.layout.item_student_name_list;
            }

            @Override
            public boolean isClickEnabled()
            {
                return false;
            }

            @Override
            public int getItemCount()
            {
                // Fixed at two rows; an empty group still shows its header with a count of 0.
                return 2;
            }
        });
    }

    private List<StudentDbModel> getOnlineStudents()
    {
        List<StudentDbModel> students = new ArrayList<>();
        // The local list shares the field's name, so the field is reached through the outer-class
        // reference.
        for (int i = 0; i < StudentNameListActivity.this.students.size(); i++)
        {
            if (StudentNameListActivity.this.students.get(i).isOnline())
            {
                students.add(StudentNameListActivity.this.students.get(i));
            }
        }
        return students;
    }

    private List<StudentDbModel> getOfflineStudents()
    {
        List<StudentDbModel> students = new ArrayList<>();
        for (int i = 0; i < StudentNameListActivity.this.students.size(); i++)
        {
            if (!StudentNameListActivity.this.students.get(i).isOnline())
            {
                students.add(StudentNameListActivity.this.students.get(i));
            }
        }
        return students;
    }


    private void bindTags(final TagFlowLayout tagLayout, List<StudentDbModel> list)
    {
        tagLayout.setAdapter(new TagAdapter<StudentDbModel>(list)
        {
            @Override
            public View getView(FlowLayout parent, int position, StudentDbModel student)
            {
                // Each name becomes one inflated tag view. The layout is passed as parent with
                // attach set to false, so the tag adapter adds the view itself.
                TextView tv = (TextView) LayoutInflater.from(StudentNameListActivity.this)
                        .inflate(R.layout.item_collect_name, tagLayout, false);
                tv.setText(student.getName());
                return tv;
            }
        });
    }

    @Click({R.id.normal_topbar_back, R.id.normal_topbar_right2})
    void onTopbarClick(View view)
    {
        switch (view.getId())
        {
            case R.id.normal_topbar_back:
                finish();
                break;
            case R.id.normal_topbar_right2:
                // Refresh does nothing until the roster query has assigned the list.
                if (students == null)
                {
                    break;
                }
                setAllOnline();
                // Everyone is reset to online first, so only the numbers in the new reply end up
                // offline.
                requestNameList();
                break;
            default:
                break;
        }
    }
}
