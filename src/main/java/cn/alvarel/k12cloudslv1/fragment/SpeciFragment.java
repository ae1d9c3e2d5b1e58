/*
 * Shows the students of one class in a grid, lets the user mark up to maxCount of them, and
 * reports the marked set when Start or End is pressed. Students are loaded from the database in
 * onActivityCreated. The online flag of each StudentDbModel doubles as its highlight in the grid,
 * so onResume, onPause and onDetach restore or reset it. Item clicks toggle membership in
 * selectedStudents. Start and End build a JSON array of sequence numbers, pass it to the host
 * through OnAssignListener and send it over the socket with flag S or P.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.k12cloudslv1.BaseSocketFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(value = R.layout.specified_fragment)
public class SpeciFragment extends BaseSocketFragment implements View.OnClickListener {

    @ViewById(R.id.rv_students)
    RecyclerView studentRecycler;
    @ViewById(R.id.tvStart)
    TextView startText;
    @ViewById(R.id.tvEnd)
    TextView endText;
    private List<StudentDbModel> students;
    private int classId;
    private int showFlag;
    /**
     * Holder last bound by the adapter; it is only read inside onBindItem.
     */
    private BaseViewHolder currentHolder;
    OnAssignListener listener;
    /**
     * 0 after Start and 1 after End; passed on to the listener.
     */
    private int mode;
    /**
     * Rebuilt on every Start or End click and also sent by sendFlagMessage.
     */
    private JSONArray assignList = null;
    protected List<StudentDbModel> selectedStudents = null;
    private int maxCount = 0;
    /**
     * True between a Start click and the next End click; while true, item taps are ignored so the
     * selection cannot change mid-check.
     */
    private boolean selecting = false;
    private int startIndex = 0;
    private int selectedIndex = -1;
    /**
     * Nothing in this class changes it, so onAssign always receives 1.
     */
    private int pageSize = 1;
    /**
     * Grid column count; replaced in onActivityCreated by Utils.classifyNameLength when any
     * students are loaded.
     */
    private int spanCount = 1;


    /**
     * Builds the generated subclass and stores the limit and class id that onActivityCreated reads
     * back.
     */
    public static SpeciFragment newInstance(int maxCount,int classId) {
        SpeciFragment_ fragment = new SpeciFragment_();
        Bundle arguments = new Bundle();
        arguments.putInt("class_id", classId);
        arguments.putInt("MAX_COUNT", maxCount);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnAssignListener; otherwise attaching fails with
            // ClassCastException.
            listener = (OnAssignListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        maxCount = getArguments().getInt("MAX_COUNT");
        classId = getArguments().getInt("class_id");
        selectedStudents = new ArrayList<>();
        // Loads the students of this class whose sequence number is not the empty string.
        students =  DbUtil.getStudentService().queryBuilder().where(StudentModelDao.Properties.Class_id.eq(classId))
                .where(StudentModelDao.Properties.Sequence_no.notEq("")).build().list();

        if (students.size() > 0) {
            // Students whose sequence number contains "empty" are dropped. The i-- makes the loop
            // re-check the index that the next student shifts into, so two such students in a row
            // are both removed.
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).getSequence_no().contains("empty")) {
                    students.remove(i);
                    i--;
                }
            }
            spanCount=  Utils.classifyNameLength(students);
        }

        // onActivityCreated follows onViewCreated, so startText, endText and studentRecycler are
        // already bound when this runs.
        setupRecycler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The online flag drives the highlight in onBindItem, so it is restored from
        // selectedStudents to match the kept selection.
        for (int i = 0; i < students.size(); i++) {
            students.get(i).setOnline(selectedStudents.contains(students.get(i)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears every highlight while paused; onResume rebuilds them from selectedStudents.
        for (int i = 0; i < students.size(); i++) {
            students.get(i).setOnline(false);
        }
    }

    public void setupRecycler() {
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);


        if (students.size() == 0 && students == null) {
            return;
        }

        studentRecycler.setLayoutManager(layoutManager);
        studentRecycler.setAdapter(new BaseAdapter() {

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                currentHolder = holder;
                RelativeLayout rl = (RelativeLayout) currentHolder.findView(R.id.iv_root);
                TextView textView = (TextView) currentHolder.findView(R.id.studentName);


                if (students.size() > 0) {
                    textView.setText(students.get(position).getName());
                }
                // The online flag picks the highlighted style for a chosen student and the plain
                // style otherwise.
                if (students.get(position).isOnline()) {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                    rl.setBackgroundResource(R.drawable.back_speci);
                } else {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color._4a4a4a));
                    rl.setBackgroundResource(R.drawable.back_speci_onlie);
                }

                Utils.autoScaleText(textView);
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_studentselector;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return students.size();
            }

            @Override
            @SuppressLint("StringFormatInvalid")
            public void onItemClick(View view, int position) {

                // Taps are ignored while a check is running.
                if (selecting) {
                    return;
                }
                StudentDbModel currentStudent = students.get(position);
                //如果选择超过maxCount则不能选择

                if (selectedStudents.size()+1 > maxCount) {
                    // Reached when the list is already full. With maxCount 3 and 3 selected,
                    // tapping an unselected student (online false) only shows the limit toast.
                    // Tapping a selected one removes it, leaving 2, and clears its highlight.
                    if (!currentStudent.isOnline()) {
                        showToast(getString(R.string.over_max_count_student, maxCount), Toast.LENGTH_LONG);
                        return;
                    } else {
                        toggleStudent(currentStudent);
                        currentStudent.setOnline(false);
                        setStartText(getString(R.string.start_with_count, selectedStudents.size()));
                        setEndText(getString(R.string.end_with_count, selectedStudents.size()));
                    }
                } else {
                    //没有超过maxCount则可以选择
                    toggleStudent(currentStudent);
                    // The labels show the count while anything is selected and fall back to the
                    // plain labels when the last student is removed.
                    if (selectedStudents.size() > 0) {
                        setStartText(getString(R.string.start_with_count, selectedStudents.size()));
                        setEndText(getString(R.string.end_with_count, selectedStudents.size()));

                    } else {
                        setStartText("开始");
                        setEndText("结束");
                    }
                    // Flipping online after the toggle keeps the highlight in step with membership
                    // in selectedStudents.
                    if (currentStudent.isOnline()){
                        currentStudent.setOnline(false);
                    }else {
                        currentStudent.setOnline(true);
                    }

                }

                // Rebinds every item so the changed highlight is drawn.
                notifyDataSetChanged();
            }
        });
        LogUtil.logVerbose("selectedStudents" + selectedStudents.size()+selectedStudents.toString());
        studentRecycler.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * Adds the student if absent and removes it if present; matching goes through
     * StudentDbModel.equals.
     */
    public void toggleStudent(StudentDbModel student) {
        if (selectedStudents.contains(student)) {
            selectedStudents.remove(student);
        } else {
            selectedStudents.add(student);
        }
    }


    public void setStartText(String text) {
        startText.setText(text);
    }

    public void setEndText(String text) {
        endText.setText(text);
    }


    public boolean isSelecting() {
        return selecting;
    }

    private void showToast(String msg, int duration) {
        Toast.makeText(getActivity(), msg, duration).show();
    }


    @Override
    public void onClick(View v) {

        // Start needs at least one selected student. It locks selection, reports mode 0 and swaps
        // the Start label for End.
        if (v.getId() == R.id.tvStart) {
            if (selectedStudents.size() > 0) {
                selecting = true;
                showFlag=1;
                mode = 0;
                assignList= new JSONArray();
                for (int i = 0; i < selectedStudents.size(); i++) {
                    // Students whose sequence number starts with "e" are left out of assignList,
                    // but the count passed on is still selectedStudents.size(), so the two can
                    // differ: 3 selected with one such student give a 2-entry list and a count of
                    // 3.
                    if (!selectedStudents.get(i).getSequence_no().startsWith("e")){
                        assignList.put(selectedStudents.get(i).getSequence_no());
                    }
                    LogUtil.logVerbose("Assignlist"+assignList.toString());
                }
                listener.onAssign(showFlag,assignList, selectedStudents.size(), mode, pageSize);
                endText.setVisibility(View.VISIBLE);
                startText.setVisibility(View.GONE);
                sendFlagMessage("S");
            } else {
                showToast("请选择抽查学生");
            }
        } else if (v.getId()==R.id.tvEnd) {
            // End unlocks selection and reports mode 1 with the same list building as Start, even
            // when nothing is selected, then shows Start again.
            selecting = false;
            showFlag=1;
            mode = 1;
            assignList= new JSONArray();
            for (int i = 0; i < selectedStudents.size(); i++) {
                if (!selectedStudents.get(i).getSequence_no().startsWith("e")){
                    assignList.put(selectedStudents.get(i).getSequence_no());
                }
                LogUtil.logVerbose("Assignlist"+assignList.toString());
            }
            listener.onAssign(showFlag,assignList, selectedStudents.size(), mode, pageSize);
            startText.setVisibility(View.VISIBLE);
            endText.setVisibility(View.GONE);

            sendFlagMessage("P");
        }
    }


    public interface OnAssignListener {
        public void onAssign(int showFlag,JSONArray assignList, int assignCount, int mode, int pageSize);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Clears the listener and the highlight flag on every loaded student.
        for (int i = 0; i < students.size(); i++) {
            students.get(i).setOnline(false);
        }
    }
    /**
     * Sends the current selection to the socket peer as a JSON object with Flag, RandomQuantity
     * (the selected count), IsShow and AssignList, framed by a SocketHead header.
     */
    private void sendFlagMessage(String flag) {
        JSONObject params = new JSONObject();
        try {
            params.put("Flag", flag);

            if (flag.equals("S")) {
                params.put("RandomQuantity", selectedStudents.size());
                params.put("IsShow", showFlag);
                params.put("AssignList", assignList);

            } else if (flag.equals("P")) {
                params.put("RandomQuantity", selectedStudents.size());
                params.put("IsShow", showFlag);
                params.put("AssignList", assignList);
            }
            // The header is built with type "19" and the payload's UTF-8 byte length, which
            // differs from its character count for non-ASCII text; the JSON bytes follow the
            // header directly.
            byte[] result_ = Utils.concatBytes(new byte[][]{new SocketHead("19", 1, params.toString().getBytes("UTF-8").length, 1).getHeadByte(),
                    params.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result_));
            SocketSender.getInstance().sendBytes(result_);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


}
