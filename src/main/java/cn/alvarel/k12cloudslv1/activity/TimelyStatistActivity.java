/*
 * Runs a live answer-statistics screen for one class and one single- or multiple-choice question.
 * It loads the class's students from the database, then tallies answers pushed over the socket
 * under command "14" into a per-letter bar chart and a three-students-per-row name/answer table.
 * Submissions that arrive before the student list is ready are queued and replayed once loading
 * ends. The centre button captures the chart area to an image file, sends it through FileSender,
 * and later sends its path under command "15" once the PC replies with "25". A second press, or
 * leaving the screen, sends command "16" with the same path.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.common.Flags;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.response.NewPadToServerModel;
import cn.alvarel.k12cloudslv1.response.ServerToPadModel;
import cn.alvarel.k12cloudslv1.response.TableModel;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SerialExecutor;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.TableSorter;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.NormalTableView;
import cn.alvarel.k12cloudslv1.widget.chart.ChartEntry;
import cn.alvarel.k12cloudslv1.widget.chart.ChartLayout;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * <p>
 * 实时统计
 * </p>
 */

@EActivity(R.layout.activity_timely_statist)
public class TimelyStatistActivity extends BaseSocketActivity implements View.OnClickListener {
    @ViewById(R.id.tvCenter)
    TextView centerButton;
    @ViewById(R.id.tvLeft)
    TextView leftButton;
    /**
     * Holds the submitted/total counter, shown in red by initViews.
     */
    @ViewById(R.id.tvRight)
    TextView statusText;
    @ViewById(R.id.chartView)
    ChartLayout chartView;
    @ViewById(R.id.llTable)
    LinearLayout tableLayout;
    @ViewById(R.id.ll_chart)
    LinearLayout chartLayout;
    @ViewById(R.id.tvChartName)
    TextView chartTitleView;
    /**
     * Students of classId whose sequence number is not 0; null until the background query in
     * loadStudents returns.
     */
    private List<StudentDbModel> students;
    private int classId;
    /**
     * 0 selects the single-choice chart title; any other value selects multiple choice. It is also
     * sent as the question type in sendStatusCommand.
     */
    private int questionType;
    /**
     * Path of the captured chart image; an empty value means no file is open on the PC side, which
     * onBackPressed and onClick check before sending command "16".
     */
    private String filePath;
    /**
     * Toggled by each centre-button press while connected: true after starting an export, false
     * after closing it.
     */
    private boolean isSending;

    /**
     * One entry per letter in Flags.letters, whose value is the count kept as a decimal string and
     * parsed back to an int on each increment.
     */
    private List<ChartEntry> chartItems = new ArrayList<>();
    /**
     * Axis marks passed to the chart together with chartItems, filled by buildChartData.
     */
    private List<Integer> groupIndexes = new ArrayList<>();
    /**
     * Rows of the answer table keyed by student number; a new submission replaces any row with the
     * same number.
     */
    private List<TableModel> tableModels = new ArrayList<>();
    /**
     * One entry per loaded student with an empty answer, used to seed the chart counts and the
     * first table.
     */
    private List<StudentAnswerModel> studentAnswers = new ArrayList<>();

    /**
     * Distinct student numbers that have submitted; its size is the numerator of the status
     * counter and it stops a student from being counted in the chart twice.
     */
    private List<String> submittedNumbers = new ArrayList<>();

    /**
     * Submissions that arrive before loadStudents finishes are held here and handled once it does.
     */
    private boolean studentsLoaded;
    /**
     * Kept in step with pendingBodies: index i of each list belongs to the same queued message.
     */
    private List<SocketHead> pendingHeads = new ArrayList<>();
    private List<String> pendingBodies = new ArrayList<>();

