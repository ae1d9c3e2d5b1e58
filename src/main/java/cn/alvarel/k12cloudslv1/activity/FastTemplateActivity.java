/*
 * Shows the templates stored locally for one course and grade, and lets the user preview, delete
 * or pick one. The activity shares two pieces of state: the `templates` list and `selectedIndex`.
 * `setup` fills the list from the template database, builds the right-hand list, then loads the
 * first entry. `loadTemplate` reads the selected template's JSON file on a background thread and
 * parses it into a practice or test model. It then builds the left-hand detail list, with a title
 * row, one row per question and a final answer-picture row. Choosing a template opens a title
 * dialog, and the edited title and the file path go back to the caller as the activity result.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.template.TemplateModel;
import cn.alvarel.k12cloudslv1.photopicker.PhotoPagerActivity_;
import cn.alvarel.k12cloudslv1.response.FastCeYanParentModel;
import cn.alvarel.k12cloudslv1.response.FastLianXiParentModel;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.expand.StickyHeaderAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Layout-bound activity whose views are injected before setup runs; the left list previews one
 * template while the right list picks among them.
 */
@EActivity(R.layout.activity_fast_template)
public class FastTemplateActivity extends BaseActivity {

    /**
     * Left-hand list: its adapter is swapped for a practice or test adapter each time a template
     * finishes loading.
     */
    @ViewById(R.id.fast_template_detail)
    RecyclerView detailList;
    /**
     * Right-hand list of template titles; it is hidden when nothing is selected.
     */
    @ViewById(R.id.fast_template_right)
    RecyclerView rightList;
    @ViewById(R.id.fast_template_title)
    TextView titleView;
    @ViewById(R.id.fast_template_cancel)
    TextView cancelView;

    @ViewById(R.id.fast_bottom_1)
    TextView bottomLeftView;
    @ViewById(R.id.fast_bottom_2)
    TextView bottomRightView;

    /**
     * Course id read from the launching intent; with no id, setup stops right after the toast and
     * the screen stays empty.
     */
    private String courseId;

    //0练习，其他测验
    private int templateType;

    /**
     * Templates matching the type, course and grade. Entries are removed in place when deleted, so
     * indexes held by the right list's adapter follow this list.
     */
    private List<TemplateModel> templates;

    //-1 没有选中项
    private int selectedIndex = 0;

