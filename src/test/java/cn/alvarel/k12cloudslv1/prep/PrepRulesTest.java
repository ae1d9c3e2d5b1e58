/*
 * Checks three rules directly, without driving screens: how resource syncing treats an empty
 * server list, which upload tasks the cleanup drops and how deleting a task removes its answers,
 * and how StorageUtil handles download results. For the downloads, results stay held back until a
 * callback is registered and cached results are replayed. Each test opens a fresh database file
 * after TeacherSession has started the local SchoolServer, so rows saved by task() land in that
 * database.
 */
package cn.alvarel.k12cloudslv1.prep;

import android.app.Application;

import cn.alvarel.k12cloudslv1.db.DbCore;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.recource.ResourceModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.response.ResourceListModel;
import cn.alvarel.k12cloudslv1.utils.ResourceSyncHelper;
import cn.alvarel.k12cloudslv1.utils.UploadTaskManager;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.stats.StatCallback;
import cn.alvarel.k12cloudslv1.utils.stats.StorageUtil;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the preparation and upload jobs rest on. */
public class PrepRulesTest extends TeacherSession {

    /**
     * The Robolectric application of the running test. It is the context for the database and for
     * storage and cache paths.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openDb() {
        // Runs before each test, so task() and the sync helper read and write rules.db through
        // DbUtil.
        DbCore.init(app, "rules.db");
    }

    @Test
    public void noDataKeepsOnlyDownloadedResourcesMarkedDeleted() {
        // The same helper serves both syncs, and the test relies on it keeping its own resource
        // list between them.
        ResourceSyncHelper sync = new ResourceSyncHelper(2, 41, 102);
        List<ResourceModel> listed = sync.syncResources(new Gson().fromJson("{\"list\":["
                + "{\"uuid\":\"r1\",\"key\":\"docs/a.pdf\",\"title\":\"A\",\"type\":2,\"size\":\"9\"},"
                + "{\"uuid\":\"r2\",\"key\":\"docs/b.pdf\",\"title\":\"B\",\"type\":2,\"size\":\"9\"}]}", ResourceListModel.class));
        assertEquals(2, listed.size());
        // The order of the synced results is not assumed, so r1 is picked by its uuid.
        ResourceModel downloaded = listed.get(0).getUuid().equals("r1") ? listed.get(0) : listed.get(1);
        // A local path is what marks r1 as downloaded; r2 never gets one.
        downloaded.setPath("/sdcard/a.pdf");
        DbUtil.getResourceService().saveOrUpdate(downloaded);
        // a 204 answer is synced as an empty list
        List<ResourceModel> kept = sync.syncResources(new ResourceListModel());
        // After the empty sync only r1 survives, flagged as remotely deleted. r2, never
        // downloaded, is gone from both the returned list and the helper's list.
        assertEquals(1, kept.size());
        assertEquals("r1", kept.get(0).getUuid());
        assertEquals(1, kept.get(0).getRemote_deleted());
        assertEquals(1, sync.getResources().size());
    }

    @Test
    public void uploadTasksWithoutAnswersOrRecordingsAreDropped() {
        // A module 1 task with a recording path in its plan JSON.
        task(1, 11, "{\"record_paths\":[\"/sdcard/r.mp4\"]}");
        // Same shape, but with no recording paths at all.
        task(1, 12, "{\"record_paths\":[]}");
        // task() saves one answer per value passed, so this class 11 task gets one answer and the
        // next one gets two.
        task(13, 11, "701#" + Utils.getCurrentDate(), 2);
        UploadTaskModel exam = task(13, 12, "701#" + Utils.getCurrentDate(), 1, 0);
        // Four tasks and three answers go in. The cleanup reports two tasks dropped, and the two
        // answers left are the exam's, since deleting the exam below leaves none.
        assertEquals(2, UploadTaskManager.cleanInvalidTasks());
        assertEquals(2, DbUtil.getStudentAnswerService().queryAll().size());
        // refreshStudentAnswers runs before buildUploadList so the list reflects the answers left
        // after cleanup.
        assertEquals(2, UploadTaskManager.getInstance().refreshStudentAnswers().buildUploadList().size());
        UploadTaskManager.deleteUploadTask(exam.getId());
        assertEquals(0, DbUtil.getStudentAnswerService().queryAll().size());
        // With the exam and its answers gone, the next cleanup drops one more task.
        assertEquals(1, UploadTaskManager.cleanInvalidTasks());
    }

    @Test
    public void downloadResultsWaitForAPage() throws Exception {
        StorageUtil storage = new StorageUtil(app);
        List<String> reports = new ArrayList<>();
        String dir = app.getCacheDir() + "/dl/";
        // Two downloads start together: the first names a file the local server has, the second
        // one it lacks. So one succeeds and one fails.
        storage.download("http://file.example/docs/bizuoshao.txt", "k1", dir, "b.txt");
        storage.download("http://file.example/docs/none.txt", "k2", dir, "n.txt");
        // Waits for the file on disk, then idles half a second more so the failing request also
        // finishes before anyone listens.
        until("the download", () -> new File(dir, "b.txt").isFile());
        settle(500);
        // Registering alone delivers nothing: the empty list just below shows that results
        // finished earlier are kept, not replayed at registration.
        storage.register(new StatCallback() {
            public void reportCode(String key, int progress) {
            }

            public void reportMessage(String key, String fileName) {
                reports.add("failed " + key + " " + fileName);
            }

            public void reportDetail(String key, String path, String fileName) {
                reports.add("done " + key + " " + path + fileName);
            }
        });
        assertTrue(reports.isEmpty());
        // Replays the kept results to the registered callback. The success comes with its
        // directory and file name; the failure comes with its key and file name.
        storage.loadCachedStats();
        assertTrue(reports.toString(), reports.contains("done k1 " + dir + "b.txt") && reports.contains("failed k2 n.txt"));
    }
}
