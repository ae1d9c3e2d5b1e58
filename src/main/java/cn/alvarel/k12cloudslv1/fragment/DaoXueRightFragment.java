/*
 * Shows a two-level directory. The top level is a list of specials read from SessionCache under
 * "dao_xue_right_model", and each special expands into a nested list of lessons. Tapping a new
 * lesson does several things: it records the lesson in selectedItemId, which every nested adapter
 * reads for highlighting, and repaints both levels. It then parses the lesson's stored JSON into
 * SessionCache entries through loadResource and posts a ResultBundle on EventBus. moduleId,
 * classId and courseId come from the arguments and are passed to ExplainDataSaver when the lesson
 * has both students and questions.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceModel;
import cn.alvarel.k12cloudslv1.response.DaoXueDetailModel;
import cn.alvarel.k12cloudslv1.response.DaoXueIndexLeftModel;
import cn.alvarel.k12cloudslv1.utils.ExplainDataSaver;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_daoxue_right)
public class DaoXueRightFragment extends BaseFragment {

    @ViewById(R.id.daoxue_special_recycler)
    MultiRecyclerView recyclerView;

    private List<DaoXueIndexLeftModel.SpecialEntity> specialList;
    /**
     * Stays -1 until the first lesson is picked. The field persists across rebinds, so
     * highlighting survives expand and collapse.
     */
    private int selectedItemId = -1;
    private int moduleId;
    private int classId;
    private int courseId;


    public static DaoXueRightFragment_ newInstance(int moduleId, int classId, int courseId) {
        Bundle args = new Bundle();
        DaoXueRightFragment_ fragment = new DaoXueRightFragment_();
        args.putInt("module_id", moduleId);
        args.putInt("class_id", classId);
        args.putInt("course_id", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes an unchecked raw cast of whatever was cached. A missing value gives null, and
        // loadSpecials then shows the EMPTY state.
        specialList = (List) SessionCache.loadValue(getActivity(),"dao_xue_right_model");
        moduleId = getArguments().getInt("module_id");
        classId = getArguments().getInt("class_id");
        courseId = getArguments().getInt("course_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSpecials();
    }

    private void loadSpecials() {
        // Null or empty specials show the EMPTY state without calling setup.
        if (specialList == null || specialList.size() == 0) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        // Unlike the preview fragments, setup runs with a fresh outer adapter on every call.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false),
            new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, final int position) {
                    RelativeLayout rlTitle = (RelativeLayout) holder.findView(R.id.rl_daoxue_title);
                    TextView title = (TextView) holder.findView(R.id.item_daoxue_special_title);
                    IconTextView indicator = (IconTextView) holder.findView(R.id.item_ketang_index_left_indicator);
                    RecyclerView levelTwo = (RecyclerView) holder.findView(R.id.item_daoxue_recycler);
                    title.setText(specialList.get(position).getName());
                    // Every bind rebuilds the nested list with a new adapter that captures this
                    // special's resources and id.
                    bindLevelTwo(specialList.get(position).getDaoXueResourceModels(), levelTwo, specialList.get(position).getId());

                    // The entity's expand flag drives both the arrow icon and the nested list's
                    // visibility.
                    if (!specialList.get(position).isExpand()) {
                        indicator.setText(getResources().getString(R.string.icon_right));
                        levelTwo.setVisibility(View.GONE);
                    } else {
                        indicator.setText(getResources().getString(R.string.icon_down));
                        levelTwo.setVisibility(View.VISIBLE);
                    }

                    rlTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Flips the flag and notifies the outer adapter, which rebinds the row
                            // and so rebuilds its nested list.
                            specialList.get(position).setExpand(!specialList.get(position).isExpand());
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_daoxue_main_right;
                }

                @Override
                public boolean isClickEnabled() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return specialList.size();
                }
            }, true);
        recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }

    //初始化二级目录
    private void bindLevelTwo(final List<DaoXueResourceModel> resources, RecyclerView levelTwo, final int specialId) {
        levelTwo.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        levelTwo.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                // Builds the label from the number and title. For example, number 3 with title "A"
                // gives "第3课  A", with two spaces before the title.
                holder.setText(R.id.item_daoxue_level_title, "第"+resources.get(position).getNumber() + "课" +"  "+ resources.get(position).getTitle());
                // Compares unboxed item ids with the shared selectedItemId. The matching row gets
                // the _f1f1f1 background and all others get _ffffff.
                if (selectedItemId == resources.get(position).getItem_id().intValue()) {
                    holder.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._f1f1f1));
                } else {
                    holder.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                }
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_daoxue_level_two;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return resources.size();
            }

            @Override
            public void onItemClick(View view, int position) {
                // Tapping the lesson that is already selected does nothing.
                if (selectedItemId != resources.get(position).getItem_id().intValue()) {
                    selectedItemId = resources.get(position).getItem_id();
                    // This nested adapter is notified first, then the outer one. The outer rebind
                    // rebuilds every special's nested list, which clears the old highlight in
                    // other specials.
                    notifyDataSetChanged();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // loadResource runs before the event is posted, so the cache already holds
                    // this lesson's lists when the event goes out.
                    loadResource(resources.get(position), specialId, resources.get(position).getItem_id());
                    // The bundle carries the special id, the lesson's item id as "curricula_id",
                    // is_toa, and the same "第N课  title" label shown in the row.
                    Bundle bundle = new Bundle();
                    bundle.putInt("special_id", specialId);
                    bundle.putInt("curricula_id", resources.get(position).getItem_id());
                    bundle.putInt("is_toa", resources.get(position).getIs_toa());
                    bundle.putString("task_name", "第"+resources.get(position).getNumber() + "课" +"  "+resources.get(position).getTitle());
                    // Posts the ResultBundle with code 11 on the default EventBus.
                    EventBus.getDefault().post(new ResultBundle(11, bundle));
                }
            }
        });
    }

    private void loadResource(DaoXueResourceModel model, int specialId, Integer currId) {
        // Gson returns null for a null or empty json_timu, and the null checks below handle that
        // case.
        DaoXueDetailModel daoXueDetailModel = Utils.getGson().fromJson(model.getJson_timu(),DaoXueDetailModel.class);
        // The resource list is saved when present and otherwise removed, so a previous lesson's
        // list never stays cached under "intent_resource_key".
        if (daoXueDetailModel != null && daoXueDetailModel.getData() != null && daoXueDetailModel.getData().getResource_list() != null){
            SessionCache.saveValue(getActivity(), daoXueDetailModel.getData().getResource_list(), "intent_resource_key");
        }else {
            SessionCache.removeValue(getActivity(),"intent_resource_key");
        }

        if (daoXueDetailModel != null && daoXueDetailModel.getData() != null && daoXueDetailModel.getData().getQuestion_list() != null) {
            // Runs only when both the student list and the question list are non-empty. It numbers
            // the questions in order from 1, so three questions get 1, 2 and 3.
            if(daoXueDetailModel.getData().getStudent_list() != null && daoXueDetailModel.getData().getStudent_list().size() !=0 && daoXueDetailModel.getData().getQuestion_list().size() !=0){
                int index = 1;
                for (DaoXueDetailModel.DataBean.QuestionListBean questionListBean : daoXueDetailModel.getData().getQuestion_list()) {
                    questionListBean.setNumber(index);
                    index++;
                }
                // Loads students for classId and moduleId, then saves the detail keyed by special,
                // lesson id, module, class and course.
                ExplainDataSaver.loadStudents(classId, moduleId);
                ExplainDataSaver.saveDaoXueDetail(daoXueDetailModel.getData(), specialId, currId.intValue(), moduleId, classId, courseId);
            }
            // Saves the question list even when there are no students, in which case its numbers
            // are left unset.
            SessionCache.saveValue(getActivity(), daoXueDetailModel.getData().getQuestion_list(), "intent_xiti_key");
        }else {
            // Removes the cached question list when the JSON holds none, so stale questions are
            // not left behind.
            SessionCache.removeValue(getActivity(), "intent_xiti_key");
        }
    }
}
