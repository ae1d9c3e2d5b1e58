/*
 * Dialog fragment for composing one questionnaire item: a title, two to six answer options
 * lettered from A, and a selection type; the finished model is sent over EventBus. lazyLoad seeds
 * two blank options and a model whose type is -1, meaning unset. onActivityCreated builds a fixed
 * three-row outer list whose rows bind the title editor, the option list and the type grid.
 * questionItems is shared by all of these: the option list edits, adds and removes entries, and
 * the type grid records its choice both as the model's 1-based select type and as the select flag
 * on the matching entry. Every add or remove rebuilds both inner lists from scratch.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.k12cloudslv1.BaseDialogFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.response.WenjuanModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_wenjuan_xinzeng)
public class WenjuanXinzengFragment extends BaseDialogFragment {


    /**
     * Injected by the subclass in onViewChanged; it must be non-null by onActivityCreated, which
     * calls initMainList.
     */
    @ViewById(R.id.wenjuan_dialog_recyclee)
    RecyclerView mainRecycler;

    /**
     * Assigned only when the outer list binds its rows, so titleEdit is null until row 0 has been
     * bound, yet onViewClick and hideKeyboard dereference it.
     */
    EditText titleEdit;
    RecyclerView questionRecycler;
    RecyclerView selectTypeRecycler;
    BaseAdapter questionAdapter;
    BaseAdapter selectTypeAdapter;

    /**
     * Built in lazyLoad. The finish handler writes time, list and title into it, and the type grid
     * writes its select type.
     */
    private WenjuanModel wenjuanModel = null;
    /**
     * Option entries in display order. Index i is shown as letter indexToLetter(i), and the same
     * list backs the type grid, so its size is also the number of type cells.
     */
    private ArrayList<WenjuanModel.itemEntity> questionItems = new ArrayList<>();

    @Override
    protected void lazyLoad() {
        // Two blank options form the minimum set; positions 0 and 1 never get a delete control.
        questionItems.add(0, new WenjuanModel.itemEntity("", false));
        questionItems.add(1, new WenjuanModel.itemEntity("", false));
        // A select type of -1 means no type has been chosen, and the finish handler refuses to
        // post while it stays -1.
        wenjuanModel = new WenjuanModel("", -1, questionItems);
    }

    /**
     * Returns the view-binding subclass with an empty arguments bundle.
     */
    public static WenjuanXinzengFragment_ newInstance() {
        WenjuanXinzengFragment_ fragment = new WenjuanXinzengFragment_();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dialogHost.onStateChanged(false);

        // The view was bound in onViewCreated, which the fragment lifecycle runs before
        // onActivityCreated, so mainRecycler is available here.
        initMainList();

    }

    @Click({R.id.wenjuan_dialog_back, R.id.wenjuan_dialog_wancheng})
    public void onViewClick(View v) {

        switch (v.getId()) {
            case R.id.wenjuan_dialog_back://返回
                // Leaves without asking only when the title is empty and the option count is still
                // the initial two. Any other state asks for confirmation first, and the negative
                // button just closes the dialog, leaving the fragment open.
                if (TextUtils.isEmpty(titleEdit.getText().toString()) && questionItems.size() == 2) {
                    dialogHost.popOrFinish();
                } else {
                    AlertDialog alterDialog = new AlertDialog.Builder(getActivity())
                            .setMessage("取消创建，输入内容将被清空")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialogHost.popOrFinish();
                                }
                            }).setNegativeButton("取消", null).create();
                    alterDialog.show();
                }

                break;

            case R.id.wenjuan_dialog_wancheng:
                // The timestamp is taken when finish is pressed and is stored even if the
                // validation below fails; a later successful press overwrites it.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                Date date = new Date(System.currentTimeMillis());
                wenjuanModel.setTime(dateFormat.format(date));
                wenjuanModel.setList(questionItems);
                wenjuanModel.setTitle(titleEdit.getText().toString());
                // Checks run in order: title, then each option's text, then type. The first
                // failure shows its toast and nothing is posted. For example, with the title
                // filled, option A "yes" and option B empty, the check stops at B with the
                // empty-option toast.
                if (TextUtils.isEmpty(wenjuanModel.getTitle())) {//标题为空
                    showToast("主题不能为空");
                } else {
                    for (int i = 0; i < wenjuanModel.getList().size(); i++) {
                        if (TextUtils.isEmpty(wenjuanModel.getList().get(i).getQuestion())) {//出现空选项
                            showToast("不能出现空选项");
                            return;
                        }
                    }
                    if (wenjuanModel.getSelectType() == -1) {//没有设置类型
                        showToast("请设置类型");
                    } else {
                        // The dialog is popped before the event is posted. The model travels
                        // serialized in a bundle under the key "model", with result code 10.
                        dialogHost.popOrFinish();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", wenjuanModel);
                        EventBus.getDefault().post(new ResultBundle(10, bundle));

                    }
                }

                break;
        }


    }

    private void initMainList() {

        // The outer list always has exactly three rows, one for each part of the form.
        mainRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mainRecycler.setHasFixedSize(true);
        mainRecycler.setAdapter(new BaseAdapter() {

            @Override
            public int getItemCount() {
                return 3;
            }

            // Each row's value is a layout resource id. With three items only positions 0 to 2
            // occur, so the trailing 0 is reached only if getItemCount changes.
            @Override
            public int getViewType(int position) {
                switch (position) {
                    case 0:
                        return R.layout.item_wenjuan_edit_1;
                    case 1:
                        return R.layout.item_wenjuan_recy_2;
                    case 2:
                        return R.layout.item_wenjuan_text_3;
                }

                return 0;
            }

            @Override
            public void onBindItem(BaseViewHolder viewHolder, int position) {


                switch (position) {
                    case 0:
                        titleEdit = (EditText) viewHolder.findView(R.id.wenjuan_dialog_edit);
                        titleEdit.setClickable(true);
                        // The watcher only reacts to length; the title text itself is read from
                        // titleEdit at finish time.
                        titleEdit.addTextChangedListener(new TextLengthWatcher());
                        break;
                    case 1:
                        questionRecycler = (RecyclerView) viewHolder.findView(R.id.wenjuan_dialog_recycle);
                        initQuestionList();
                        break;

                    case 2:
                        // Row 2's layout uses the same inner view id as row 1, but each lookup is
                        // scoped to its own view holder, so the two fields get different views.
                        selectTypeRecycler = (RecyclerView) viewHolder.findView(R.id.wenjuan_dialog_recycle);
                        selectTypeRecycler.setVisibility(View.VISIBLE);
                        initSelectTypeList();
                        break;


                }
            }


            @Override
            public boolean isClickEnabled() {

                return false;
            }
        });


    }

    /**
     * 初始化问题列表
     */
    private void initQuestionList() {

        // Called again after every add or remove. A fresh layout manager and adapter make every
        // row re-bind from questionItems instead of updating single rows.
        questionRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        questionRecycler.setHasFixedSize(true);
        questionAdapter = new BaseAdapter() {
            @Override
            public int getItemCount() {

                // Allows up to six options. Below six, an extra footer row is appended as the add
                // control: with 3 options there are 4 rows, index 3 being the footer; with 6
                // options there is no footer.
                if (questionItems.size() == 6) {
                    return questionItems.size();
                } else {
                    return questionItems.size() + 1;
                }
            }

            @Override
            public int getViewType(int position) {
                // The position equal to the option count is exactly the footer index, because
                // options occupy 0 to size-1.
                if (position == questionItems.size()) {
                    return R.layout.item_wenjuan_dialog_list_bo;
                } else {
                    return R.layout.item_wenjuan_dialog_list;
                }

            }

            @Override
            public void onBindItem(BaseViewHolder viewHolder, final int position) {

                if (position != questionItems.size()) {
                    LinearLayout imgLayout = (LinearLayout) viewHolder.findView(R.id.item_wenjuan_img_layout);

                    TextView itemText = (TextView) viewHolder.findView(R.id.item_wenjuan_list_text);
                    EditText itemEdit = (EditText) viewHolder.findView(R.id.item_wenjuan_list_edit);
                    // Labels come from the position, so after a removal the options below it move
                    // up one letter.
                    itemText.setText((String.valueOf(indexToLetter(position))));
                    itemEdit.setText(questionItems.get(position).getQuestion());
                    itemEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Writes the text into the entry captured by position at bind time.
                            // Since the whole list is rebuilt after every add or remove, the
                            // positions match the current entries.
                            questionItems.get(position).setQuestion(s.toString());
                        }
                    });

                    // Only the third and later options get a delete control, which keeps at least
                    // two options.
                    if (position > 1) {

                        imgLayout.setVisibility(View.VISIBLE);
                        imgLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                questionItems.remove(position);
                                // The type grid selection is positional: keep the chosen cell
                                // highlighted, or clear the type once its cell no longer exists.
                                int type = wenjuanModel.getSelectType();
                                // Select type is 1-based. With five options and type 5 chosen,
                                // removing one leaves four, so 5 > 4 clears the type. With type 2
                                // chosen, the flag is put back on index 1, whichever entry now
                                // sits there.
                                if (type > questionItems.size()) {
                                    wenjuanModel.setSelectType(-1);
                                    type = -1;
                                }
                                for (int i = 0; i < questionItems.size(); i++) {
                                    questionItems.get(i).setSelect(i == type - 1);
                                }

                                // Both lists rebuild because the option count drives the row count
                                // of each.
                                WenjuanXinzengFragment.this.initQuestionList();
                                WenjuanXinzengFragment.this.initSelectTypeList();
                            }
                        });

                    } else {
                        imgLayout.setVisibility(View.INVISIBLE);
                    }

                }
            }

            @Override
            public boolean isClickEnabled() {
                return true;

            }

            @Override
            public void onItemClick(View view, int position) {
                // Only the footer adds an option, and the count check repeats the six-option
                // limit. The new blank, unselected entry goes at the end.
                if (position == questionItems.size() && questionItems.size() != 6) {
                    questionItems.add(position, new WenjuanModel.itemEntity("", false));
                    WenjuanXinzengFragment.this.initQuestionList();
                    WenjuanXinzengFragment.this.initSelectTypeList();
                }
            }
        };

        questionRecycler.setAdapter(questionAdapter);
    }

    /**
     * A为0，以此类推
     */
    public static char indexToLetter(int index) {

        // 65 is the character code of 'A', so index 0 gives 'A' and index 2 gives 'C'. The
        // six-option limit keeps the result within A to F.
        char c = (char) (65 + index);
        return c;
    }

    /**
     * 选择
     */
    private void initSelectTypeList() {

        // Three cells per row, so six options fill two rows.
        selectTypeRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        selectTypeRecycler.setHasFixedSize(true);
        selectTypeAdapter = new BaseAdapter() {
            @Override
            public int getItemCount() {

                // One cell per option, so the largest count offered equals the option count.
                return questionItems.size();
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_wenjuan_dialog_grid;
            }

            @Override
            public void onBindItem(BaseViewHolder viewHolder, int position) {

                LinearLayout gridLayout = (LinearLayout) viewHolder.findView(R.id.item_wenjuan_grid_layout);
                TextView gridText = (TextView) viewHolder.findView(R.id.item_wenjuan_grid_text);
                // Cell 0 reads as single choice, and cell n reads as choosing n+1 options; for
                // example, cell 2 shows 选3项 and sets select type 3.
                if (position == 0) {
                    gridText.setText("单选");
                } else {
                    gridText.setText("选" + (position + 1) + "项");
                }

                // The highlight comes from the select flag on the option with the same index, not
                // from wenjuanModel, which is why removals re-sync those flags.
                if (questionItems.get(position).isSelect()) {
                    gridLayout.setBackgroundColor(getResources().getColor(R.color._ff0e19));
                } else {
                    gridLayout.setBackgroundColor(getResources().getColor(R.color._cccccc));
                }


            }

            @Override
            public boolean isClickEnabled() {
                return true;

            }

            @Override
            public void onItemClick(View view, int position) {
                // Exactly one entry ends up flagged and the model type becomes position+1.
                // Clicking the already selected cell leaves it selected.
                for (int i = 0; i < questionItems.size(); i++) {
                    if (i == position) {
                        questionItems.get(i).setSelect(true);
                        wenjuanModel.setSelectType(position + 1);
                    } else {
                        questionItems.get(i).setSelect(false);
                    }

                }

                // Only this grid is refreshed, because the option list does not read the select
                // flags.
                selectTypeAdapter.notifyDataSetChanged();


            }
        };

        selectTypeRecycler.setAdapter(selectTypeAdapter);
    }


    /**
     * 限制输入的字数
     */
    private class TextLengthWatcher implements TextWatcher {
        /**
         * Updated in onTextChanged only for non-empty text and checked in afterTextChanged.
         */
        private int textLength = 0;
        private String textContent = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null || s.length() == 0) {
                return;
            }
            textContent = s.toString();
            textLength = textContent.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // At 200 characters or more, the keyboard is hidden and a toast is shown on each
            // further change; the text itself is left as typed.
            if (textLength >= 200) {
                hideKeyboard();//输入的字数超过最多限制键盘就消失
                Toast.makeText(getActivity(), "最多输入200字", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {

        // Uses titleEdit's window token, so it relies on row 0 having been bound.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0); //软件盘的消失
    }
}