    /**
     * Runs once after view injection. The order matters: cancel wiring, intent parsing, the
     * database query, list building, the first load, then the bottom buttons.
     */
    @AfterViews
    void setup() {
        // The cancel button is wired first, so the user can still leave when setup returns early
        // below.
        cancelView.setClickable(true);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        courseId = getIntent().getStringExtra("course_id");
        // A missing "type" extra defaults to 0, which picks the practice branch everywhere
        // `templateType` is tested.
        templateType = getIntent().getIntExtra("type", 0);
        if (TextUtils.isEmpty(courseId)) {
            showToast("无法获取课程ID");
            return;
        } else {
            if (templateType == 0) {
                titleView.setText("练习模板库");
            } else {
                titleView.setText("测验模板库");
            }
        }
        // Queries templates whose TYPE, COURSE_ID and GRADLE_ID match, taking the grade from
        // RightNavigationActivity. The type is passed as a string, so type 1 becomes "1".
        templates = DbUtil.getTemplateService().query(" where TYPE = ? and COURSE_ID = ? and GRADLE_ID=?", String.valueOf(templateType), courseId, RightNavigationActivity.getGradeName());
        // When nothing matches, setup returns before the bottom buttons get listeners, so both do
        // nothing on this screen.
        if (templates == null || templates.size() == 0) {
            showToast("暂无模板库可导入");
            return;
        }

        // Builds the right list first so the highlighted row matches `selectedIndex`, which is 0
        // here, before the detail list loads.
        refreshTemplateList();
        loadTemplate(templates.get(selectedIndex).getPath());

        //bottom
        bottomLeftView.setClickable(true);
        // Delete button: removes the selected template's database record, keyed by its path, and
        // drops it from the list. It then moves the selection to the first remaining entry, or to
        // -1 when the list empties, and redraws both sides.
        bottomLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == -1) {
                    showToast("没有可操作的模板");
                    return;
                }
                // The database row is deleted before the list entry, because the path is read
                // through `selectedIndex`, which still points at the removed template.
                DbUtil.getTemplateService().deleteByKey(templates.get(selectedIndex).getPath());
                templates.remove(selectedIndex);
                // After a delete the selection always resets to 0 rather than a neighbour. With
                // three templates and the middle one deleted, index 0 is selected.
                if (templates.size() == 0) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = 0;
                }
                //刷新右侧数据
                refreshTemplateList();
                //刷新左侧数据
                if (selectedIndex >= 0) {
                    loadTemplate(templates.get(selectedIndex).getPath());
                } else {
                    // With no templates left, `loadTemplate` sees `selectedIndex == -1` and hides
                    // both lists; the null path is never read.
                    loadTemplate(null);
                }
            }
        });
        bottomRightView.setClickable(true);
        // Confirm button: opens the title dialog for the selected template. The activity only
        // finishes once a non-empty title is confirmed there.
        bottomRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == -1) {
                    showToast("没有可操作的模板");
                    return;
                }
                //弹出对话框 编辑 确定 取消
                showTitleDialog(templates.get(selectedIndex).getTemplate_title(), templates.get(selectedIndex).getPath());
            }
        });
    }

    /**
     * Splits a stored title into an editable prefix and a fixed suffix that starts at the last
     * '('. For "期中(共10题，总分为100分)", the edit box gets "期中" and the read-only label gets
     * "(共10题，总分为100分)".
     */
    private void showTitleDialog(String title, final String path) {
        String leftTitle = "";
        String rightTitle = "";
        // A title matching neither pattern leaves both parts empty, so the edit box starts blank
        // and the suffix label is hidden.
        if (!TextUtils.isEmpty(title)) {
            // The longer test-style pattern is checked first; the practice-style "(共…题)" form is
            // the fallback.
            if ((title.endsWith("分)")) && (title.contains("(共")) && (title.contains("题，总分为"))) {
                leftTitle = title.substring(0, title.lastIndexOf('('));
                rightTitle = title.substring(title.lastIndexOf('('), title.length());
            } else if ((title.contains("(共")) && (title.contains("题)"))) {
                leftTitle = title.substring(0, title.lastIndexOf('('));
                rightTitle = title.substring(title.lastIndexOf('('), title.length());
            }
        }
        View dialogView = LayoutInflater.from(FastTemplateActivity.this).inflate(R.layout.dialog_set_title_template, null, false);
        final EditText editText = (EditText) dialogView.findViewById(R.id.template_title_str);
        final TextView textView = (TextView) dialogView.findViewById(R.id.template_title_check);
        editText.setText(leftTitle);
        // The suffix label is shown only when a suffix was found, so the confirmed title is just
        // the typed text otherwise.
        if (!TextUtils.isEmpty(rightTitle)) {
            textView.setText(rightTitle);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        // The dialog cannot be dismissed by back or an outside touch; only the two buttons close
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .setTitle("请设置标题")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // Left empty on purpose: the real handler is attached to the button after
                    // show(), below.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        // The positive button is fetched only after show(), because the buttons exist only then.
        // Replacing its click listener keeps the dialog open when the title is empty, instead of
        // AlertDialog's default dismiss-on-click.
        dialog.show();
        //点击对话框确定事件
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editText.getText();
                // An empty edit box shows a toast and leaves the dialog open for another try.
                if (TextUtils.isEmpty(editable)) {
                    showToast("标题不能为空");
                } else {
                    dialog.dismiss();
                    // The final title is the edited prefix plus the unchanged suffix, so "期末" with
                    // suffix "(共5题)" becomes "期末(共5题)".
                    String title = editable.toString() + textView.getText().toString();

                    returnResult(title, path);

                }


            }
        });

    }

    /**
     * Returns the chosen template to the caller as RESULT_OK with "path" and "title" extras, then
     * closes the activity.
     */
    private void returnResult(String title, String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds the right list from scratch, with a fresh layout manager and adapter on every call;
     * with no selection it only hides the list.
     */
    private void refreshTemplateList() {
        if (selectedIndex == -1) {
            rightList.setVisibility(View.GONE);
            return;
        }
        rightList.setVisibility(View.VISIBLE);

        rightList.setLayoutManager(new LinearLayoutManager(FastTemplateActivity.this, LinearLayoutManager.VERTICAL, false));
        // Inline adapter over `templates` that marks the row at `selectedIndex` with a grey
        // background and all others white.
        rightList.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder h, final int position) {
                // The title is read from the live list, so rows reflect deletions after the
                // adapter is rebuilt.
                h.setText(R.id.item_fast_template_tit, templates.get(position).getTemplate_title());
                if (position == selectedIndex) {
                    h.setBackgroundColor(R.id.item_fast_template_tit, ContextCompat.getColor(FastTemplateActivity.this, R.color._f1f1f1));

                } else {
                    h.setBackgroundColor(R.id.item_fast_template_tit, ContextCompat.getColor(FastTemplateActivity.this, R.color._ffffff));
                }
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_template_right_title;
            }

            @Override
            public int getItemCount() {
                return templates.size();
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            // Tapping the already-selected row does nothing, which avoids reloading the same file.
            @Override
            public void onItemClick(View view, int position) {
                //加载选中的item
                if (selectedIndex != position) {
                    selectedIndex = position;
                    // Redraws all rows so the old highlight clears and the new one shows.
                    this.notifyDataSetChanged();
                    //重新加载新的item
                    reloadSelectedTemplate();
                }
            }
        });
    }

    /**
     * Loads the file of the entry at `selectedIndex`; callers must set the index first.
     */
    private void reloadSelectedTemplate() {
        String path = templates.get(selectedIndex).getPath();
        loadTemplate(path);
    }

    /**
     * Hides both lists when nothing is selected. Otherwise it shows them and starts the background
     * read chosen by `templateType`: 0 for practice, anything else for test.
     */
    private void loadTemplate(String path) {
        if (selectedIndex == -1) {
            rightList.setVisibility(View.GONE);
            detailList.setVisibility(View.GONE);
            return;
        }
        detailList.setVisibility(View.VISIBLE);
        rightList.setVisibility(View.VISIBLE);
        // Any fling in progress is stopped before the detail adapter is replaced by the next load.
        if (detailList != null) {
            detailList.stopScroll();
        }
        if (templateType == 0) {
            loadPracticeModel(path);
        } else {
            loadTestModel(path);
        }
    }

    /**
     * Reads the test template JSON on the RxJava io scheduler and parses it with a lenient Gson.
     * The result is delivered on the Android main thread, where the progress dialog is closed on
     * success and on error.
     */
    private void loadTestModel(final String path) {
        showProgress(null, "请稍等...");
        Single.create(new SingleOnSubscribe<FastCeYanParentModel>() {
            @Override
            public void subscribe(SingleEmitter<FastCeYanParentModel> s) throws Exception {
                try {
                    // Waits 500 ms on the io thread before reading, so the progress dialog is
                    // shown for at least that long on each load.
                    Thread.sleep(500);
                    File file = new File(path);
                    // A missing file becomes an error whose message is shown as a toast by
                    // onError.
                    if (!file.exists()) {
                        s.onError(new NullPointerException("本地文件已被删除"));
                        return;
                    }
                    FileInputStream stream = new FileInputStream(file);
                    // The buffer is sized from available() and filled with a single read() call.
                    byte[] data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();

                    // Bytes are decoded with the platform default charset.
                    String json = new String(data);
                    Gson gson = new GsonBuilder().setLenient().create();
                    FastCeYanParentModel ceYanParentModel = gson.fromJson(json, FastCeYanParentModel.class);
                    s.onSuccess(ceYanParentModel);
                } catch (Exception e) {
                    e.printStackTrace();
                    s.onError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FastCeYanParentModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(FastCeYanParentModel ceYanParentModel) {
                        dismissProgressDialog();
                        showTestContent(ceYanParentModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Replaces the detail adapter with a test view of the parsed model, titled with the currently
     * selected template's title.
     */
    private void showTestContent(FastCeYanParentModel ceYanParentModel) {
        detailList.setLayoutManager(new LinearLayoutManager(FastTemplateActivity.this, LinearLayoutManager.VERTICAL, false));
        detailList.setAdapter(new MyCeYanAdapter(templates.get(selectedIndex).getTemplate_title(), ceYanParentModel));
    }

    /**
     * Practice counterpart of `loadTestModel`: the same delay, file check, lenient parse and
     * main-thread delivery, but into a FastLianXiParentModel.
     */
    private void loadPracticeModel(final String path) {
        showProgress(null, "请稍等...");
        Single.create(new SingleOnSubscribe<FastLianXiParentModel>() {

            @Override
            public void subscribe(SingleEmitter<FastLianXiParentModel> s) throws Exception {
                try {
                    Thread.sleep(500);
                    File file = new File(path);
                    if (!file.exists()) {
                        s.onError(new NullPointerException("本地文件已被删除"));
                        return;
                    }
                    FileInputStream stream = new FileInputStream(file);
                    byte[] data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();

                    String json = new String(data);
                    Gson gson = new GsonBuilder().setLenient().create();
                    FastLianXiParentModel model = gson.fromJson(json, FastLianXiParentModel.class);
                    s.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    s.onError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FastLianXiParentModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(FastLianXiParentModel fastLianXiParentModel) {
                        dismissProgressDialog();
                        showPracticeContent(fastLianXiParentModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Replaces the detail adapter with a practice view of the parsed model.
     */
    private void showPracticeContent(FastLianXiParentModel model) {
        detailList.setLayoutManager(new LinearLayoutManager(FastTemplateActivity.this, LinearLayoutManager.VERTICAL, false));
        detailList.setAdapter(new MyAdapter(templates.get(selectedIndex).getTemplate_title(), model));

    }

    /**
     * Detail adapter for a practice template. Row 0 is the title, rows 1..n are the n questions,
     * and row n+1 holds the answer pictures; for 3 questions, rows 0 to 4 exist and row 4 is the
     * answers.
     */
    public class MyAdapter extends BaseAdapter {

        private String title;
        private FastLianXiParentModel model;

        public MyAdapter(String title, FastLianXiParentModel model) {
            this.title = title;
            this.model = model;
        }

        @Override
        public void onBindItem(BaseViewHolder h, int position) {
            if (position == 0) {
                h.setText(R.id.fast_top_title, title);
                h.setVisibility(R.id.fast_top_setting, View.INVISIBLE);
            } else if (position == model.getFastLianXiTiMuModel().size() + 1) {
                //练习答案
                bindPracticeAnswers(model, h);
            } else {

                // Question rows are offset by the title row, so adapter row 1 shows question index
                // 0, numbered "1、".
                int pos = position - 1;
                final LinearLayout linearLayout = (LinearLayout) h.findView(R.id.right_rate_item_fast);
                final TextView rate = (TextView) h.findView(R.id.item_fast_result_rate);
                h.setText(R.id.item_fast_result_number, (pos + 1) + "、");
                RecyclerView recyclerView = (RecyclerView) h.findView(R.id.item_fast_result_rv);
                // The rate area in the question layout is always hidden in this preview.
                linearLayout.setVisibility(View.GONE);

                // Each question row gets its own horizontal list of option cells, rebuilt on every
                // bind.
                recyclerView.setLayoutManager(new LinearLayoutManager(FastTemplateActivity.this, LinearLayoutManager.HORIZONTAL, false));
                boolean isSubjective = isSubjectiveType(model.getFastLianXiTiMuModel().get(pos).getType());
                recyclerView.setAdapter(createPracticeAdapter(model, pos, isSubjective));
            }
        }

        @Override
        public int getViewType(int position) {
            // Must agree with onBindItem: the same three position cases pick the title, answer and
            // question layouts.
            return position == 0 ? R.layout.item_fast_lianxi_top : (position == model.getFastLianXiTiMuModel().size() + 1) ? R.layout.item_fast_lianxi_asnwer : R.layout.item_new_fast_lianxi_result;
        }

        @Override
        public int getItemCount() {
            // Question count plus one title row plus one answer row.
            return model.getFastLianXiTiMuModel().size() + 1 + 1;
        }

        @Override
        public boolean isClickEnabled() {
            return false;
        }
    }

    /**
     * Types 102 and 103 are treated as objective and show option cells; every other type is
     * treated as subjective and shows bracket cells.
     */
    private boolean isSubjectiveType(int type) {
        return (type == 102 || type == 103) ? false : true;
    }

    /**
     * Builds the option strip for one practice question. Subjective questions show two cells, "「"
     * and "」". Objective questions show one cell per entry of `getSubjects()`, highlighted green
     * when that entry is in `getAnswers()`.
     */
    private RecyclerView.Adapter createPracticeAdapter(final FastLianXiParentModel model, final int position, final boolean isSubjective) {

        // An out-of-range index returns null, so the inner list is left without an adapter.
        if (position >= model.getFastLianXiTiMuModel().size()) return null;
        return new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder h, int p) {
                final TextView textView = (TextView) h.findView(R.id.timu_tv);
                if (isSubjective) {
                    textView.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (p == 0) {
                        textView.setText("「");
                    } else {
                        textView.setText("」");
                    }

                } else {
                    // For type 103, an entry of 0 shows "×" and any other value shows "√".
                    if (model.getFastLianXiTiMuModel().get(position).getType() == 103) {
                        int num = model.getFastLianXiTiMuModel().get(position).getSubjects().get(p);
                        if (num == 0) {
                            textView.setText("×");
                        } else {
                            textView.setText("√");
                        }
                        if (model.getFastLianXiTiMuModel().get(position).getAnswers().contains(num)) {
                            textView.setBackgroundColor(Color.parseColor("#63DE78"));
                        } else {
                            textView.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                    } else {
                        int num = model.getFastLianXiTiMuModel().get(position).getSubjects().get(p);
                        // For other objective types, the entry is cast to a char, so 65 shows as
                        // "A".
                        textView.setText((char) num + "");
                        if (model.getFastLianXiTiMuModel().get(position).getAnswers().contains(num)) {
                            textView.setBackgroundColor(Color.parseColor("#63DE78"));
                        } else {
                            textView.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                    }
                }
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_tumu_box_new;
            }

            @Override
            public int getItemCount() {
                // The cell count must match the bind branches: exactly 2 for subjective, otherwise
                // one per subject entry.
                return isSubjective ? 2 : model.getFastLianXiTiMuModel().get(position).getSubjects().size();
            }

            @Override
            public boolean isClickEnabled() {
                return false;
            }
        };
    }

    /**
     * Fills the practice answer row: a fixed heading and a 4-column grid of the model's answer
     * pictures, loaded from local files.
     */
    private void bindPracticeAnswers(final FastLianXiParentModel model, BaseViewHolder h) {
        TextView title = (TextView) h.findView(R.id.fast_left_answer_title);
        title.setText("练习答案");
        final RecyclerView recyclerView = (RecyclerView) h.findView(R.id.fast_left_answer);
        // Four columns, so 9 pictures take three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new BaseAdapter() {

            @Override
            public void onBindItem(BaseViewHolder h, final int position) {
                final ImageView delete = (ImageView) h.findView(R.id.delete_self);
                SimpleDraweeView img = (SimpleDraweeView) h.findView(R.id.simple_image);
                ViewGroup.LayoutParams params = img.getLayoutParams();

                img.setLayoutParams(params);
                if (answerCount() < 9 && position >= answerCount()) {
                    delete.setVisibility(View.GONE);

                    Uri uri = new Uri.Builder().scheme("res")
                            .path(String.valueOf(R.mipmap.add_img))
                            .build();
                    img.setImageURI(uri);
                } else {
                    delete.setVisibility(View.VISIBLE);

                    Utils.loadImageAuto(img, "file://" + model.getAnswerPics().get(position));
                }
                delete.setVisibility(View.GONE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a picture changes the model's list in memory only, and the
                        // whole grid is redrawn so positions shift down.
                        model.getAnswerPics().remove(position);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_select_img;
            }

            @Override
            public int getItemCount() {
                return answerCount();
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View view, final int position) {
                // Opens the photo pager with the whole picture list and the tapped index, so
                // paging starts at the tapped picture.
                if (answerCount() >= 9 || position < answerCount()) {
                    PhotoPagerActivity_.intentBuilder(FastTemplateActivity.this)
                            .extra("files", (ArrayList) model.getAnswerPics())
                            .extra("position", position).start();
                }
            }

            /**
             * 计算答案数量
             * @return int
             */
            public int answerCount() {
                // The grid's item count, taken from the model's picture list on each call, so it
                // tracks removals.
                return model.getAnswerPics().size();
            }
        });
    }

    /**
     * Test counterpart of `createPracticeAdapter`. Cell 0 always shows the question's score, for
     * example "(5分)". The option or bracket cells follow, shifted by one.
     */
    private RecyclerView.Adapter createTestAdapter(final FastCeYanParentModel model, final int pos, final boolean isSubjective) {

        if (pos >= model.getFastCeYanParentModels().size()) return null;
        return new BaseAdapter() {

            @Override
            public void onBindItem(BaseViewHolder h, int p) {

                TextView textView = (TextView) h.findView(R.id.timu_tv);
                if (isSubjective) {
                    textView.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (p == 0) {
                        // Subjective test questions get three cells: the score, "「" and "」".
                        textView.setText("(" + model.getFastCeYanParentModels().get(pos).getFraction() + "分)");
                    } else if (p == 1) {
                        textView.setText("「");
                    } else {
                        textView.setText("」");
                    }
                } else {
                    if (p == 0) {
                        textView.setText("(" + model.getFastCeYanParentModels().get(pos).getFraction() + "分)");
                    } else {
                        // The score cell shifts options by one, so cell 1 shows subject entry 0.
                        int index = p - 1;
                        if (model.getFastCeYanParentModels().get(pos).getType() == 103) {
                            //判断题
                            int num = model.getFastCeYanParentModels().get(pos).getSubjects().get(index);
                            if (num == 0) {
                                textView.setText("×");
                            } else {
                                textView.setText("√");
                            }
                            if (model.getFastCeYanParentModels().get(pos).getAnswers().contains(num)) {
                                textView.setBackgroundColor(Color.parseColor("#63DE78"));
                            } else {
                                textView.setBackgroundColor(Color.parseColor("#ffffff"));
                            }
                        } else {
                            int num = model.getFastCeYanParentModels().get(pos).getSubjects().get(index);
                            textView.setText((char) num + "");
                            if (model.getFastCeYanParentModels().get(pos).getAnswers().contains(num)) {
                                textView.setBackgroundColor(Color.parseColor("#63DE78"));
                            } else {
                                textView.setBackgroundColor(Color.parseColor("#ffffff"));
                            }
                        }
                    }
                }
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_tumu_box_new;
            }

            @Override
            public int getItemCount() {
                // Subjective questions always have 3 cells; objective ones have one per subject
                // entry plus the score cell, so four options give 5 cells.
                return isSubjective ? 3 : model.getFastCeYanParentModels().get(pos).getSubjects().size() + 1;
            }

            @Override
            public boolean isClickEnabled() {
                return false;
            }
        };
    }

    /**
     * Sums `getFraction()` over every question whose custom type equals `type`. With fractions 5
     * and 10 in that group, it returns "(15分)"; with no match, "(0分)".
     */
    private String calcTypeScore(FastCeYanParentModel model, int type) {
        int total = 0;

        for (int i = 0; i < model.getFastCeYanParentModels().size(); i++) {
            if (model.getFastCeYanParentModels().get(i).getCustomType() == type) {
                total += model.getFastCeYanParentModels().get(i).getFraction();
            }
        }
        return "(" + total + "分)";
    }

    /**
     * Detail adapter for a test template. It uses the same row scheme as the practice adapter and
     * also supplies sticky headers that group question rows by custom type.
     */
    class MyCeYanAdapter extends BaseAdapter implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

        private String title;
        private FastCeYanParentModel model;

        public MyCeYanAdapter(String title, FastCeYanParentModel model) {
            this.title = title;
            this.model = model;
        }

        @Override
        public void onBindItem(BaseViewHolder h, int position) {
            if (position == 0) {
                h.setText(R.id.fast_top_title, title);
                h.setVisibility(R.id.fast_top_setting, View.INVISIBLE);
            } else if (position == model.getFastCeYanParentModels().size() + 1) {
                //测验答案
                bindAnswerPics(model, h);

            } else {
                //题目内容

                int pos = position - 1;
                // As in the practice adapter, the rate area is hidden and the question index is
                // the row minus the title row.
                final LinearLayout linearLayout = (LinearLayout) h.findView(R.id.right_rate_item_fast);
                final TextView rate = (TextView) h.findView(R.id.item_fast_result_rate);
                h.setText(R.id.item_fast_result_number, (pos + 1) + "、");
                RecyclerView recyclerView = (RecyclerView) h.findView(R.id.item_fast_result_rv);
                linearLayout.setVisibility(View.GONE);

                recyclerView.setLayoutManager(new LinearLayoutManager(FastTemplateActivity.this, LinearLayoutManager.HORIZONTAL, false));
                boolean isSubjective = isSubjectiveType(model.getFastCeYanParentModels().get(pos).getType());
                recyclerView.setAdapter(createTestAdapter(model, pos, isSubjective));
            }
        }

        /**
         * Test answer row: the same 4-column picture grid as the practice version, under a
         * different heading.
         */
        private void bindAnswerPics(final FastCeYanParentModel model, BaseViewHolder h) {
            TextView title = (TextView) h.findView(R.id.fast_left_answer_title);
            title.setText("测验答案");
            final RecyclerView recyclerView = (RecyclerView) h.findView(R.id.fast_left_answer);
            recyclerView.setLayoutManager(new GridLayoutManager(FastTemplateActivity.this, 4));
            recyclerView.setAdapter(new BaseAdapter() {

                @Override
                public void onBindItem(BaseViewHolder h, final int position) {
                    final ImageView delete = (ImageView) h.findView(R.id.delete_self);
                    SimpleDraweeView img = (SimpleDraweeView) h.findView(R.id.simple_image);
                    ViewGroup.LayoutParams params = img.getLayoutParams();

                    img.setLayoutParams(params);
                    // The add image is used only for positions beyond the picture count while
                    // there are fewer than 9 pictures.
                    if (answerCount() < 9 && position >= answerCount()) {
                        delete.setVisibility(View.GONE);

                        Uri uri = new Uri.Builder().scheme("res")
                                .path(String.valueOf(R.mipmap.add_img))
                                .build();
                        img.setImageURI(uri);
                    } else {
                        delete.setVisibility(View.VISIBLE);

                        Utils.loadImageAuto(img, "file://" + model.getAnswerPics().get(position));
                    }
                    delete.setVisibility(View.GONE);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            model.getAnswerPics().remove(position);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_select_img;
                }

                @Override
                public int getItemCount() {
                    return answerCount();
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, final int position) {
                    // Starts the photo pager at the tapped picture with the full list.
                    if (answerCount() >= 9 || position < answerCount()) {
                        PhotoPagerActivity_.intentBuilder(FastTemplateActivity.this)
                                .extra("files", (ArrayList) model.getAnswerPics())
                                .extra("position", position).start();
                    }
                }

                /**
                 * 计算答案数量
                 * @return int
                 */
                public int answerCount() {
                    return model.getAnswerPics().size();
                }
            });
        }

        @Override
        public int getViewType(int position) {
            // Mirrors onBindItem: row 0 is the title, row n+1 the answers, and the rest are
            // questions.
            return position == 0 ? R.layout.item_fast_lianxi_top : (position == model.getFastCeYanParentModels().size() + 1) ? R.layout.item_fast_lianxi_asnwer : R.layout.item_new_fast_lianxi_result;
        }

        @Override
        public int getItemCount() {
            // Question count plus the title and answer rows.
            return model.getFastCeYanParentModels().size() + 1 + 1;
        }

        @Override
        public boolean isClickEnabled() {
            return false;
        }

        /**
         * Question rows with the same custom type return the same id, custom type times 100, so
         * custom type 2 gives 200. The title and answer rows return -1.
         */
        @Override
        public long getHeaderId(int pos) {
            if (pos != 0 && pos != model.getFastCeYanParentModels().size() + 1) {
                return this.model.getFastCeYanParentModels().get(pos - 1).getCustomType() * 100;
            } else {
                return -1;
            }

        }

        /**
         * Each header is inflated from the type-title layout and wrapped in an anonymous
         * ViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_fast_lianxi_title_layout_new, parent, false);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            return holder;
        }

        /**
         * Header text is the custom type as a Chinese numeral, "、", the group's custom title and
         * the group's total score. The title and answer rows are skipped and left unbound.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder h, int pos) {
            if (pos != this.model.getFastCeYanParentModels().size() + 1 && pos != 0) {
                // Header positions use the same offset as rows, so position 1 reads question index
                // 0.
                int index = pos - 1;
                TextView title = (TextView) h.itemView.findViewById(R.id.item_fast_lianxi_type_title);
                String typeTitle = Utils.toChineseNumber(this.model.getFastCeYanParentModels().get(index).getCustomType())
                        + "、" + this.model.getFastCeYanParentModels().get(index).getCustomTitle();
                // The score covers every question of this custom type, not just this row. Two
                // 5-point questions in the group show "(10分)".
                title.setText(typeTitle + " " + calcTypeScore(this.model, this.model.getFastCeYanParentModels().get(index).getCustomType()));
            }
        }
    }
}
