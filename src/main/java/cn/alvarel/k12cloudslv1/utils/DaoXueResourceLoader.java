/*
 * Builds the list of guided-study resources for one class, course, special and is_toa combination.
 * It reconciles rows stored through DbUtil with the curricula from a DaoXueIndexRightModel.
 * Offline, only local rows are used: those with json_timu content are kept and the rest are
 * deleted. Online, buildFromIndex turns the index into remoteResources and removeStaleResources
 * prunes local rows. loadResources then merges both into mergedResources, flags rows missing
 * remotely with remote_deleted 1 and saves the result.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceModel;
import cn.alvarel.k12cloudslv1.response.DaoXueIndexRightModel;

import java.util.ArrayList;
import java.util.List;

public class DaoXueResourceLoader {

    private List<DaoXueResourceModel> remoteResources = new ArrayList<>();
    private List<DaoXueResourceModel> mergedResources = new ArrayList<>();
    private DaoXueIndexRightModel indexModel;
    private int classId;
    private int courseId;
    private int specialId;
    private int isToa;

    /**
     * The parameter order puts specialId before courseId, unlike the order the queries bind them
     * in.
     */
    public DaoXueResourceLoader(DaoXueIndexRightModel indexModel,
                                int classId, int specialId, int courseId, int isToa) {
        this.indexModel = indexModel;
        this.classId = classId;
        this.courseId = courseId;
        this.specialId = specialId;
        this.isToa = isToa;
    }

    public List<DaoXueResourceModel> loadResources(boolean isOfflineMode) {
        List<DaoXueResourceModel> result;
        // The query binds the ids as strings in the order class, course, is_toa, special.
        List<DaoXueResourceModel> localList = DbUtil.getDaoXueResourceService()
                .query(" where class_id=? and course_id=? and is_toa=? and special_id=? ",
                        classId + "", courseId + "", isToa + "", specialId + "");

        if (isOfflineMode) {
            if (localList == null || localList.size() == 0) {
                result = new ArrayList<>();
            } else {
                // Rows with json_timu are kept but flagged remote_deleted 1; rows without it are
                // deleted from the database and from the list. The i-- stops the loop from
                // skipping the element that shifts into the removed slot: with [A empty, B
                // filled], removing A at index 0 leaves B at index 0 for the next pass.
                for (int i = 0; i < localList.size(); i++) {
                    if (!TextUtils.isEmpty(localList.get(i).getJson_timu())) {
                        localList.get(i).setRemote_deleted(1);
                        DbUtil.getDaoXueResourceService().update(localList.get(i));
                    } else {
                        DbUtil.getDaoXueResourceService().delete(localList.get(i));
                        localList.remove(i);
                        i--;
                    }
                }
                result = localList;
            }
        } else {
            buildFromIndex();
            // After pruning, every local row left either has a remote match or has json_timu
            // content.
            removeStaleResources(localList);

            if (localList == null || localList.size() == 0) {
                mergedResources.clear();
                mergedResources.addAll(remoteResources);
            } else {
                if (remoteResources == null || remoteResources.size() == 0) {
                    mergedResources.clear();
                    mergedResources.addAll(localList);
                } else {
                    // Matched rows take title, number and status from the remote copy and are
                    // marked present. Unmatched rows, which after pruning all have json_timu, are
                    // kept and marked remote_deleted 1.
                    for (int i = 0; i < localList.size(); i++) {
                        DaoXueResourceModel local = localList.get(i);
                        DaoXueResourceModel remote = findRemoteMatch(local);
                        if (remote != null) {
                            local.setRemote_deleted(0);
                            local.setTitle(remote.getTitle());
                            local.setNumber(remote.getNumber());
                            local.setStatus(remote.getStatus());
                            mergedResources.add(local);
                        } else {
                            local.setRemote_deleted(1);
                            mergedResources.add(local);
                        }
                    }
                }
            }

            // Remote items not yet merged are inserted at index 0, so they come first and in
            // reverse index order: new remote items [R1, R2] end up as [R2, R1, ...existing].
            for (int i = 0; i < remoteResources.size(); i++) {
                if (!hasMergedId(remoteResources.get(i).getPrimary_id())) {
                    mergedResources.add(0, remoteResources.get(i));
                }
            }

            DbUtil.getDaoXueResourceService().saveOrUpdate(mergedResources);
            result = mergedResources;
        }

        return result;
    }

    /**
     * Deletes, by primary key, local rows whose id is absent from remoteResources and whose
     * json_timu is empty. When the index yielded nothing, every local row without json_timu goes.
     */
    private void removeStaleResources(List<DaoXueResourceModel> localList) {
        for (int i = 0; i < localList.size(); i++) {
            String key = localList.get(i).getPrimary_id();
            if (!hasRemoteId(key) && TextUtils.isEmpty(localList.get(i).getJson_timu())) {
                localList.remove(i);
                i--;
                DbUtil.getDaoXueResourceService().deleteByKey(key);
            }
        }
    }

    /**
     * Linear scan by primary id; hasMergedId and findRemoteMatch follow the same pattern, so
     * merging costs local times remote comparisons.
     */
    private boolean hasRemoteId(String primaryId) {
        boolean found = false;
        for (int i = 0; i < remoteResources.size(); i++) {
            if (remoteResources.get(i).getPrimary_id().equals(primaryId)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean hasMergedId(String primaryId) {
        boolean found = false;
        for (int i = 0; i < mergedResources.size(); i++) {
            if (mergedResources.get(i).getPrimary_id().equals(primaryId)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private DaoXueResourceModel findRemoteMatch(DaoXueResourceModel local) {
        DaoXueResourceModel matched = null;
        for (int i = 0; i < remoteResources.size(); i++) {
            DaoXueResourceModel candidate = remoteResources.get(i);
            if (candidate.getPrimary_id().equals(local.getPrimary_id())) {
                matched = candidate;
                break;
            }
        }
        return matched;
    }

    /**
     * A null index or empty curricula leaves remoteResources unchanged. Otherwise each curriculum
     * becomes a resource marked remote_deleted 0, keyed by ResourceKeys.underscoreKey over the
     * four ids and the curriculum id.
     */
    private void buildFromIndex() {
        if (indexModel == null || indexModel.getCurricula() == null
                || indexModel.getCurricula().size() <= 0) {
            return;
        }
        for (int i = 0; i < indexModel.getCurricula().size(); i++) {
            DaoXueIndexRightModel.CurriculaEntity curriculum = indexModel.getCurricula().get(i);
            DaoXueResourceModel resource = new DaoXueResourceModel();
            String key = ResourceKeys.underscoreKey(classId, courseId, isToa, specialId, curriculum.getId());
            resource.setPrimary_id(key);
            resource.setClass_id(classId);
            resource.setCourse_id(courseId);
            resource.setSpecial_id(specialId);
            resource.setIs_toa(isToa);
            resource.setItem_id(curriculum.getId());
            resource.setTitle(curriculum.getTitle());
            resource.setNumber(curriculum.getNumber());
            resource.setStatus(curriculum.getStatus());
            resource.setRemote_deleted(0);
            remoteResources.add(resource);
        }
    }

    /**
     * Reads the same rows loadResources starts from, without changing them.
     */
    public List<DaoXueResourceModel> queryLocalResources() {
        return DbUtil.getDaoXueResourceService()
                .query(" where class_id=? and course_id=? and is_toa=? and special_id=? ",
                        classId + "", courseId + "", isToa + "", specialId + "");
    }
}
