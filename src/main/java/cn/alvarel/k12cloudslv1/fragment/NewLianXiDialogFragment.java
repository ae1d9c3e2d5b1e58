/*
 * Shows a dialog where the user picks from four fixed question types, sets an item count for each,
 * and on finish gets a flat list of FastLianXiTiMuModel entries through a ResultListener. Row
 * controls (radio button, plus, minus and a text watcher) write to two shared stores: the selected
 * flag in each QuestionType and the counts map keyed by type code. submit reads both stores on a
 * computation thread inside an RxJava Single, checks the limits, calls buildModel, and delivers
 * the result or an error toast on the main thread. onCreate reads the "width", "select_2" and
 * "startIndex" arguments, so they must be set before the fragment is created.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.response.FastLianXiParentModel;
import cn.alvarel.k12cloudslv1.response.FastLianXiTiMuModel;
import cn.alvarel.k12cloudslv1.utils.SingleToast;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NewLianXiDialogFragment extends DialogFragment {

    private View contentView;
    /**
     * Width read from the arguments in onCreate and written into the content view's layout params
     * in onActivityCreated.
     */
    private int dialogWidth;
    private RecyclerView recyclerView;
    private TextView backButton, finishButton;
    private List<QuestionType> types = new ArrayList<>();
    private ResultListener listener;
    /**
     * When true, startIndex is kept and results go to onModelAdded; otherwise startIndex is forced
     * to 0 and results go to onModelSelected.
     */
    private boolean selectTwo;
    /**
     * Item count per type code. A missing key, read as -1 through the default, means no count is
     * set; entries are removed when a type is deselected or its text field is cleared.
     */
    private SparseIntArray counts = new SparseIntArray();
    /**
     * Offset for group numbers. Each selected type uses one number, so with startIndex 3 and two
     * selected types the items get customType 4 and 5.
     */
    private int startIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogWidth = getArguments().getInt("width");
        selectTwo = getArguments().getBoolean("select_2");
        startIndex = getArguments().getInt("startIndex");
        // Without select_2, numbering starts at one whatever startIndex was passed.
        if (!selectTwo) startIndex = 0;
        types.clear();
        // The order of this list sets both the row order in the recycler and the order of groups
        // produced by buildModel.
        types.add(new QuestionType("选择题", false, 102));
        types.add(new QuestionType("判断题", false, 103));
        types.add(new QuestionType("填空题", false, 104));
        types.add(new QuestionType("解答题", false, 105));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal is requested before the content is inflated, because a window feature must
        // be requested before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = inflater.inflate(R.layout.new_lianxi_dialog_layout, container);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.width = dialogWidth;
        contentView.setLayoutParams(lp);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.dialog_recyclerview);
        finishButton = (TextView) contentView.findViewById(R.id.dialog_users_finish);
        backButton = (TextView) contentView.findViewById(R.id.dialog_users_back);
        // Outside touches do not close the dialog, so it closes only through back, which notifies
        // onCancel, or through a successful submit.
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
        // One row per QuestionType; isClickEnabled returns false, so only the controls inside a
        // row react, not the row itself.
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, final int position) {
                holder.setText(R.id.item_new_title, types.get(position).title);
                final RadioButton button = (RadioButton) holder.findView(R.id.item_new_radiobtn);
                TextView add = (TextView) holder.findView(R.id.item_new_add);
                TextView jian = (TextView) holder.findView(R.id.item_new_jian);
                final EditText et = (EditText) holder.findView(R.id.item_new_et);
                if (et.isFocusable()) et.clearFocus();
                button.setClickable(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a type with no count seeds the count at 1; deselecting removes
                        // its count.
                        types.get(position).selected = !types.get(position).selected;
                        if (types.get(position).selected) {
                            if (counts.get(types.get(position).type, -1) == -1) {
                                counts.put(types.get(position).type, 1);
                            }
                        } else {
                            if (counts.get(types.get(position).type, -1) != -1) {
                                counts.delete(types.get(position).type);
                            }
                        }
                        // Rebinding the row redraws the radio state and the text field from the
                        // updated stores.
                        notifyItemChanged(position);
                    }
                });
                if (types.get(position).selected) {
                    button.setChecked(true);
                } else {
                    button.setChecked(false);
                }
                // 复用的输入框先移除旧的监听
                if (et.getTag() instanceof TypeCountWatcher) {
                    et.removeTextChangedListener((TypeCountWatcher) et.getTag());
                }
                // A fresh watcher is bound to this row's type code and stored in the view tag so
                // the next bind can find and remove it. Without that, a recycled field would write
                // into counts for several types at once.
                TypeCountWatcher watcher = new TypeCountWatcher(types.get(position).type, position);
                et.addTextChangedListener(watcher);
                et.setTag(watcher);
                // The text is set after the watcher is attached, so setText fires it. Empty text
                // deletes an entry that is already absent, and a number writes the same value
                // back.
                int count = counts.get(types.get(position).type, -1);
                if (count == -1) {
                    et.setText("");
                } else {
                    et.setText(count + "");
                    // Puts the cursor after the digits so further typing appends.
                    et.setSelection(et.getText().length());
                }
                jian.setClickable(true);
                jian.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus selects the type. With no count it sets 1; otherwise it decrements
                        // but never below 1, so 5 becomes 4 and 1 stays 1.
                        int num = counts.get(types.get(position).type, -1);
                        if (num == -1) {
                            types.get(position).selected = true;
                            counts.put(types.get(position).type, 1);
                        } else {
                            num--;
                            types.get(position).selected = true;
                            counts.put(types.get(position).type, (num < 1 ? 1 : num));
                        }
                        notifyItemChanged(position);
                    }
                });
                add.setClickable(true);
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plus selects the type. With no count it sets 1; otherwise it increments
                        // up to a cap of 100, so 7 becomes 8 and 100 stays 100.
                        int num = counts.get(types.get(position).type, -1);
                        if (num == -1) {
                            types.get(position).selected = true;
                            counts.put(types.get(position).type, 1);
                        } else {
                            num++;
                            num = num <= 100 ? num : 100;
                            types.get(position).selected = true;
                            counts.put(types.get(position).type, num);
                        }
                        notifyItemChanged(position);
                    }
                });
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_dialog_new_lianxi;
            }

            @Override
            public boolean isClickEnabled() {
                return false;
            }

            @Override
            public int getItemCount() {
                return types.size();
            }
        });
    }

    private void submit() {
        // The checks and buildModel run inside the Single, so they execute on the computation
        // thread. The first failed check ends the run through onError, and its message is toasted.
        Single<FastLianXiParentModel> rx = Single.create(new SingleOnSubscribe<FastLianXiParentModel>() {
            @Override
            public void subscribe(SingleEmitter<FastLianXiParentModel> emitter) {
                if (types == null || types.size() == 0) {
                    emitter.onError(new Throwable("至少选择一个大题"));
                    return;
                }
                // Limits group slots: startIndex plus the number of entries in counts must not
                // exceed 20. For example, startIndex 18 with three counted types gives 21 and is
                // rejected.
                if (startIndex + counts.size() > 20) {
                    emitter.onError(new Throwable("大题最多20题"));
                    return;
                }

                // Every selected type needs a positive count. A count of 0 can only come from
                // typed text, since plus and minus never store 0.
                for (int i = 0; i < types.size(); i++) {
                    if (types.get(i).selected) {
                        if (counts.get(types.get(i).type, -1) == -1 || counts.get(types.get(i).type, -1) == 0) {
                            emitter.onError(new Exception(types.get(i).title + "未设置小题数,或者小题数为0"));
                            return;
                        }
                    }
                }

                // Per-type cap of 100. Plus already stops at 100, so this catches typed values.
                for (int i = 0; i < counts.size(); i++) {
                    if (counts.valueAt(i) > 100) {
                        emitter.onError(new Exception("每一种类型的题目小题数不能超过100个"));
                        return;
                    }
                }

                // The sum of all counts must not exceed 200, e.g. 100 + 100 + 1 fails.
                int total = 0;
                for (int i = 0; i < counts.size(); i++) {
                    total += counts.valueAt(i);
                }
                if (total > 200) {
                    emitter.onError(new Exception("总题数不能超过200个"));
                    return;
                }

                FastLianXiParentModel parentModel = buildModel();

                // Tallies the built entries by type code: 102 and 103 go into one tally, 104 and
                // 105 into the other, and each tally is limited to 100. Marker entries of type
                // 1060 fall into neither, so 60 of type 102 plus 50 of type 103 gives 110 and
                // fails.
                int xuanzeCount = 0, zhuguanCount = 0;
                for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                    if (parentModel.getFastLianXiTiMuModel().get(i).getType() == 102
                            || parentModel.getFastLianXiTiMuModel().get(i).getType() == 103) {
                        xuanzeCount++;
                    } else if (parentModel.getFastLianXiTiMuModel().get(i).getType() == 105
                            || parentModel.getFastLianXiTiMuModel().get(i).getType() == 104) {
                        zhuguanCount++;
                    }
                }

                if(xuanzeCount>100){
                    emitter.onError(new Exception("客观题总题数不能超过100"));
                    return;
                }

                if(zhuguanCount>100){
                    emitter.onError(new Exception("主观题总题数不能超过100"));
                    return;
                }

                emitter.onSuccess(parentModel);
            }
        });
        // Work runs on the computation scheduler and results are observed on the main thread, so
        // the dialog and toast calls below touch the UI from the main thread.
        rx.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<FastLianXiParentModel>() {
            private ProgressDialog progressDialog;

            @Override
            public void onSubscribe(Disposable d) {
                // Shows an indeterminate progress dialog that cannot be cancelled; both result
                // paths dismiss it.
                progressDialog = ProgressDialog.show(getActivity(), "", "请稍等...", true, false);
            }

            @Override
            public void onSuccess(FastLianXiParentModel fastLianXiParentModel) {
                showResult(fastLianXiParentModel);
            }

            // If the model has no entries, shows a toast and keeps the dialog open. Otherwise it
            // hands the model to the listener, choosing the callback by selectTwo, and then closes
            // the dialog.
            public void showResult(FastLianXiParentModel model) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (model == null || model.getFastLianXiTiMuModel() == null || model.getFastLianXiTiMuModel().size() == 0) {
                    SingleToast.getInstance(getActivity());
                    SingleToast.showMessage("至少选择一项");
                    return;
                }
                progressDialog.dismiss();
                if (listener != null) {
                    if (selectTwo) {
                        listener.onModelAdded(model);
                    } else {
                        listener.onModelSelected(model);
                    }
                }
                dismiss();
            }

            @Override
            public void onError(Throwable e) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                SingleToast.getInstance(getActivity());
                SingleToast.showMessage(e.getMessage());
            }
        });
    }

    /**
     * Builds the flat entry list. For each selected type in list order it adds count entries, each
     * with a random UUID, the type code and the group number index + 1, followed by one marker
     * entry whose type and customType are both 1060. With startIndex 0, type 102 count 2 and type
     * 103 count 1, the result is 102/1, 102/1, 1060, 103/2, 1060.
     */
    private FastLianXiParentModel buildModel() {
        if (types.size() >= 200) {
        }
        FastLianXiParentModel parentModel = new FastLianXiParentModel();
        int index = startIndex;
        List<FastLianXiTiMuModel> list = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).selected) {
                // counts.get without a default returns 0 for a missing key, so such a type adds
                // only its marker entry.
                for (int j = 0; j < counts.get(types.get(i).type); j++) {
                    FastLianXiTiMuModel model = new FastLianXiTiMuModel();
                    model.setType(types.get(i).type);
                    model.setUUID(UUID.randomUUID().toString());
                    model.setCustomType(index + 1);
                    List<Integer> temp = new ArrayList<>();
                    // Type 102 gets the character codes of A to D (65 to 68), type 103 gets 1 and
                    // 0, and other types get an empty list.
                    if (types.get(i).type == 102) {
                        temp.add((int) 'A');
                        temp.add((int) 'B');
                        temp.add((int) 'C');
                        temp.add((int) 'D');
                    } else if (types.get(i).type == 103) {
                        temp.add(1);
                        temp.add(0);
                    }
                    model.setSubjects(temp);
                    list.add(model);
                }
                index++;
                // 每个大题之后追加一个类型为1060的项
                FastLianXiTiMuModel ceShiShuZhuangModel = new FastLianXiTiMuModel();
                ceShiShuZhuangModel.setType(1060);
                ceShiShuZhuangModel.setCustomType(1060);
                list.add(ceShiShuZhuangModel);
            }
        }
        parentModel.setFastLianXiTiMuModel(list);
        return parentModel;
    }

    /**
     * Notifies the listener before dismissing, so onCancel runs while the dialog is still
     * attached.
     */
    private void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    /**
     * Callbacks for the outcome: onCancel from back, and onModelSelected or onModelAdded from a
     * successful submit depending on select_2.
     */
    public interface ResultListener {
        void onCancel();

        void onModelSelected(FastLianXiParentModel model);

        void onModelAdded(FastLianXiParentModel parentModel);
    }

    /**
     * One dialog row: its title, a selection flag changed by the row controls, and the type code
     * used both as the counts key and as the entry type.
     */
    class QuestionType {
        String title;
        boolean selected;
        int type;

        public QuestionType(String title, boolean selected, int type) {
            this.title = title;
            this.selected = selected;
            this.type = type;
        }
    }

    /**
     * Mirrors one row's text into counts for its type code. A new instance is created on every
     * bind and replaces the previous one.
     */
    class TypeCountWatcher implements TextWatcher {

        private int typeId;
        private int position;

        public TypeCountWatcher(int typeId, int position) {
            this.typeId = typeId;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only text is treated as empty and removes the entry, which submit then
            // reports as a missing count if the type is selected.
            if (TextUtils.isEmpty(s.toString().trim())) {
                counts.delete(typeId);
            } else {
                int value = Integer.valueOf(s.toString());
                counts.put(typeId, value);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