    /**
     * Created with the no-argument Handler constructor, so messages sent from FileSender callbacks
     * are handled on the looper of the thread that built the activity. Only what 2 (sent from
     * onError) has a visible effect.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    dismissProgressDialog();
                    showToast(getString(R.string.post_file_fail));
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the intent carries extras; "class_id" and "q_type" default to 0 when absent.
        classId = getIntent().getExtras().getInt("class_id");
        questionType = getIntent().getExtras().getInt("q_type");
    }

    @Override
    protected void onSocketMessage(SocketHead head, String bodyString) {
        if (head.getCommdType().equals("14")) {
            // Until replayPendingSubmissions runs, frames are only stored, because chartItems,
            // tableModels and students are not built yet.
            if (!studentsLoaded) {
                pendingHeads.add(head);
                pendingBodies.add(bodyString);
                return;
            }
            ServerToPadModel payload = Utils.getGson().fromJson(bodyString, ServerToPadModel.class);
            // Only cmd "0" changes the chart and table; other "14" payloads just refresh the
            // counter.
            if (payload.getCmd().equals("0")) {
                // A student already in submittedNumbers is not counted in the chart again, so the
                // chart reflects each student's first submission while the table below shows the
                // latest one.
                if (!submittedNumbers.contains(payload.getSNumber())) {
                    for (int i = 0; i < chartItems.size(); i++) {
                        // Only the first answer in the payload is used. Type "0" is matched whole
                        // against a label; any other type is split on commas, so "A,C" adds one to
                        // both A and C. Each label gets at most one increment per submission.
                        if (!payload.getAnswers().get(0).getType().equals("0")) {
                            String[] arr = payload.getAnswers().get(0).getAnswer().split(",");
                            for (int j = 0; j < arr.length; j++) {
                                if (String.valueOf(arr[j]).equals(chartItems.get(i).getLabel())) {
                                    chartItems.get(i).setValue(String.valueOf(Integer.parseInt(chartItems.get(i).getValue()) + 1));
                                    break;
                                }
                            }
                        } else {
                            if (payload.getAnswers().get(0).getAnswer().equals(chartItems.get(i).getLabel())) {
                                chartItems.get(i).setValue(String.valueOf(Integer.parseInt(chartItems.get(i).getValue()) + 1));
                                // This break leaves the outer label loop, because a single answer
                                // can match only one label.
                                break;
                            }
                        }
                    }
                    refreshChart();
                }
                if (!submittedNumbers.contains(payload.getSNumber())) {
                    submittedNumbers.add(payload.getSNumber());
                }
                // The row for this student is replaced: rows with the same number are removed,
                // stepping i back after each removal so the next element is not skipped, and then
                // a fresh row is appended. Commas are dropped from the shown answer, e.g. "A,C"
                // becomes "AC".
                if (tableModels.size() == 0) {
                    TableModel tableModel = new TableModel().setName(getStudentName(payload.getSNumber()))
                            .setFlag(payload.getAnswers().get(0).getAnswer().replace(",", ""))
                            .setsNum(payload.getSNumber());
                    tableModels.add(tableModel);
                } else {
                    for (int i = 0; i < tableModels.size(); i++) {
                        if (tableModels.get(i).getsNum().equals(payload.getSNumber())) {
                            tableModels.remove(i);
                            --i;
                        }
                    }
                    TableModel tableModel = new TableModel().setName(getStudentName(payload.getSNumber()))
                            .setFlag(payload.getAnswers().get(0).getAnswer().replace(",", ""))
                            .setsNum(payload.getSNumber());
                    tableModels.add(tableModel);
                }
                if (!tableModels.isEmpty()) {
                    refreshSubmitTable();
                }
            }
            // Runs for every processed "14" frame, including non-submission ones.
            updateStatusCount();
        } else if (head.getCommdType().equals("25")) {
            //PC响应发送文件
            sendFileHeader();
        }
        LogUtil.logVerbose("bodyString = " + head.getCommdType() + "   " + bodyString);
    }

    private void updateStatusCount() {
        // Shows submitted over class size, e.g. "12/40"; the total is 0 while students is still
        // null.
        statusText.setText(submittedNumbers.size() + "/" + (students == null ? 0 : students.size()));
    }

    private void replayPendingSubmissions() {
        // The flag is set before replaying so that each replayed frame is processed instead of
        // being queued again.
        studentsLoaded = true;
        for (int i = 0; i < pendingHeads.size(); i++) {
            onSocketMessage(pendingHeads.get(i), pendingBodies.get(i));
        }
        pendingHeads.clear();
        pendingBodies.clear();
    }

    @AfterViews
    void initViews() {
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextColor(ContextCompat.getColor(this, R.color._ff3b30));
        centerButton.setText("统计投屏");

        leftButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);

        // questionType comes from onCreate, which runs before the views are bound, so it is
        // already set here.
        if (questionType == 0) {
            chartTitleView.setText("单选题-答题统计");
        } else {
            chartTitleView.setText("多选题-答题统计");
        }
        loadStudents();
    }

    /**
     * Queries the students on an IO thread and builds one empty answer model per student, then
     * continues on the main thread. It fails with a message when the query returns no students or
     * throws. Either way the queued submissions are replayed afterwards, but the chart and the
     * first table are built only on success.
     */
    private void loadStudents() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    students = DbUtil.getStudentService().queryBuilder()
                            .where(StudentModelDao.Properties.Class_id.eq(classId))
                            .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                            .build().list();
                    if (students != null && students.size() != 0) {
                        for (StudentDbModel model : students) {
                            StudentAnswerModel answerModel = new StudentAnswerModel();
                            answerModel.setSequence_no(model.getSequence_no());
                            answerModel.setStu_answer("");
                            answerModel.setStudent_id(model.getStudent_id() + "");
                            studentAnswers.add(answerModel);
                        }
                        // The emitted value is only a signal; onSuccess ignores it.
                        e.onSuccess("success");
                    } else {
                        e.onError(new Exception("无法获取学生名单"));
                    }
                } catch (Exception e1) {
                    e.onError(new Exception("error"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String value) {
                        buildChartData();
                        refreshTable();
                        replayPendingSubmissions();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                        replayPendingSubmissions();
                    }
                });
    }

    /**
     * Rebuilds the chart's axis marks from the class size and resets every letter's count from
     * studentAnswers.
     */
    private void buildChartData() {
        if (groupIndexes != null && groupIndexes.size() != 0) {
            groupIndexes.clear();
        }
        if (chartItems != null && chartItems.size() != 0) {
            chartItems.clear();
        }

        // With no students the axis is just 0 and 1.
        if (students.size() == 0) {
            groupIndexes.add(0);
            groupIndexes.add(1);
        } else {
            int total = students.size();
            int stage;
            int max;
            // The step depends on class size: 1–10 gives 2, 11–30 gives 5, 31–59 gives 10, and 60
            // or more gives 15.
            if (total <= 10 && total > 0) {
                stage = 2;
            } else if (total <= 30 && total > 10) {
                stage = 5;
            } else if (total > 30 && total < 60) {
                stage = 10;
            } else {
                stage = 15;
            }

            // max is the rounded-up number of steps, and max + 1 marks are added from 0. Example:
            // 23 students give stage 5 and max 5, so the marks are 0, 5, 10, 15, 20, 25.
            if (students.size() % stage == 0) {
                max = students.size() / stage;
            } else {
                max = students.size() / stage + 1;
            }

            int index = 0;
            for (int i = 0; i <= max; i++) {
                groupIndexes.add(index);
                index += stage;
            }
        }

        // Each letter is counted across the stored answers. These are all empty after loading, so
        // every bar starts at 0.
        if (studentAnswers != null && studentAnswers.size() != 0) {
            for (int i = 0; i < Flags.letters.length; i++) {
                ChartEntry chartEntry = new ChartEntry(String.valueOf(countAnswer(Flags.letters[i])),
                        Flags.letters[i], Utils.getColorByGrade(this, Flags.letters[i]));
                chartItems.add(chartEntry);
            }
        } else {
            for (int i = 0; i < Flags.letters.length; i++) {
                ChartEntry chartEntry = new ChartEntry("0", Flags.letters[i], Utils.getColorByGrade(this, Flags.letters[i]));
                chartItems.add(chartEntry);
            }
        }
        refreshChart();
    }


    /**
     * Passes the live lists to the chart; called both after a rebuild and after each increment.
     */
    private synchronized void refreshChart() {
        chartView.setData(chartItems, groupIndexes);
    }

    /**
     * Counts how often a letter appears across all stored answers, one character at a time, so
     * "AC" adds one to A and one to C and an empty answer adds nothing.
     */
    private int countAnswer(String letter) {
        int sum = 0;
        for (int i = 0; i < studentAnswers.size(); i++) {
            String answer = studentAnswers.get(i).getStu_answer();
            if (!TextUtils.isEmpty(answer)) {
                char[] datas = answer.toCharArray();
                for (int j = 0; j < datas.length; j++) {
                    if (String.valueOf(datas[j]).equals(letter)) {
                        sum++;
                    }
                }
            }
        }
        return sum;
    }


    /**
     * Builds the first table after loading. It drops any existing NormalTableView in tableLayout,
     * adds a placeholder row for each student (name, stored answer, sequence number), lays them
     * out three name/answer pairs wide, and appends the new table.
     */
    private void refreshTable() {
        for (int j = 0; j < tableLayout.getChildCount(); j++) {
            if (tableLayout.getChildAt(j) instanceof NormalTableView) {
                tableLayout.removeViewAt(j);
            }
        }
        NormalTableView tableView = new NormalTableView(this);
        // The header has six columns, three name/answer pairs, and buildTableRows uses half the
        // view's reported column count as the number of students per row.
        tableView.clear().setMode(NormalTableView.TableMode.Normal).addHeader("姓名", "答案", "姓名", "答案", "姓名", "答案");
        if (studentAnswers != null && studentAnswers.size() != 0) {
            for (int i = 0; i < studentAnswers.size(); i++) {
                TableModel tableModel = new TableModel().setName(getStudentName(studentAnswers.get(i).getSequence_no()))
                        .setFlag(formatAnswer(studentAnswers.get(i).getStu_answer()))
                        .setsNum(studentAnswers.get(i).getSequence_no());
                tableModels.add(tableModel);
            }
            List<String[]> contents = buildTableRows(tableView);
            if (!contents.isEmpty()) {
                tableView.addRows(contents);
            }
        }
        tableView.refresh();
        tableLayout.addView(tableView);
    }

    /**
     * Looks up a name by sequence number with a linear scan and returns "" when the list is empty
     * or no student matches.
     */
    private String getStudentName(String sNumber) {
        if (students != null && students.size() != 0) {
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).getSequence_no().equals(sNumber)) {
                    return students.get(i).getName();
                }
            }
            return "";
        }
        return "";
    }

    private String formatAnswer(String answer) {
        if (!TextUtils.isEmpty(answer)) {

        }
        return answer;
    }

    /**
     * Redraws the table from the current tableModels only, without adding placeholder rows, after
     * a submission has replaced a row.
     */
    private synchronized void refreshSubmitTable() {
        for (int j = 0; j < tableLayout.getChildCount(); j++) {
            if (tableLayout.getChildAt(j) instanceof NormalTableView) {
                tableLayout.removeViewAt(j);
            }
        }
        NormalTableView tableView = new NormalTableView(this);
        tableView.clear().setMode(NormalTableView.TableMode.Normal).addHeader("姓名", "答案", "姓名", "答案", "姓名", "答案");
        List<String[]> contents = buildTableRows(tableView);
        if (!contents.isEmpty()) {
            tableView.addRows(contents);
        }
        tableView.refresh();
        tableLayout.addView(tableView);
    }


    /**
     * Sorts tableModels in place through TableSorter, then cuts them into rows of `column`
     * students and flattens each row into alternating name and answer strings.
     */
    private List<String[]> buildTableRows(NormalTableView tableView) {
        TableSorter.sortTables(tableModels, tableView.getmMode(), 1);
        List<String[]> contents = new ArrayList<>();
        int column = tableView.getColumnCount() / 2;
        int size;
        // The row count is rounded up. With 7 models and column 3 there are 3 rows holding 3, 3
        // and 1 students, so the last row has only 2 strings.
        if (tableModels.size() % column == 0) {
            size = tableModels.size() / column;
        } else {
            size = tableModels.size() / column + 1;
        }
        List<List<TableModel>> mainList = new ArrayList<>();
        for (int y = 1, startIndex = 0; y <= size; y++) {
            // subList returns a view into tableModels rather than a copy, so nothing here may
            // change tableModels while the rows are built.
            List<TableModel> lists = tableModels.subList(startIndex,
                    startIndex + column > tableModels.size() ? tableModels.size() : startIndex + column);
            mainList.add(lists);
            startIndex = startIndex + column > tableModels.size() ? tableModels.size() : startIndex + column;
        }

        for (int i = 0; i < mainList.size(); i++) {
            String[] values = new String[]{};
            for (int j = 0; j < mainList.get(i).size(); j++) {
                values = concatArrays(values, new String[]{mainList.get(i).get(j).getName(),
                        mainList.get(i).get(j).getFlag()});
                // A row is emitted only after its last student has been added, so an empty slice
                // adds no row.
                if (j + 1 == mainList.get(i).size()) {
                    contents.add(values);
                }
            }
        }
        return contents;
    }

    /**
     * Returns the elements of first followed by those of second, or an empty array if either one
     * is null.
     */
    private String[] concatArrays(String[] first, String[] second) {
        String[] result;
        if (first == null) result = new String[]{};
        else if (second == null) result = new String[]{};
        else {
            List<String> mList = new ArrayList<>();
            for (String value : first) mList.add(value);
            for (String value : second) mList.add(value);
            result = mList.toArray(new String[]{});
        }
        return result;
    }

    /**
     * Shows a waiting dialog and captures chartLayout at its current height into an image file on
     * an IO thread. On success it starts sending the file. On failure it dismisses the dialog and
     * reports that the Pad and PC are disconnected. The subscription is disposed when the activity
     * is destroyed.
     */
    private void exportAnswerFile() {
        showWaitingDialog();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                // filePath is set even when the capture returns empty, which then takes the error
                // branch.
                filePath = Utils.captureView(chartLayout, chartLayout.getHeight());
                if (!TextUtils.isEmpty(filePath)) {
                    e.onSuccess(filePath);
                } else {
                    e.onError(new Exception("error"));
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String value) {
                        // The dialog stays up here; it is dismissed in sendFileHeader after the PC
                        // answers "25", or through messageHandler if the transfer fails.
                        sendFileToServer();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast("您的Pad和PC软件已断开");
                    }
                });
    }


    private void sendFileToServer() {
        SerialExecutor serialExecutor = new SerialExecutor();
        // The stored path is turned into a file URI and then back into a path through
        // Utils.fileUriToPath before being handed to FileSender.
        final String path = Utils.fileUriToPath("file://" + filePath);
        FileSender fileSender = new FileSender(this, new FileTransferInfo(path, filePath));
        serialExecutor.execute(fileSender);
        fileSender.setListener(new FileSender.FileSenderListener() {
            @Override
            public void onStart() {
                // Listener callbacks go through messageHandler, so the dialog and toast for a
                // failure (what 2) run on the handler's thread.
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onFinish(FileTransferInfo info) {
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Throwable exception, FileTransferInfo info) {
                messageHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Sends a command "15" header sized to the UTF-8 length of the path, followed by the path
     * bytes. The waiting dialog is dismissed in every case, even if building or sending the frame
     * throws.
     */
    private void sendFileHeader() {
        try {
            final String path = Utils.fileUriToPath("file://" + filePath);
            if (!TextUtils.isEmpty(path)) {
                SocketHead socketHead = new SocketHead("15", 1, path.getBytes("UTF-8").length,
                        1);
                // result is built only for the debug log; the bytes actually sent are concatenated
                // again below.
                byte[] result = Utils.concatBytes(socketHead.getHeadByte(), path.getBytes("UTF-8"));
                LogUtil.logDebug("postFileName result = " + new String(result));
                SocketSender.getInstance().sendBytes(Utils.concatBytes(
                        socketHead.getHeadByte(),
                        path.getBytes("UTF-8")
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissProgressDialog();
        }

    }

    /**
     * Sends the same header-plus-path frame as sendFileHeader but with command "16". UTF-8 is a
     * charset every Java platform must support, so the catch only satisfies the checked exception.
     */
    private void sendCloseFileCommand() {
        final String path = Utils.fileUriToPath("file://" + filePath);
        try {
            SocketHead socketHead = new SocketHead("16", 1, path.getBytes("UTF-8").length,
                    1);
            byte[] result = Utils.concatBytes(socketHead.getHeadByte(), path.getBytes("UTF-8"));
            LogUtil.logDebug("closeFile result = " + new String(result));
            SocketSender.getInstance().sendBytes(Utils.concatBytes(
                    socketHead.getHeadByte(),
                    path.getBytes("UTF-8")
            ));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The close command is sent only if a file path is still set; then a cmd 6 status message
        // goes out before the activity finishes.
        if (!TextUtils.isEmpty(filePath)) {
            sendCloseFileCommand();
        }
        sendStatusCommand(true);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Sends one status message under socket command "14": cmd 6 when cancelling, 0 otherwise. It
     * describes a single question (snum 1, bnum 0) of this screen's questionType for the course
     * mapped from RightNavigationActivity.currentCourseId.
     */
    private void sendStatusCommand(boolean isCancel) {
        NewPadToServerModel contents = new NewPadToServerModel();
        if (isCancel) {
            contents.setCmd(6);
        } else {
            contents.setCmd(0);
        }
        // The name is the tail of the current millisecond time from index 10 on; for a 13-digit
        // value that is its last three digits.
        contents.setName(String.valueOf(System.currentTimeMillis()).substring(10));
        contents.setCourse(Utils.mapSubjectCode(RightNavigationActivity.currentCourseId));
        List<NewPadToServerModel.QuestionsBean> beans = new ArrayList<>();
        NewPadToServerModel.QuestionsBean questionsBean = new NewPadToServerModel.QuestionsBean();
        questionsBean.setSnum(1);
        questionsBean.setBnum(0);
        questionsBean.setType(questionType);
        beans.add(questionsBean);
        contents.setQuestions(beans);

        String bodyString = Utils.getGson().toJson(contents);
        LogUtil.logVerbose("bodyString = " + bodyString);

        try {
            SocketHead socketHead = new SocketHead("14", 1,
                    bodyString.getBytes("UTF-8").length, 1);
            // The header carries the body's UTF-8 byte length, not its character count, since the
            // body may hold non-ASCII text.
            new SocketChunkSender(this, socketHead, bodyString).send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tvLeft:
                onBackPressed();
                break;
            case R.id.tvCenter:
                // Without a socket the press is rejected before isSending flips, so the button
                // state is unchanged.
                if (!isSocketConnected()) {
                    showToast("PC服务器未连接，请稍后再试！");
                    return;
                }
                // The first press highlights the button and starts the export. The next press
                // restores its colours, closes the file on the PC if one was sent, and clears
                // filePath so onBackPressed does not close it again.
                if (!isSending) {
                    centerButton.setBackgroundColor(ContextCompat.getColor(this, R.color._ff3b30));
                    centerButton.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
                    exportAnswerFile();
                } else {
                    centerButton.setBackgroundColor(ContextCompat.getColor(this, R.color._ffffff));
                    centerButton.setTextColor(ContextCompat.getColor(this, R.color._4a4a4a));
                    if (!TextUtils.isEmpty(filePath)) {
                        sendCloseFileCommand();
                        filePath = "";
                    }
                }
                isSending = !isSending;
                break;
        }
    }
}
