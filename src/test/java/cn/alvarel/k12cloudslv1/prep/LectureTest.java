/*
 * Checks that recorded lessons are uploaded from two places: the service the home screen starts,
 * and the 录课 dialog. A record is made with startRecord and stopRecord, the service is run by hand,
 * and the test waits until kept() shows the class and no record is pending. A second record is
 * then counted by the dialog, and exactly two upload requests must have been sent.
 */
package cn.alvarel.k12cloudslv1.prep;

import android.app.Activity;
import android.content.Intent;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.service.AutoUploadLectureService;
import cn.alvarel.k12cloudslv1.utils.RankingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Lesson records go to public/upload_statistics from the background service and from the 录课 dialog. */
public class LectureTest extends TeacherSession {

    @Test
    public void recordsUploadedAndCounted() throws Exception {
        Activity home = home();
        // a lesson in 一年级1班, as the class screens record it
        RankingManager.getInstance(home).startRecord(11, 2);
        RankingManager.getInstance(home).stopRecord();
        // the service the home screen started, run as the system runs it
        Intent service;
        // Started services are taken off the queue one at a time until the upload service's intent
        // turns up; other services started by home are skipped.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(AutoUploadLectureService.class.getName()));
        Robolectric.buildService(AutoUploadLectureService.class, service).create().startCommand(0, 1);
        // kept() shows the record with escaped quotes, so the match includes the backslashes.
        until("the service's upload", () -> kept().contains("\\\"class_id\\\":11") && !RankingManager.getInstance(home).hasPendingRanks());

        RankingManager.getInstance(home).startRecord(12, 2);
        RankingManager.getInstance(home).stopRecord();
        home.findViewById(R.id.btnLecture).performClick();
        until("the counts", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("2 次"));
        assertEquals("[0 小时, 2 次, 1 名, 授课分析, 知道了]", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
        // Splitting on the path gives one more piece than there are occurrences, hence the minus
        // one.
        assertEquals(2, kept().split("public/upload_statistics").length - 1);
    }
}
