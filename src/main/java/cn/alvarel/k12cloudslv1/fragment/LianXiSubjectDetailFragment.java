/*
 * Shows the exercise items of one resource, read from JSON stored in the local database under the
 * "key" argument. loadItems queries and parses on an IO thread, then hands the result to the main
 * thread, where items is refilled and a new adapter is installed. Each row can expand to show its
 * answer and explanation. The expanded rows are tracked in expandedStates by adapter position, and
 * toggleExpanded flips a flag and rebinds only that row. The load is tied to the fragment
 * lifecycle until DESTROY.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.graphics.Color;
import android.jiang.com.library.OkHttpTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModel;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.LianXiSubjectDetailModel;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_lianxi_subject_detail)
public class LianXiSubjectDetailFragment extends BaseFragment {

    @ViewById(R.id.lianxi_subject_detail_rv)
    RecyclerView recyclerView;
    /**
     * Read in onActivityCreated before loadItems starts, and then used on the IO thread as the
     * database query key.
     */
    private String argKey;
    /**
     * Replaced in full on each successful load. The adapter reads from this list directly.
     */
    private List<LianXiSubjectDetailModel.ItemListEntity> items = new ArrayList<>();
    /**
     * Holds an expanded flag per adapter position, and a missing entry means collapsed. It is not
     * cleared when items reload, so a flag stays with the position and not with the item.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs arguments carrying "key". newInstance-style callers must set them, or getArguments
        // returns null here.
        argKey = getArguments().getString("key");
        loadItems();
    }

    private void loadItems() {
        Single.create(new SingleOnSubscribe<LianXiSubjectDetailModel>() {
            @Override
            public void subscribe(SingleEmitter<LianXiSubjectDetailModel> emitter) throws Exception {
                try {
                    LianXiResourceModel ret = DbUtil.getLianxiResourceService().query(argKey);
                    // When there is no record or the stored JSON is empty, an error is emitted,
                    // and its message is shown as a toast in onError.
                    if (ret != null && !TextUtils.isEmpty(ret.getJson())) {
                        String json = ret.getJson();
                        // The anonymous TypeToken subclass keeps the nested generic type, so Gson
                        // can build BaseModel<LianXiSubjectDetailModel> rather than raw maps.
                        BaseModel<LianXiSubjectDetailModel> listBaseModel = OkHttpTask.getInstance()
                                .getmGson()
                                .fromJson(json, new TypeToken<BaseModel<LianXiSubjectDetailModel>>() {
                                }.getType());
                        emitter.onSuccess(listBaseModel.getData());
                    } else {
                        emitter.onError(new Throwable("请先下载资源"));
                    }

                } catch (Exception e) {
                    // Database or parse failures travel the same error path, so the user sees the
                    // exception message.
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Object value) {
                        showItems((LianXiSubjectDetailModel) value);
                    }

                    public void showItems(LianXiSubjectDetailModel value) {
                        // Clearing before addAll keeps only the latest load. setupAdapter then
                        // installs a fresh adapter and layout manager on every success.
                        items.clear();
                        items.addAll(value.getItem_list());
                        setupAdapter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }
                });
    }

    private void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public int getViewType(int position) {
                return R.layout.item_lianxi_subject_detail;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public boolean isClickEnabled() {
                // Row clicks are off, and expanding works only through the look-more icon's own
                // listener.
                return false;
            }

            @Override
            public void onBindItem(final BaseViewHolder holder, final int position) {
                TextView timuTextView = (TextView) holder.findView(R.id.item_lianxi_timu);
                TextView parseTextView = (TextView) holder.findView(R.id.item_lianxi_subject_parse);

                // The title HTML is rendered with an image getter bound to this title view and
                // prefixed with the number, for example "3、" followed by the title text.
                holder.setText(R.id.item_lianxi_timu,
                        items.get(position).getNumber() + "、" + Html.fromHtml(items.get(position).getTitle(),
                                new HtmlImageGetter(timuTextView, getActivity()), null));
                holder.setText(R.id.item_lianxi_right_count, items.get(position).getCorrect());

                IconTextView lookMoreView = (IconTextView) holder.findView(R.id.lianxi_subject_detail_look_more);
                LinearLayout expandLayout = (LinearLayout) holder.findView(R.id.item_lianxi_subject_expand_layout);
                LinearLayout rootLayout = (LinearLayout) holder.findView(R.id.item_lianxi_root_layout);
                // Every branch sets both the icon and the background, because recycled holders
                // keep whatever the previous row left behind.
                if (expandedStates.get(position, false)) {
                    lookMoreView.setText(getString(R.string.icon_lianxi_look_more_up));
                    rootLayout.setBackgroundColor(Color.parseColor("#fcfef7"));
                    expandLayout.setVisibility(View.VISIBLE);
                    // The answer and explanation are bound only for expanded rows. Collapsed rows
                    // hide the layout and may still hold an older row's text.
                    holder.setText(R.id.item_lianxi_subject_answer, items.get(position).getAnswer())
                            .setText(R.id.item_lianxi_subject_parse, Html.fromHtml(items.get(position).getParse(),
                                    new HtmlImageGetter(parseTextView, getActivity()), null).toString());
                } else {
                    lookMoreView.setText(getString(R.string.icon_lianxi_look_more_down));
                    rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    expandLayout.setVisibility(View.GONE);
                }
                lookMoreView.setClickable(true);
                // The listener captures the position bound here, which stays correct because each
                // toggle rebinds the row.
                lookMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleExpanded(position);
                    }
                });
            }

        });
    }

    private void toggleExpanded(int position) {
        // Example: position 2 starts collapsed, so put(2, true) runs, and notifyItemChanged(2)
        // rebinds only that row with its section visible.
        expandedStates.put(position, !expandedStates.get(position, false));
        recyclerView.getAdapter().notifyItemChanged(position);
    }
}
