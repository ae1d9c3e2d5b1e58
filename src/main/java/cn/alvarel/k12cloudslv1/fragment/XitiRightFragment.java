/*
 * Shows the right pane: a two-segment control switches between the practice list and the exam
 * list, both shown in the same MultiRecyclerView with the selected row highlighted. The lists are
 * the static ones XitiMainFragment loaded, copied in onCreate. Each row click or segment switch
 * posts a ResultBundle on the default EventBus. Practice uses code 101 with an exercise id, and
 * exams use 102 with an exam paper id; both carry the current module id and the row title. The
 * selected index for each tab is kept in a field, so switching tabs returns to the last selection.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceModel;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModel;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_xiti_right)
public class XitiRightFragment extends BaseFragment implements SegmentControl.OnSegmentControlClickListener {

    @ViewById(R.id.segmentLayout)
    SegmentControl segmentControl;

    @ViewById(R.id.recycler)
    MultiRecyclerView recyclerView;

    /**
     * The fragment's own references to the shared lists; they stay usable after XitiMainFragment
     * sets its static fields to null.
     */
    private List<LianXiResourceModel> lianxiList;
    private List<KaoShiResourceModel> kaoshiList;

    /**
     * Selected row for each tab; both start at the first row and persist across tab switches, so a
     * tab shows and reports the same row when it comes back.
     */
    private int selectedLianxiIndex = 0;
    private int selectedKaoshiIndex = 0;
    private int exerciseId;
    private int examPaperId;
    /**
     * 7 while the practice tab is showing and 8 while the exam tab is showing; put into every
     * event bundle.
     */
    private int currentModuleId;

    /**
     * Takes no arguments; all data comes from XitiMainFragment's static lists.
     */
    public static XitiRightFragment_ newInstance() {
        XitiRightFragment_ fragment = new XitiRightFragment_();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // XitiMainFragment creates this fragment only after both of its queries have run, so the
        // static lists hold their loaded values here.
        lianxiList = XitiMainFragment.lianxiResourceList;
        kaoshiList = XitiMainFragment.kaoshiResourceList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // XitiRightFragment_'s onViewChanged binds the views in onViewCreated, which runs before
        // this method, so segmentControl and recyclerView are set here.
        setupSegmentControl();
        currentModuleId = 7;
        if (lianxiList != null && lianxiList.size() != 0) {
            // The first practice row is selected on entry, but no event is posted until the user
            // taps a row or a segment.
            exerciseId = lianxiList.get(0).getExercise_id();
            recyclerView.setLoadMoreEnabled(false);
            showLianxiList();
        } else {
            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
        }
    }

    private void setupSegmentControl() {
        segmentControl.setSelectedIndex(0);
        segmentControl.setOnSegmentControlClickListener(this);
    }

    /**
     * Builds a new adapter on every call, so switching tabs redraws the list from the current
     * field values.
     */
    private void showLianxiList() {
        if (lianxiList == null || lianxiList.isEmpty()) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), new BaseAdapter() {

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                holder.setText(R.id.item_text, lianxiList.get(position).getContent());
                // The selected row gets the grey background and every other row gets white;
                // notifyDataSetChanged after a click repaints the list.
                if (position == selectedLianxiIndex) {
                    holder.getView()
                            .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._f1f1f1));
                } else {
                    holder.getView()
                            .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                }
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_textview;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return lianxiList.size();
            }

            @Override
            public void onItemClick(View v, int position) {
                // Tapping the row that is already selected does nothing, so the same event is not
                // posted twice.
                if (position != selectedLianxiIndex) {
                    selectedLianxiIndex = position;
                    exerciseId = lianxiList.get(position)
                            .getExercise_id();
                    postLianxiEvent();
                    notifyDataSetChanged();
                }
            }
        }, true);
        recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }

    private void showKaoshiList() {
        if (kaoshiList == null || kaoshiList.isEmpty()) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), new BaseAdapter() {

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                // Exam rows show their name, while practice rows show their content.
                holder.setText(R.id.item_text, kaoshiList.get(position).getName());
                if (position == selectedKaoshiIndex) {
                    holder.getView()
                            .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._f1f1f1));
                } else {
                    holder.getView()
                            .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                }
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_textview;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return kaoshiList.size();
            }

            @Override
            public void onItemClick(View v, int position) {
                if (position != selectedKaoshiIndex) {
                    selectedKaoshiIndex = position;
                    examPaperId = kaoshiList.get(position)
                            .getExam_paper_id();
                    postKaoshiEvent();
                    notifyDataSetChanged();
                }
            }
        }, true);
        recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }

    /**
     * Posts with code 101; the title falls back to "" when the list is null or empty, while
     * exerciseId keeps its last value, or 0 if it was never set.
     */
    private void postLianxiEvent() {
        Bundle bundle = new Bundle();
        bundle.putInt("exercise_id", exerciseId);
        bundle.putInt("current_module_id", currentModuleId);
        bundle.putString("title", (lianxiList != null && lianxiList.size() != 0) ? lianxiList.get(selectedLianxiIndex).getContent() : "");
        EventBus.getDefault().post(new ResultBundle(101, bundle));
    }

    /**
     * Exam counterpart of postLianxiEvent, with code 102 and the exam paper id.
     */
    private void postKaoshiEvent() {
        Bundle bundle = new Bundle();
        bundle.putInt("exam_paper_id", examPaperId);
        bundle.putInt("current_module_id", currentModuleId);
        bundle.putString("title", (kaoshiList != null && kaoshiList.size() != 0) ? kaoshiList.get(selectedKaoshiIndex).getName() : "");
        EventBus.getDefault().post(new ResultBundle(102, bundle));
    }

    @Override
    public void onSegmentControlClick(int index) {
        // Index 0 is practice and 1 is exam, and other indexes do nothing; the event is posted
        // before the list is redrawn.
        switch (index) {
            case 0:
                currentModuleId = 7;
                postLianxiEvent();
                showLianxiList();
                break;
            case 1:
                currentModuleId = 8;
                // With a null or empty exam list, examPaperId keeps its last value and the posted
                // title is "".
                if (kaoshiList != null && !kaoshiList.isEmpty()) {
                    // The exam id is taken from the selected exam row on every switch to the exam tab.
                    examPaperId = kaoshiList.get(selectedKaoshiIndex)
                            .getExam_paper_id();
                }
                postKaoshiEvent();
                showKaoshiList();
                break;
        }
    }
}
