/*
 * Loads the guiding special topics for a class and course and keeps only topics that have
 * questions in the local database. It stores the result in the session cache and then fills the
 * left and right panes with new fragments. newInstance puts the subject name and three ids into
 * the arguments, onCreate reads them back, and onActivityCreated starts the load. The list comes
 * as an RxJava Single from HttpCacheManager and is filtered in a map step. Both success and
 * failure end in showSpecialList, the failure path with null.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.HttpCacheManager;
import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceModel;
import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceModelDao;
import cn.alvarel.k12cloudslv1.response.DaoXueIndexLeftModel;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.SessionCache;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_dao_xue_main)
public class DaoXueMainFragment extends BaseFragment {
    private int classId;
    private int courseId;
    private int moduleId;
    private String xuekeName;

    /**
     * Returns the DaoXueMainFragment_ subclass, whose onCreateView supplies the layout. Building
     * the fragment here ensures onCreate finds its arguments.
     */
    public static DaoXueMainFragment_ newInstance(String xuekeName,int classId,int courseId,int moduleId){
        Bundle bundle=new Bundle();
        DaoXueMainFragment_ daoXueMainFragment=new DaoXueMainFragment_();
        bundle.putString("xueke_name",xuekeName);
        bundle.putInt("class_id",classId);
        bundle.putInt("course_id",courseId);
        bundle.putInt("module_id",moduleId);
        bundle.putString("xueke_name",xuekeName);
        daoXueMainFragment.setArguments(bundle);
        return daoXueMainFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so absent ids are read as 0.
        classId=getArguments().getInt("class_id");
        courseId=getArguments().getInt("course_id");
        moduleId=getArguments().getInt("module_id");
        xuekeName=getArguments().getString("xueke_name");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSpecialList();
    }

    /**
     * 加载专题资源列表
     */
    private void loadSpecialList() {
        showProgress("", "请稍后...");
        // The cache key combines the course id, passed as a string, with the class id.
        String key = ResourceKeys.guidingSpecialListKey(courseId+"",classId);
        try{
            HttpCacheManager.getInstance().<List<DaoXueIndexLeftModel.SpecialEntity>>query(key)
                    .map(new Function<List<DaoXueIndexLeftModel.SpecialEntity>,List<DaoXueIndexLeftModel.SpecialEntity>>(){
                        @Override
                        public List<DaoXueIndexLeftModel.SpecialEntity>apply(List<DaoXueIndexLeftModel.SpecialEntity>specialModels)throws Exception{
                            // For each topic, fetches the local resources whose class, normalized
                            // course, is_toa and special id match the topic and whose json_timu is
                            // not the empty string.
                            for(int i=0;i<specialModels.size();i++){
                                // 过滤掉没有题的专题
                                List<DaoXueResourceModel>daoXueResourceModels=DbUtil.getDaoXueResourceService().queryBuilder()
                                        .where(DaoXueResourceModelDao.Properties.Class_id.eq(classId))
                                        .where(DaoXueResourceModelDao.Properties.Course_id.eq(ResourceKeys.normalizeGradeText(courseId)))
                                        .where(DaoXueResourceModelDao.Properties.Is_toa.eq(specialModels.get(i).getIs_toa()))
                                        .where(DaoXueResourceModelDao.Properties.Special_id.eq(specialModels.get(i).getId()))
                                        .where(DaoXueResourceModelDao.Properties.Json_timu.notEq(""))
                                        .build()
                                        .list();
                                // A topic with matches keeps them attached. A topic with none is
                                // removed and i is stepped back, because removal shifts the rest
                                // left. For example, in [A, B] where A has none, A is removed, B
                                // moves to index 0, and the next pass reads it.
                                if(daoXueResourceModels!=null&&daoXueResourceModels.size()!=0){
                                    specialModels.get(i).setDaoXueResourceModels(daoXueResourceModels);
                                }else {
                                    specialModels.remove(i);
                                    i--;
                                }
                            }
                            return specialModels;
                        }
                    }).subscribe(new SingleObserver<List<DaoXueIndexLeftModel.SpecialEntity>>(){
                @Override
                public void onSubscribe(Disposable d){

                }

                @Override
                public void onSuccess(List<DaoXueIndexLeftModel.SpecialEntity>specials){
                    dismissProgressDialog();
                    showSpecialList(specials);
                }

                @Override
                public void onError(Throwable e){
                    dismissProgressDialog();
                    // On error null is passed on, so the session cache gets null and both panes
                    // are still built.
                    showSpecialList(null);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void showSpecialList(List<DaoXueIndexLeftModel.SpecialEntity> specialEntities) {
        // The list is stored under "dao_xue_right_model" before either pane fragment is created.
        SessionCache.saveValue(getActivity(),specialEntities,"dao_xue_right_model");
        replaceFragment(R.id.daoxue_left_fragment,DaoXueLeftFragment.newInstance(xuekeName,classId,courseId,moduleId));
        replaceFragment(R.id.daoxue_right_fragment,DaoXueRightFragment.newInstance(moduleId,classId,courseId));
    }

    public void replaceFragment(@IdRes int resId,BaseFragment fragment){
        // Uses the activity's fragment manager, not this fragment's child manager, so resId must
        // name a container in the activity's view tree. commit() schedules the transaction rather
        // than running it at once.
        getActivity().getSupportFragmentManager().beginTransaction().replace(resId,fragment).commit();
    }
}
