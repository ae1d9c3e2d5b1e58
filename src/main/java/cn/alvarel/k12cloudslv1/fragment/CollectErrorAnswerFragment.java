/*
 * A dialog that lists the entries of errorList under a header row and lets the user reassign each
 * entry to a student from correctList. Both lists arrive as serializable arguments. onCreate drops
 * students whose sequence number contains "empty" and sorts the rest by sequence number as
 * strings. Tapping a row opens a horizontal popup of students, and picking one writes that
 * student's sequence number and name into the tapped entry and refreshes both lists. The close
 * button pads one-character numbers and then refuses to confirm while numbers repeat or any entry
 * still reads "--". Otherwise it hands the edited errorList to the listener, and the other button
 * only calls onCancel.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.response.YiChangNameModel;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class CollectErrorAnswerFragment extends DialogFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    /**
     * The popup edits this list in place, and the same list object is the one handed to onConfirm.
     */
    private List<YiChangNameModel> errorList;
    private List<StudentDbModel> correctList;
    private View rootView;
    private TextView closeView;
    private TextView notView;
    /**
     * Holds the correctList index of the student last picked in the popup, or -1 for none. It is
     * reset to -1 on every row tap, so a fresh popup highlights nothing and any pick counts as a
     * change.
     */
    private int selectedIndex = -1;

    /**
     * Both lists are cast to Serializable, so the List implementations passed in must be
     * serializable, such as ArrayList; otherwise the cast throws ClassCastException.
     */
    public static CollectErrorAnswerFragment newInstance(List<YiChangNameModel> errorList,List<StudentDbModel> correctList) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("error_list", (Serializable) errorList);
        bundle.putSerializable("correct_list", (Serializable) correctList);
        CollectErrorAnswerFragment collect = new CollectErrorAnswerFragment();
        collect.setArguments(bundle);
        return collect;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present, which holds when the dialog is built through newInstance;
        // getArguments() would otherwise be null here.
        errorList = (List<YiChangNameModel>) getArguments().getSerializable("error_list");
        correctList = (List<StudentDbModel>) getArguments().getSerializable("correct_list");
        // 去掉学号为空的学生，并按学号排序
        if (correctList != null && !correctList.isEmpty()) {
            // Removing at i shifts later items left, so i is stepped back to recheck the same
            // index. For example, with ["empty1", "03"], index 0 is removed, "03" moves to index
            // 0, and i-- makes the next pass read it. Every student needs a non-null sequence
            // number.
            for (int i = 0; i < correctList.size(); i++) {
                StudentDbModel model = correctList.get(i);
                if (model.getSequence_no().contains("empty")) {
                    correctList.remove(i);
                    i--;
                }
            }
            // The comparison is on strings, not numbers: "10" sorts before "9", while numbers of
            // equal length order as expected, e.g. "02" before "10".
            Collections.sort(correctList, new Comparator<StudentDbModel>() {
                @Override
                public int compare(StudentDbModel m1, StudentDbModel m2) {
                    return m1.getSequence_no().compareTo(m2.getSequence_no());
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to be called before the window gets its content, so it is done
        // here before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // rootView is inflated and wired only once and then reused when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pop_quesition_rate, container);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.yichang_name_recycler);
            closeView = (TextView) rootView.findViewById(R.id.tvClose);
            notView = (TextView) rootView.findViewById(R.id.tvNot);
            closeView.setOnClickListener(this);
            notView.setOnClickListener(this);
        }
        // A reused rootView may still be attached to its old parent, and returning it unchanged
        // would fail when it is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The close button runs its steps in order. Padding comes first, so "5" and "05" both
        // become "05" and count as duplicates. Then come the duplicate check and the "--" check. A
        // failed check shows a toast and returns without calling the listener.
        switch (v.getId()) {
            case R.id.tvClose:
                padSingleDigitNumbers();
                if (!hasNoDuplicateNumbers()) {
                    Toast.makeText(getActivity(), "有重复的学号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isAllCorrected()) {
                    Toast.makeText(getActivity(), "有不存在的学号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // If setListener was never called, both buttons do nothing beyond the checks.
                if (listener != null) {
                    listener.onConfirm(errorList);
                }
                break;
            case R.id.tvNot:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }

    }

    /**
     * 是否都一致
     *
     * @return true -没有问题;false -有问题
     */
    private boolean isAllCorrected() {
        // Returns false at the first entry whose bei_pi_gai_ren equals "--". An empty errorList
        // returns true, and each entry needs a non-null bei_pi_gai_ren.
        for (YiChangNameModel model : errorList) {
            if (model.getBei_pi_gai_ren().equals("--")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 重复
     *
     * @return true - 没有重复; false - 有重复
     */
    private boolean hasNoDuplicateNumbers() {
        // Compares the count of numbers with the count of distinct numbers in a HashSet. For
        // example, ["01","02","01"] gives 3 against 2 and returns false.
        List<String> numbers = new ArrayList<>();
        for (YiChangNameModel model : errorList) {
            numbers.add(model.getNumber());
        }
        if (numbers.size() == new HashSet(numbers).size()) {
            return true;
        }
        return false;
    }

    /**
     * Only one-character numbers get a leading "0", so "7" becomes "07" while "12" and "" stay
     * unchanged. The padding changes errorList itself and remains even when confirmation is then
     * rejected.
     */
    private void padSingleDigitNumbers() {
        for (YiChangNameModel model : errorList) {
            if (model.getNumber().length() == 1) {
                model.setNumber("0" + model.getNumber());
            }
        }
    }

    /**
     * onConfirm receives errorList only after padding and both checks have passed.
     */
    public interface OnCollectActionListener {

        void onConfirm(List<YiChangNameModel> nameModels);

        void onCancel();
    }

    public OnCollectActionListener listener;

    public void setListener(OnCollectActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizes the dialog to half the screen in each direction, taking index 0 of getScreenSize
        // for the width and index 1 for the height. rootView must already have layout params,
        // which onCreateView's attachment provides.
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.width = DisplayUtil.getScreenSize(getActivity())[0] / 2;
        lp.height = DisplayUtil.getScreenSize(getActivity())[1] / 2;
        rootView.setLayoutParams(lp);
        // Taps outside the dialog do not dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        setupErrorList();
    }

    private void setupErrorList() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder viewHolder, int position) {
                // Position 0 is the header row and has nothing to bind. Every other position p
                // shows errorList entry p - 1, e.g. position 3 shows errorList.get(2).
                if (position != 0) {
                    TextView pigaiView = (TextView) viewHolder.findView(R.id.pigai);
                    TextView beipigaiView = (TextView) viewHolder.findView(R.id.beipigai);
                    TextView numberView = (TextView) viewHolder.findView(R.id.number);
                    TextView resonView = (TextView) viewHolder.findView(R.id.reson);
                    pigaiView.setText(errorList.get(position - 1).getPi_gai_ren());
                    beipigaiView.setText(errorList.get(position - 1).getBei_pi_gai_ren());
                    numberView.setText(errorList.get(position - 1).getNumber());
                    resonView.setText(errorList.get(position - 1).getReson());
                }
            }

            @Override
            public int getViewType(int i) {
                // Returns a layout resource id per position: the header layout at 0 and the row
                // layout everywhere else.
                int layoutId = R.layout.item_yichang;
                if (i == 0) {
                    layoutId = R.layout.item_yichang_top;
                }
                return layoutId;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                // Adds one item for the header, so an empty errorList still shows the header row.
                return errorList.size() + 1;
            }

            @Override
            public void onItemClick(View view, int position) {
                // Row 0 is the header and has no errorList entry to edit.
                if (position == 0) {
                    return;
                }
                // Clearing the selection makes the popup open with no student highlighted and
                // makes the first tap on any student count as a change.
                selectedIndex = -1;
                showNumberPopup(view, position - 1);
            }
        });
    }

    /**
     * position is the errorList index, already shifted past the header. Inside onBindItem it is
     * shadowed by the adapter's own parameter, while onItemClick uses this outer value to pick the
     * entry to edit.
     */
    private void showNumberPopup(View anchorView, final int position) {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.collect_number_popup,null);
        popView.measure(0,0);
        RecyclerView rlvPopup = (RecyclerView) popView.findViewById(R.id.rlvPopup);
        // Each row tap builds a new PopupWindow, half the screen wide and as tall as its content,
        // and stores it in the field that onItemClick dismisses.
        popupWindow = new PopupWindow(popView, DisplayUtil.getScreenSize(getActivity())[0] / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // With a background drawable set, the focusable popup is dismissed by touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        rlvPopup.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder viewHolder, int position) {

                TextView nameView = (TextView) viewHolder.findView(R.id.tvName);
                TextView numberView = (TextView) viewHolder.findView(R.id.tvNumber);
                nameView.setText(correctList.get(position).getName());
                numberView.setText(correctList.get(position).getSequence_no());
                // Highlights the student picked last in white on red, and every other student gets
                // dark text on grey.
                if (selectedIndex == position) {
                    nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                    numberView.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                    viewHolder.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ff3b30));
                } else {
                    nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color._4a4a4a));
                    numberView.setTextColor(ContextCompat.getColor(getActivity(), R.color._4a4a4a));
                    viewHolder.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._f1f1f1));
                }
            }

            @Override
            public int getViewType(int i) {
                return R.layout.item_popup_number;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return correctList.size();
            }

            @Override
            public void onItemClick(View view, int i) {
                // Picking a different student copies that student's sequence number and name into
                // the edited entry. It then rebinds both the popup and the dialog list and closes
                // the popup. Tapping the already selected student does nothing.
                if (selectedIndex != i) {
                    selectedIndex = i;
                    errorList.get(position).setNumber(correctList.get(i).getSequence_no());
                    errorList.get(position).setBei_pi_gai_ren(correctList.get(i).getName());
                    notifyDataSetChanged();
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    popupWindow.dismiss();
                }
            }
        });
        // showAsDropDown places the popup below the tapped row, and the -30 y offset pulls it up
        // by 30 pixels so it overlaps that row.
        rlvPopup.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        popupWindow.showAsDropDown(anchorView, 0, -30);
    }

}
