/*
 * Checks the explanation page, where exercises and exams share one screen and a segment shows one
 * list at a time. The first item of each list is downloaded, its saved path must point to a real
 * file, and a tap on the row opens the matching report activity. A second exam, not yet
 * downloaded, is tapped directly and must still open its report.
 */
package cn.alvarel.k12cloudslv1.prep;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.KaoShiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.activity.XItiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.db.DbUtil;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Explanation data (习题讲解) of 一年级1班: an exercise and an exam, then their reports. */
public class JiangJieTest extends TeacherSession {

    @Test
    public void downloadBothAndOpenReports() throws Exception {
        Activity nav = tile(home(), 1);
        Host.clickRow((RecyclerView) nav.findViewById(R.id.left_nav_rv), 2);
        RecyclerView lianxi = nav.findViewById(R.id.recycler_lianxi);
        RecyclerView kaoshi = nav.findViewById(R.id.recycler_kaoshi);
        waitRows(lianxi, 1);
        assertEquals(View.GONE, kaoshi.getVisibility()); // 练习 is selected at start
        assertTrue(Host.texts(nav).containsAll(java.util.Arrays.asList("一年级1班", "一年级2班")));
        assertEquals("[1.1 数一数 课堂练习, 下载]", rowText(lianxi, 0));

        tap(lianxi, 0, R.id.item_lianxi_resource_right);
        until("the exercise downloaded", () -> rowText(lianxi, 0).contains("删除"));
        // The resource row's json field holds the path of the downloaded file, which the isFile
        // check relies on.
        String exercise = DbUtil.getLianxiResourceService().queryAll().get(0).getJson();
        assertTrue(exercise, new File(exercise).isFile());
        Host.clickRow(lianxi, 0);
        Activity report = Host.waitForNext(nav);
        assertEquals(XItiAnalyReportActivity_.class, report.getClass());
        // The only check is that the report's WebView has loaded some URL.
        assertTrue(shadowOf((WebView) report.findViewById(R.id.xiti_webview)).getLastLoadedUrl() != null);

        // 考试 (the right half of the segment): the exams alone
        Host.tapRightHalf(((View) lianxi.getParent()).findViewById(R.id.segmentLayout));
        // Switching the segment hides the exercise list entirely rather than leaving it empty.
        assertEquals(View.GONE, lianxi.getVisibility());
        waitRows(kaoshi, 1);
        assertEquals("[第一单元测验, 下载]", rowText(kaoshi, 0));
        settle(1000); // taps are taken again 500 ms after a download
        tap(kaoshi, 0, R.id.item_lianxi_resource_right);
        until("the exam downloaded", () -> rowText(kaoshi, 0).contains("删除"));
        String exam = DbUtil.getKaoShiResourceService().queryAll().get(0).getJson();
        assertTrue(exam, new File(exam).isFile());
        Host.clickRow(kaoshi, 0);
        assertEquals(KaoShiAnalyReportActivity_.class, Host.waitForNext(nav).getClass());
        // an exam not downloaded yet, with no question files: a tap downloads it and opens its report
        Host.clickRow(kaoshi, 1);
        assertEquals(KaoShiAnalyReportActivity_.class, Host.waitForNext(nav).getClass());
    }
}
