/*
 * Reconciles the stored exam resources for one class and course with an exercise list from a
 * LianxiIndexRightModel, and saves the result through DbUtil's KaoShi resource service. On the
 * normal path, loadResources turns the index list into KaoShiResourceModel entries. It then prunes
 * local rows that are missing from the index, merges the remaining rows with the index entries,
 * and puts index entries that are not yet stored in front before saving. Across every path, a row
 * that has JSON is kept but flagged remote_deleted, while a row without JSON is deleted from the
 * database. markAllDeleted applies that rule to all rows, and all matching goes by primary_id.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceModel;
import cn.alvarel.k12cloudslv1.response.LianxiIndexRightModel;

import java.util.ArrayList;
import java.util.List;

public class KaoShiResourceMerger {

    /**
     * Server-side exercise list; when it is null or empty, indexResources stays empty and every
     * local row counts as stale.
     */
    private LianxiIndexRightModel indexModel;
    /**
     * Filled by buildIndexResources and compared by primary_id in every lookup of this class.
     */
    private List<KaoShiResourceModel> indexResources = new ArrayList<>();
    /**
     * Result of loadResources; containsResource also scans it to decide which index entries are
     * still missing.
     */
    private List<KaoShiResourceModel> mergedResources = new ArrayList<>();
    private String classId;
    private String courseId;

    public KaoShiResourceMerger(LianxiIndexRightModel model, String classId, String courseId) {
        this.indexModel = model;
        this.classId = classId;
        this.courseId = courseId;
    }

    /**
     * Flags each stored row for this class and course as remote-deleted, deletes rows with empty
     * JSON from the database, and writes the survivors back in one saveOrUpdate call.
     */
    public void markAllDeleted() {
        List<KaoShiResourceModel> resourcesList = DbUtil.getKaoShiResourceService().query(" where class_id=? and course_id=?", classId, courseId);
        if (resourcesList != null) {
            for (int i = 0; i < resourcesList.size(); i++) {
                resourcesList.get(i).setRemote_deleted(1);
                if (!TextUtils.isEmpty(resourcesList.get(i).getJson())) continue;
                DbUtil.getKaoShiResourceService().delete(resourcesList.get(i));
                // Removal shifts the next row into slot i, so i steps back to revisit it: for rows
                // a, b, c with b empty, b is removed and c is checked next at index 1.
                resourcesList.remove(i);
                i--;
            }
            DbUtil.getKaoShiResourceService().saveOrUpdate(resourcesList);
        }
    }

    /**
     * With isGuider true the index is ignored and only the keep-or-delete rule runs on local rows,
     * returning those with JSON; otherwise the merge below runs.
     */
    public List<KaoShiResourceModel> loadResources(boolean isGuider) {
        List<KaoShiResourceModel> dbResources = DbUtil.getKaoShiResourceService().query(" where class_id=? and course_id=?", classId, courseId);
        if (isGuider) {
            if (dbResources == null || dbResources.size() == 0) {
                dbResources = new ArrayList<>();
                return dbResources;
            }
            for (int i = 0; i < dbResources.size(); i++) {
                if (!TextUtils.isEmpty(dbResources.get(i).getJson())) {
                    dbResources.get(i).setRemote_deleted(1);
                    DbUtil.getKaoShiResourceService().update(dbResources.get(i));
                } else {
                    DbUtil.getKaoShiResourceService().delete(dbResources.get(i));
                    dbResources.remove(i);
                    i--;
                }
            }
            return dbResources;
        }

        // Must run before pruneStale, because isNotInIndex compares against indexResources and an
        // unbuilt index would make every local row look stale.
        buildIndexResources();
        if (dbResources != null) pruneStale(dbResources);
        if (dbResources == null || dbResources.size() == 0) {
            mergedResources.clear();
            mergedResources.addAll(indexResources);
        } else if (indexResources == null || indexResources.size() == 0) {
            mergedResources.clear();
            mergedResources.addAll(dbResources);
        } else {
            for (int i = 0; i < dbResources.size(); i++) {
                KaoShiResourceModel current = dbResources.get(i);
                KaoShiResourceModel matched = findMatching(current);
                // A local row that is still listed is revived and takes the index name, keeping
                // its own stored fields such as JSON.
                if (matched != null) {
                    current.setRemote_deleted(0);
                    current.setName(matched.getName());
                    mergedResources.add(current);
                } else {
                    current.setRemote_deleted(1);
                    mergedResources.add(current);
                }
            }
        }
        // Index entries with no merged row are inserted at position 0 one at a time, so they land
        // in reverse index order ahead of local rows: new A, B, C with local X give C, B, A, X.
        for (int i = 0; i < indexResources.size(); i++) {
            if (!containsResource(indexResources.get(i).getPrimary_id())) {
                mergedResources.add(0, indexResources.get(i));
            }
        }
        DbUtil.getKaoShiResourceService().saveOrUpdate(mergedResources);

        return mergedResources;
    }


    private boolean containsResource(String uid) {
        for (int i = 0; i < mergedResources.size(); i++) {
            if (mergedResources.get(i).getPrimary_id().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first index entry with an equal primary_id, or null; the linear scan makes the
     * merge cost local rows times index size comparisons.
     */
    private KaoShiResourceModel findMatching(KaoShiResourceModel resource) {
        for (int i = 0; i < indexResources.size(); i++) {
            KaoShiResourceModel currentResource = indexResources.get(i);
            if (currentResource.getPrimary_id().equals(resource.getPrimary_id())) {
                return currentResource;
            }
        }
        return null;
    }

    /**
     * 删除本地多余的数据
     *
     * @param dbResources 参照接口数据，清理本地数据库
     */
    private void pruneStale(List<KaoShiResourceModel> dbResources) {
        for (int i = 0; i < dbResources.size(); i++) {
            String id = dbResources.get(i).getPrimary_id();
            // Only rows absent from the index are touched: empty JSON means delete now, otherwise
            // the row is kept, flagged remote-deleted and updated one by one.
            if (isNotInIndex(id)) {
                if (TextUtils.isEmpty(dbResources.get(i).getJson())) {
                    DbUtil.getKaoShiResourceService().delete(dbResources.get(i));
                    dbResources.remove(i);
                    i--;
                } else {
                    dbResources.get(i).setRemote_deleted(1);
                    DbUtil.getKaoShiResourceService().update(dbResources.get(i));
                }
            }
        }
    }

    private boolean isNotInIndex(String id) {
        // With no index entries every id is reported missing, so pruneStale then drops or flags
        // all local rows.
        if (indexResources == null || indexResources.size() == 0) return true;
        for (int i = 0; i < indexResources.size(); i++) {
            if (id.equals(indexResources.get(i).getPrimary_id())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 构建接口数据
     */
    private void buildIndexResources() {
        if (indexModel == null || indexModel.getList() == null || indexModel.getList().size() <= 0) {
            return;
        }
        for (int i = 0; i < indexModel.getList().size(); i++) {
            LianxiIndexRightModel.ListEntity e = (LianxiIndexRightModel.ListEntity) indexModel.getList().get(i);

            KaoShiResourceModel resource = new KaoShiResourceModel();
            // The exercise id is made a string and combined with the class and course ids; this
            // key is what matches index entries to local rows.
            resource.setPrimary_id(ResourceKeys.concatWithGrade(classId, courseId, e.getExercise_id() + ""));
            resource.setName(e.getContent());
            resource.setClass_id(classId);
            resource.setCourse_id(courseId);
            // The exercise id also fills exam_paper_id, and remote_deleted 0 marks the fresh entry
            // as live.
            resource.setExam_paper_id(e.getExercise_id());
            resource.setRemote_deleted(0);

            indexResources.add(resource);
        }
    }

    /**
     * Plain read of stored rows for this class and course; nothing is merged or saved.
     */
    public List<KaoShiResourceModel> queryResources() {
        return DbUtil.getKaoShiResourceService().query(" where class_id=? and course_id=?", classId, courseId);
    }
}
