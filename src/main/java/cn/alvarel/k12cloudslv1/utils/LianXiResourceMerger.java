/*
 * Merges the stored practice resources for one class and course with an exercise list from a
 * LianxiIndexRightModel, saving through DbUtil's Lianxi resource service. On the normal path,
 * loadResources builds indexResources from the index and prunes local rows missing from it. It
 * then revives matching rows with the index content, marks unmatched ones remote-deleted, prepends
 * index entries not yet in mergedResources, and saves the whole list. Across every path, a row
 * with JSON is kept but flagged, while a row without JSON is deleted from the database. Matching
 * is always by primary_id.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModel;
import cn.alvarel.k12cloudslv1.response.LianxiIndexRightModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource合并类
 */
public class LianXiResourceMerger {

    /**
     * May be null or hold an empty list, in which case indexResources stays empty.
     */
    private LianxiIndexRightModel indexModel;
    /**
     * Filled by buildIndexResources; it must be built before pruneStale, or isNotInIndex reports
     * every id as missing.
     */
    private List<LianXiResourceModel> indexResources = new ArrayList<>();
    /**
     * Returned by loadResources and searched by containsResource while index entries are
     * prepended.
     */
    private List<LianXiResourceModel> mergedResources = new ArrayList<>();
    private String classId;
    private String courseId;

    public LianXiResourceMerger(LianxiIndexRightModel model, String classId, String courseId) {
        this.indexModel = model;
        this.classId = classId;
        this.courseId = courseId;
    }

    /**
     * 标记所有资源被删除， json为空的资源立刻删除
     */
    public void markAllDeleted() {
        List<LianXiResourceModel> resourcesList = DbUtil.getLianxiResourceService().query(" where class_id=? and course_id=?", classId, courseId);
        if (resourcesList != null) {
            for (int i = 0; i < resourcesList.size(); i++) {
                resourcesList.get(i).setRemote_deleted(1);
                if (!TextUtils.isEmpty(resourcesList.get(i).getJson())) continue;
                //  没有json数据，立刻删除
                DbUtil.getLianxiResourceService().delete(resourcesList.get(i));
                resourcesList.remove(i);
                // Step back so the element shifted into slot i after the removal is not skipped.
                i--;
            }
            // Only rows with JSON remain here, each now carrying remote_deleted 1.
            DbUtil.getLianxiResourceService().saveOrUpdate(resourcesList);
        }
    }

    /**
     * 合并本地数据和接口数据，生成最终的显示资源
     * 如果isGuider为true，只获取本地数据并且过滤。
     *
     * @param isGuider 为true时只处理本地数据
     * @return 资源列表
     */
    public List<LianXiResourceModel> loadResources(boolean isGuider) {
        // Same filter as queryResources; the steps below edit this list in place.
        List<LianXiResourceModel> dbResources = DbUtil.getLianxiResourceService().query(" where class_id=? and course_id=?", classId, courseId);
        if (isGuider) {
            if (dbResources == null || dbResources.size() == 0) {
                dbResources = new ArrayList<>();
                return dbResources;
            }
            // 有json数据的资源只标记为删除，没有json的立刻删除。
            for (int i = 0; i < dbResources.size(); i++) {
                if (!TextUtils.isEmpty(dbResources.get(i).getJson())) {
                    dbResources.get(i).setRemote_deleted(1);
                    // Each kept row is written individually here, while markAllDeleted saves its
                    // survivors in one batch.
                    DbUtil.getLianxiResourceService().update(dbResources.get(i));
                } else {
                    DbUtil.getLianxiResourceService().delete(dbResources.get(i));
                    dbResources.remove(i);
                    // Removal shifts later rows down, so for rows a, b, c with b lacking JSON, c
                    // is checked next at index 1.
                    i--;
                }
            }
            return dbResources;
        }
        buildIndexResources();
        if (dbResources != null) {
            // Runs after buildIndexResources so the stale check sees the index; afterwards
            // dbResources holds only listed rows and flagged rows with JSON.
            pruneStale(dbResources);
        }
        // 构建最终结果
        if (dbResources == null || dbResources.size() == 0) {
            mergedResources.clear();
            mergedResources.addAll(indexResources);
        } else if (indexResources == null || indexResources.size() == 0) {
            mergedResources.clear();
            mergedResources.addAll(dbResources);
        } else {
            for (int i = 0; i < dbResources.size(); i++) {
                LianXiResourceModel current = dbResources.get(i);
                LianXiResourceModel matched = findMatching(current);
                if (matched != null) {
                    // primary_id相同，去除删除标记，并同步内容。
                    current.setRemote_deleted(0);
                    // Only the content is copied from the index entry; the stored JSON and other
                    // fields stay as they were.
                    current.setContent(matched.getContent());
                    mergedResources.add(current);
                } else {
                    // 接口列表中不存在，标记为已删除
                    current.setRemote_deleted(1);
                    // Any unmatched row reaching here has JSON, since pruneStale deleted the rest,
                    // so it stays in the list flagged as deleted.
                    mergedResources.add(current);
                }
            }
        }
        for (int i = 0; i < indexResources.size(); i++) {
            // 合并结果中还没有的接口数据，插入到最前面
            if (!containsResource(indexResources.get(i).getPrimary_id())) {
                // Inserting at 0 puts new entries ahead of local rows in reverse index order: new
                // A, B, C with local X become C, B, A, X.
                mergedResources.add(0, indexResources.get(i));
            }
        }
        // 更新到数据库
        DbUtil.getLianxiResourceService().saveOrUpdate(mergedResources);

        return mergedResources;
    }

