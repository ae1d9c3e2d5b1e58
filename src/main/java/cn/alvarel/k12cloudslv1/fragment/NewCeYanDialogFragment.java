/*
 * Shows a dialog where the user builds a quick quiz as a list of rows, each holding a title, a
 * question type, a sub-question count and a per-question score, and turns them into a flat list of
 * question entries. Rows live in a list that the RecyclerView adapter's views edit in place
 * through spinner and text listeners, with an extra trailing row that appends a new row when
 * tapped. The finish button runs submit, which validates the rows off the main thread, builds the
 * result with buildResult and passes it to the ResultCallback before dismissing. The back button
 * reports onCancel instead.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.response.FastCeYanParentModel;
import cn.alvarel.k12cloudslv1.response.FastCeYanTiMuModel;
import cn.alvarel.k12cloudslv1.utils.SimpleTextWatcher;
import cn.alvarel.k12cloudslv1.utils.SingleToast;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NewCeYanDialogFragment extends DialogFragment {

    /**
     * Pixel width read from the arguments and forced onto the root view in onActivityCreated.
     */
    private int width;
    private RecyclerView recyclerView;
    private View rootView;
    private ResultCallback callback;
    private TextView finishButton;
    private TextView backButton;
    /**
     * Rows being edited; buildResult expands each row into count entries. It starts with one
     * default row.
     */
    private List<QuestionRow> items = new ArrayList<>();
    /**
     * Chooses which callback method gets the result, and whether start_index from the arguments is
     * kept.
     */
    private boolean select2;
    /**
     * Number of big questions that already exist. It is added to the row count when checking the
     * limit of 20 and offsets the numbering in buildResult.
     */
    private int startIndex;

    // question type -> spinner position
    private static SparseIntArray TYPE_INDEX_MAP = new SparseIntArray();

    static {
        TYPE_INDEX_MAP.clear();
        TYPE_INDEX_MAP.append(102, 0); // 选择题
        TYPE_INDEX_MAP.append(103, 1); // 判断题
        TYPE_INDEX_MAP.append(104, 2); // 主观题
        TYPE_INDEX_MAP.append(105, 3); // 主观题
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; missing int keys read as 0 and a
        // missing boolean reads as false.
        this.width = getArguments().getInt("width");
        this.select2 = getArguments().getBoolean("select_2");
        this.startIndex = getArguments().getInt("start_index", 0);
        // Without select_2 the offset is dropped, so numbering starts at 1 and only this dialog's
        // rows count toward the limit.
        if (!select2) {
            startIndex = 0;
        }
        this.items.clear();
        // One default row (type 102, one sub-question, score 1) so the dialog never opens with an
        // empty list.
        this.items.add(new QuestionRow("", 102, 1, 1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it is done while the view is created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.new_ceyan_dialog_layout, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = width;
        rootView.setLayoutParams(params);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.dialog_recyclerview);
        this.finishButton = (TextView) rootView.findViewById(R.id.dialog_users_finish);
        this.backButton = (TextView) rootView.findViewById(R.id.dialog_users_back);
        // Outside taps are ignored, so the dialog closes only through back or finish, and both
        // paths reach the callback.
        getDialog().setCanceledOnTouchOutside(false);
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        finishButton.setClickable(true);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, final int position) {
                // the trailing "add" row has nothing to bind
                if (items.size() >= 20 || position != items.size()) {
                    ImageButton deleteButton = (ImageButton) holder.findView(R.id.new_ceyan_delete_item);
                    EditText titleEdit = (EditText) holder.findView(R.id.new_ceyan_custom_name);
                    EditText countEdit = (EditText) holder.findView(R.id.xiaotishu_et);
                    EditText scoreEdit = (EditText) holder.findView(R.id.xiaotifen_et);
                    Spinner typeSpinner = (Spinner) holder.findView(R.id.new_ceyan_name);
                    // Removes by the bound position and rebinds every row, so the positions
                    // captured by the other listeners match the list again.
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            items.remove(position);
                            notifyDataSetChanged();
                        }
                    });

                    // The spinner starts at the row's stored type, and the listener writes the
                    // chosen type code back into that same row.
                    typeSpinner.setSelection(indexFromType(items.get(position).type));
                    typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            items.get(position).type = typeFromIndex(pos);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    if (titleEdit.isFocusable()) {
                        titleEdit.clearFocus();
                    }
                    // The watcher is kept in the view's tag so that a recycled view can drop the
                    // listener still pointing at its previous row before a new one is attached;
                    // otherwise, typing would update several rows.
                    if (titleEdit.getTag() instanceof TextWatcher) {
                        titleEdit.removeTextChangedListener((TextWatcher) titleEdit.getTag());
                    }
                    SimpleTextWatcher watcher = new SimpleTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            items.get(position).title = s.toString();
                        }
                    };
                    titleEdit.addTextChangedListener(watcher);
                    titleEdit.setTag(watcher);
                    // The text is set after the new watcher is attached, so the watcher fires and
                    // writes the same title back into the row.
                    titleEdit.setText(items.get(position).title);

                    if (countEdit.isFocusable()) {
                        countEdit.clearFocus();
                    }
                    if (countEdit.getTag() instanceof TextWatcher) {
                        countEdit.removeTextChangedListener((TextWatcher) countEdit.getTag());
                    }
                    SimpleTextWatcher watcher1 = new SimpleTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Empty text is stored as 0 so that submit rejects it with its
                            // message; "12" becomes 12.
                            if (TextUtils.isEmpty(s.toString())) {
                                items.get(position).count = 0;
                            } else {
                                items.get(position).count = Integer.parseInt(s.toString());
                            }
                        }
                    };
                    countEdit.addTextChangedListener(watcher1);
                    countEdit.setTag(watcher1);
                    countEdit.setText(items.get(position).count + "");

                    if (scoreEdit.isFocusable()) {
                        scoreEdit.clearFocus();
                    }
                    if (scoreEdit.getTag() instanceof TextWatcher) {
                        scoreEdit.removeTextChangedListener((TextWatcher) scoreEdit.getTag());
                    }
                    SimpleTextWatcher watcher2 = new SimpleTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same handling as the count field: empty becomes 0, which submit
                            // rejects.
                            if (TextUtils.isEmpty(s.toString())) {
                                items.get(position).score = 0;
                            } else {
                                items.get(position).score = Integer.parseInt(s.toString());
                            }
                        }
                    };
                    scoreEdit.addTextChangedListener(watcher2);
                    scoreEdit.setTag(watcher2);

                    scoreEdit.setText(items.get(position).score + "");
                }
            }

            @Override
            public int getViewType(int position) {
                // Positions at or past the row count use the add-row layout while there are fewer
                // than 20 rows.
                if (items.size() < 20 && position >= items.size()) {
                    return R.layout.new_ceyan_dati_new;
                }
                return R.layout.item_new_fast_ceyan;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                // Only the add row reacts: it appends a default row, rebinds and scrolls to the
                // new row.
                if (position == items.size()) {
                    items.add(new QuestionRow("", 102, 1, 1));
                    notifyDataSetChanged();
                    recyclerView.getLayoutManager().scrollToPosition(items.size() - 1);
                }
            }

            @Override
            public int getItemCount() {
                // With startIndex 18 and 2 rows the sum is 20, so the count is 2 and no add row
                // appears; with 1 row the count is 2, the second position being the add row.
                if (items.size() + startIndex >= 20) {
                    return items.size();
                }
                return items.size() + 1;
            }
        });
    }

    private int typeFromIndex(int index) {
        // Reverse lookup from spinner position to type code: position 3 finds the entry whose
        // value is 3 and returns its key, 105.
        int foundIndex = TYPE_INDEX_MAP.indexOfValue(index);
        return TYPE_INDEX_MAP.keyAt(foundIndex);
    }

    private int indexFromType(int type) {
        // SparseIntArray.get returns 0 for a missing key, so an unmapped type code shows the first
        // spinner entry.
        return TYPE_INDEX_MAP.get(type);
    }

    private void submit() {
        // Validation and building run on the computation scheduler, and the result or error is
        // delivered on the main thread, where the dialogs, toast and callback are used.
        Single.create(new SingleOnSubscribe<FastCeYanParentModel>() {
            @Override
            public void subscribe(SingleEmitter<FastCeYanParentModel> e) throws Exception {
                // The checks run in order, and the first failure emits an error and stops; its
                // message is shown as a toast.
                if (items == null || items.size() == 0) {
                    e.onError(new Throwable("至少选择一个大题"));
                    return;
                }
                if (startIndex + items.size() > 20) {
                    e.onError(new Throwable("大题最多20题"));
                    return;
                }
                // Each row needs a count and a score between 1 and 100 inclusive.
                for (int i = 0; i < items.size(); i++) {
                    QuestionRow qr = items.get(i);
                    if (qr.count <= 0) {
                        e.onError(new Exception("小题数不能为0或空"));
                        return;
                    }
                    if (qr.score <= 0) {
                        e.onError(new Exception("小题分不能为0或空"));
                        return;
                    }
                    if (qr.count > 100) {
                        e.onError(new Exception("小题数不能超过100题"));
                        return;
                    }
                    if (qr.score > 100) {
                        e.onError(new Exception("小题分不能超过100分"));
                        return;
                    }
                }
                // The sum of all counts is capped at 200, so three rows of 80 (240) fail even
                // though each row passes on its own.
                int total = 0;
                for (int i = 0; i < items.size(); i++) {
                    total += items.get(i).count;
                }
                if (total > 200) {
                    e.onError(new Exception("总题数不能超过200个"));
                    return;
                }
                FastCeYanParentModel fastCeYanParentModel = buildResult();
                if (fastCeYanParentModel == null || fastCeYanParentModel.getFastCeYanParentModels() == null ||
                        fastCeYanParentModel.getFastCeYanParentModels().size() == 0) {
                    e.onError(new Exception("至少选择一项"));
                    return;
                }
                // Generated entries are tallied by type: 102 and 103 as objective, 104 and 105 as
                // subjective. Entries of any other type count toward neither.
                int objectCount = 0;
                int subjectCount = 0;
                for (int i = 0; i < fastCeYanParentModel.getFastCeYanParentModels().size(); i++) {
                    if (fastCeYanParentModel.getFastCeYanParentModels().get(i).getType() == 102 ||
                            fastCeYanParentModel.getFastCeYanParentModels().get(i).getType() == 103) {
                        objectCount++;
                    } else if (fastCeYanParentModel.getFastCeYanParentModels().get(i).getType() == 105 || fastCeYanParentModel.getFastCeYanParentModels().get(i).getType() == 104) {
                        subjectCount++;
                    }
                }
                if (objectCount > 100) {
                    e.onError(new Exception("客观题总题数不能超过100"));
                    return;
                }
                if (subjectCount > 100) {
                    e.onError(new Exception("主观题总题数不能超过100"));
                    return;
                }
                e.onSuccess(fastCeYanParentModel);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<FastCeYanParentModel>() {
            private ProgressDialog progressDialog;

            @Override
            public void onSubscribe(Disposable d) {
                // The progress dialog is shown when the subscription starts, before the work runs.
                // It cannot be cancelled by the user and is dismissed in both outcomes.
                progressDialog = ProgressDialog.show(getActivity(), "", "请稍等...", true, false);
            }

            @Override
            public void onSuccess(FastCeYanParentModel value) {
                showResult(value);
            }

            // Sends the result to onConfirmSelect2 or onConfirm according to select2, then closes.
            // With no callback set, the dialog still closes.
            public void showResult(FastCeYanParentModel value) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (callback != null) {
                    if (select2) {
                        callback.onConfirmSelect2(value);
                    } else {
                        callback.onConfirm(value);
                    }
                }
                dismiss();
            }

            @Override
            public void onError(Throwable e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On error the dialog stays open, so the user can correct the fields and press
                // finish again.
                SingleToast.getInstance(getActivity());
                SingleToast.showMessage(e.getMessage());
            }
        });
    }

    private FastCeYanParentModel buildResult() {
        if (items.size() > 200) {
        }
        FastCeYanParentModel fastCeYanParentModel;
        QuestionRow qr;
        // Numbering continues after the existing big questions; each row is one big question
        // numbered dati + 1.
        int dati = startIndex;
        fastCeYanParentModel = new FastCeYanParentModel();
        List<FastCeYanTiMuModel> fastCeYanTiMuModels = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            qr = items.get(i);
            // With startIndex 0, rows of count 3 and 2 give three entries numbered 1, a marker,
            // two entries numbered 2 and another marker: seven entries in all.
            for (int j = 0; j < qr.count; j++) {
                FastCeYanTiMuModel fastCeYanTiMuModel = new FastCeYanTiMuModel();
                fastCeYanTiMuModel.setCustomTitle(qr.title);
                fastCeYanTiMuModel.setFraction(qr.score);
                fastCeYanTiMuModel.setCustomType(dati + 1);
                List<Integer> subjects = new ArrayList<>();
                // Only types 102 and 103 get option values; other types get an empty list.
                if (items.get(i).type == 102) {
                    subjects.add(65);
                    subjects.add(66);
                    subjects.add(67);
                    subjects.add(68);
                } else if (items.get(i).type == 103) {
                    subjects.add(1);
                    subjects.add(0);
                }
                fastCeYanTiMuModel.setSubjects(subjects);
                fastCeYanTiMuModel.setType(qr.type);
                // Each generated entry gets its own random UUID.
                String id = UUID.randomUUID().toString();
                fastCeYanTiMuModel.setUUID(id);
                fastCeYanTiMuModels.add(fastCeYanTiMuModel);
            }
            // After each row's entries comes a marker entry whose only field set here is custom
            // type 1060.
            FastCeYanTiMuModel fm = new FastCeYanTiMuModel();
            fm.setCustomType(1060);
            fastCeYanTiMuModels.add(fm);
            dati++;
        }
        fastCeYanParentModel.setFastCeYanParentModels(fastCeYanTiMuModels);
        return fastCeYanParentModel;
    }

    /**
     * Notifies the callback before dismissing, so the host learns of the cancel while the dialog
     * still exists.
     */
    private void cancel() {
        if (callback != null) {
            callback.onCancel();
        }
        dismiss();
    }

    /**
     * Implemented by the host to receive the outcome: cancel, or a confirmed result routed by the
     * select_2 flag.
     */
    public interface ResultCallback {
        void onCancel();

        void onConfirm(FastCeYanParentModel data);

        void onConfirmSelect2(FastCeYanParentModel fastCeYanParentModel);
    }

    /**
     * A mutable row that the adapter's listeners write while the user edits, and that submit and
     * buildResult read.
     */
    class QuestionRow {
        String title;
        int type;
        int count;
        int score;

        public QuestionRow(String title, int type, int count, int score) {
            this.title = title;
            this.type = type;
            this.count = count;
            this.score = score;
        }
    }
}
