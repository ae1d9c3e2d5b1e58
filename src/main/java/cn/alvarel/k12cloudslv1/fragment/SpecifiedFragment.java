/*
 * Shows one class's students from the local database in a seven-column grid, lets the user select
 * up to maxCount of them, and sends start, stop and close status packets through the shared
 * SocketSender. newInstance stores the count and class id as arguments; onCreate reads them and
 * builds the adapter; onActivityCreated then wires the clicks, the grid decoration and a selection
 * interceptor that caps the selection and relabels the buttons. Start and end clicks toggle
 * randomRunning, swap which button is visible, notify the host through OnStateChangeListener and
 * call sendStatus. sendStatus rebuilds assignList from the adapter's current selection before it
 * writes the JSON body. The host activity must implement OnStateChangeListener, or onAttach
 * throws.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.k12cloudslv1.BaseSocketFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.MoreTaskActivity_;
import cn.alvarel.k12cloudslv1.adapter.SelectionInterceptor;
import cn.alvarel.k12cloudslv1.adapter.StudentGridAdapter;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.GridDecoration;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.specified_fragment)
public class SpecifiedFragment extends BaseSocketFragment implements View.OnClickListener{
    @ViewById(R.id.rv_students)
    RecyclerView recyclerView;
    @ViewById(R.id.tvStart)
    TextView startTextView;
    @ViewById(R.id.tvEnd)
    TextView endTextView;
    @ViewById(R.id.btn_more_task)
    IconTextView moreTaskButton;
    @ViewById(R.id.studentName)
    TextView studentNameView;

    /**
     * Host activity, set in onAttach and cleared in onDetach; onClick calls it without a null
     * check, so clicks must arrive while the fragment is attached.
     */
    OnStateChangeListener listener;

    private StudentGridAdapter adapter;
    /**
     * Every student whose class id equals classId, loaded once in onCreate and handed to the
     * adapter.
     */
    private List<StudentDbModel> students;
    /**
     * Sequence numbers of selected students that do not start with "e"; refreshSelection replaces
     * the whole array.
     */
    private JSONArray assignList;
    /**
     * Latest selection snapshot from the adapter; its size is sent as RandomQuantity.
     */
    private List<StudentDbModel> randomStudents;
    /**
     * Upper bound on the number of selected students, read from the MAX_COUNT argument.
     */
    private int maxCount;
    /**
     * Value passed to the listener and sent as isShow; both the start and the end click set it to
     * 1.
     */
    private int showState;

    private int classId;

    /**
     * True from a start click until an end click; while set, the more-task button only shows a
     * toast.
     */
    private boolean randomRunning = false;

    /**
     * Instantiates SpecifiedFragment_ rather than this class, so that the view binding in that
     * subclass runs; these argument keys must match the ones onCreate reads.
     */
    public static SpecifiedFragment newInstance(int count, int classId) {
        Bundle args = new Bundle();
        SpecifiedFragment_ fragment = new SpecifiedFragment_();
        args.putInt("class_id", classId);
        args.putInt("MAX_COUNT", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnStateChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless arguments were set, so a fragment created any way
        // other than newInstance fails here.
        maxCount = getArguments().getInt("MAX_COUNT");
        classId = getArguments().getInt("class_id");
        assignList = new JSONArray();
        // Keeps only rows whose Class_id equals classId; an id with no students gives an empty
        // grid.
        students = DbUtil.getStudentService().queryBuilder().where(StudentModelDao.Properties.Class_id.eq(classId)).build().list();
        adapter = new StudentGridAdapter(getActivity(), students);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUpViews();
    }

    /**
     * Dereferences the bound views, so it must run after they are bound, which is why
     * onActivityCreated calls it.
     */
    public void setUpViews() {
        startTextView.setOnClickListener(this);
        endTextView.setOnClickListener(this);
        moreTaskButton.setOnClickListener(this);

        // The selection is first taken at setup and read again before each start or end packet. Sequence numbers starting with "e" are kept out
        // of assignList, but RandomQuantity counts every entry, so the two can differ.
        randomStudents = getAdapter().getSelection();
        for (int i = 0; i < randomStudents.size(); i++) {
            if(!randomStudents.get(i).getSequence_no().startsWith("e")) {
                assignList.put(randomStudents.get(i).getSequence_no());
            }
            LogUtil.logVerbose("Assignlist"+assignList.toString());
        }

        // Seven items per grid row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 7);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridDecoration(getActivity(), 5, 0) {
            @Override
            public boolean[] getDividerEdges(int position) {
                // One flag per edge of the item, indexed as GridDecoration expects
                boolean[] edges = {false, false, false, false};
                // Position 0 gets no edges; other positions alternate by parity: position 4 sets
                // flags 0 and 3, position 7 sets flags 2 and 3.
                if (position == 0) {
                    return edges;
                }
                int posMod = position % 2;
                switch (posMod) {
                    case 0:
                        edges[0] = true;
                        edges[3] = true;
                        break;
                    case 1:
                        edges[2] = true;
                        edges[3] = true;
                        break;
                    default:
                        break;
                }
                return edges;
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setSelectionListener(new SelectionInterceptor() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public boolean canSelect(int position, StudentDbModel model, boolean isSelected, int current) {
                boolean result = true;
                current += isSelected ? -1 : 1;
                if (current > maxCount) {
                    showToast(getString(R.string.over_max_count_student, maxCount), Toast.LENGTH_LONG);
                    result = false;
                } else {
                    setStartText(getString(R.string.start_with_count, current));
                    setEndText(getString(R.string.end_with_count, current));
                }
                return result;
            }
        });
    }

    public void setStartText(final String string) {
        startTextView.setText(string);
    }

    public void setEndText(final String string) {
        endTextView.setText(string);
    }

    public boolean isRandomRunning() {
        return randomRunning;
    }

    private void showToast(final String message, int longLifecycle) {
        Toast.makeText(getActivity(), message, longLifecycle).show();
    }

    @Override
    public void onClick(View v) {
        // Start: marks the run active, shows only the end button and sends "S" built from the
        // refreshed selection.
        if (v.getId() == R.id.tvStart) {
            randomRunning = true;
            showState = 1;
            listener.onShowStateChanged(showState);

            endTextView.setVisibility(View.VISIBLE);
            startTextView.setVisibility(View.GONE);
            sendStatus("S");


        } else if (v.getId() == R.id.tvEnd) {
            // End: clears the running flag, shows only the start button and sends "P".
            randomRunning = false;
            showState = 1;
            listener.onShowStateChanged(showState);
            startTextView.setVisibility(View.VISIBLE);
            endTextView.setVisibility(View.GONE);
            sendStatus("P");
        } else {
            // The only other view with this listener is moreTaskButton; while a run is active it
            // is refused, otherwise a "C" packet goes out before MoreTaskActivity_ starts.
            if (randomRunning) {
                showToast("请先停止随机问答");
            } else {
                sendStatus("C");
                MoreTaskActivity_.intentBuilder(getActivity()).start();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public StudentGridAdapter getAdapter() {
        return adapter;
    }

    /**
     * "S" and "P" re-read the selection first and add RandomQuantity, isShow and Assignlist; "C",
     * or any other flag, sends only Flag.
     */
    private void sendStatus(String flag) {
        if (flag.equals("S") || flag.equals("P")) {
            refreshSelection();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Flag", flag);
            if (flag.equals("S")) {
                jsonObject.put("RandomQuantity", randomStudents.size());
                jsonObject.put("isShow", showState);
                jsonObject.put("Assignlist", assignList);
            } else if (flag.equals("P")) {
                jsonObject.put("RandomQuantity", randomStudents.size());
                jsonObject.put("isShow", showState);
                jsonObject.put("Assignlist", assignList);
            }

            // Packet: header carrying the body length, followed by the UTF-8 JSON body
            SocketHead head = new SocketHead("19", 1, jsonObject.toString().getBytes("UTF-8").length, 1);
            byte[] headBytes = head.getHeadByte();
            byte[] bodyBytes = jsonObject.toString().getBytes("UTF-8");
            byte[] result = Utils.concatBytes(headBytes, bodyBytes);
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new array instead of appending, so repeated starts do not pile up entries. For
     * example, sequence numbers "3", "e1", "7" give ["3","7"], while RandomQuantity is 3.
     */
    private void refreshSelection() {
        randomStudents = getAdapter().getSelection();
        assignList = new JSONArray();
        for (int i = 0; i < randomStudents.size(); i++) {
            if (!randomStudents.get(i).getSequence_no().startsWith("e")) {
                assignList.put(randomStudents.get(i).getSequence_no());
            }
        }
    }

    /**
     * Receives showState on every start and end click.
     */
    public interface OnStateChangeListener {
        void onShowStateChanged(int showState);
    }
}