    /**
     * Rows still in the index are left for the merge; each missing row is either deleted or
     * flagged and updated individually.
     */
    private void pruneStale(List<LianXiResourceModel> dbResources) {
        for (int i = 0; i < dbResources.size(); i++) {
            String id = dbResources.get(i).getPrimary_id();
            if (isNotInIndex(id)) {
                if (TextUtils.isEmpty(dbResources.get(i).getJson())) {
                    DbUtil.getLianxiResourceService().delete(dbResources.get(i));
                    dbResources.remove(i);
                    i--;
                } else {
                    dbResources.get(i).setRemote_deleted(1);
                    DbUtil.getLianxiResourceService().update(dbResources.get(i));
                }
            }
        }
    }

    /**
     * Linear scan by primary_id; with an empty index the loop never runs and every id counts as
     * missing.
     */
    private boolean isNotInIndex(String id) {
        for (int i = 0; i < indexResources.size(); i++) {
            if (id.equals(indexResources.get(i).getPrimary_id())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called once per index entry against the growing merged list, so the prepend step costs index
     * size times merged size comparisons.
     */
    private boolean containsResource(String uid) {
        for (int i = 0; i < mergedResources.size(); i++) {
            if (mergedResources.get(i).getPrimary_id().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first index entry with an equal primary_id, or null when the row is no longer
     * listed.
     */
    private LianXiResourceModel findMatching(LianXiResourceModel resource) {
        for (int i = 0; i < indexResources.size(); i++) {
            LianXiResourceModel currentResource = indexResources.get(i);
            if (currentResource.getPrimary_id().equals(resource.getPrimary_id())) {
                return currentResource;
            }
        }
        return null;
    }

    private void buildIndexResources() {
        if (indexModel == null || indexModel.getList() == null || indexModel.getList().size() <= 0) {
            return;
        }
        for (int i = 0; i < indexModel.getList().size(); i++) {

            LianxiIndexRightModel.ListEntity model = (LianxiIndexRightModel.ListEntity) indexModel.getList().get(i);

            LianXiResourceModel resource = new LianXiResourceModel();
            // The key combines the class, the course and the exercise id as a string, and it is
            // the only field compared when matching local rows.
            resource.setPrimary_id(ResourceKeys.concatWithGrade(classId, courseId, model.getExercise_id() + ""));
            resource.setContent(model.getContent());
            resource.setClass_id(classId);
            resource.setCourse_id(courseId);
            // remote_deleted 0 marks a freshly listed exercise as live.
            resource.setExercise_id(model.getExercise_id());
            resource.setRemote_deleted(0);

            indexResources.add(resource);
        }
    }

    /**
     * Plain read of stored rows for this class and course; nothing is merged or saved.
     */
    public List<LianXiResourceModel> queryResources() {
        return DbUtil.getLianxiResourceService().query(" where class_id=? and course_id=?", classId, courseId);
    }

}
