/*
 * Follows a guided-learning lesson from the teacher session's preparation tile. The test downloads
 * the lesson, checks the saved database row and the attachment on disk, opens the preview on its
 * resources and questions tabs, and finally opens the lesson's web page. Downloads and loads
 * finish in the background, so every check after an action waits with until.
 */
package cn.alvarel.k12cloudslv1.prep;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.DaoXuePreviewMainActivity_;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guided learning (导学预习) of 一年级1班: a lesson downloaded with its attachment, previewed. */
public class DaoXueTest extends TeacherSession {

    @Test
    public void downloadAndPreview() throws Exception {
        Activity nav = tile(home(), 1);
        Host.clickRow((RecyclerView) nav.findViewById(R.id.left_nav_rv), 3);
        RecyclerView right = nav.findViewById(R.id.daoxue_index_right_rv);
        waitRows(right, 2);
        assertTrue(Host.texts(nav).containsAll(Arrays.asList("专题一 数的认识", "一年级1班")));
        // Before the download the row offers only 下载; afterwards the same row shows 预览 and 删除.
        assertEquals("[第1课 数一数, 下载]", rowText(right, 0));

        tap(right, 0, R.id.item_daoxue_resource_right);
        until("the lesson downloaded", () -> rowText(right, 0).equals("[第1课 数一数, 预览, 删除]"));
        assertFalse(DbUtil.getDaoXueResourceService().queryAll().get(0).getJson_detail().isEmpty());
        File lesson = new File(AppFileManager.getInstance().getDaoxueDir(RuntimeEnvironment.getApplication()), "11_2_0_801_811");
        assertTrue(new File(lesson, "shuyishu.pdf").isFile());

        tap(right, 0, R.id.item_daoxue_resource_preview);
        Activity preview = Host.waitForNext(nav);
        assertEquals(DaoXuePreviewMainActivity_.class, preview.getClass());
        until("its resources", () -> Host.texts(preview).contains("数一数 学习单"));
        // The questions tab is the right half of the top bar's tab control, so a tap there
        // switches tabs.
        Host.tapRightHalf(preview.findViewById(R.id.tab_topbar_middle));
        until("its questions", () -> Host.texts(preview).toString().contains("5比3多"));
        assertFalse(Host.texts(preview).contains("正确率")); // no one has answered yet
        // Expanding row 1 reveals the answer key, which is checked after the posted work runs.
        Host.row(preview.findViewById(R.id.daoxue_preview_content_recycler), 1).findViewById(R.id.tvExpanse).performClick();
        Host.idle(0);
        assertTrue(Host.texts(preview).contains(" √")); // the true/false key of 5比3多

        // Tapping the row itself, not its buttons, opens a web activity whose URL carries the
        // curricula and class ids.
        Host.clickRow(right, 0);
        Activity web = Host.waitForNext(nav);
        assertEquals("http://web.example/l_case/pad_preview?curricula_id=811&class_id=11",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
