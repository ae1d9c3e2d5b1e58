/*
 * Walks the question bank of the second subject tile. The left list starts with two packages, and
 * the grade popup offers three grades. Scrolling to the end fetches one more page, and a second
 * scroll, answered with no content, changes nothing. Downloading the third package puts its JSON
 * and files in the question bank folder and records the JSON's path in the database; opening the
 * package then shows its questions.
 */
package cn.alvarel.k12cloudslv1.prep;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The question bank (习题库) of 数学. */
public class XiTiKuTest extends TeacherSession {

    @Test
    public void gradesPagesAndDownload() throws Exception {
        // Tile 1 is the second subject, and row 1 of its left navigation opens the question bank.
        Activity nav = tile(home(), 1);
        Host.clickRow((RecyclerView) nav.findViewById(R.id.left_nav_rv), 1);
        RecyclerView list = nav.findViewById(R.id.xitiku_index_left_rv);
        waitRows(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Host.texts(nav).containsAll(Arrays.asList("一年级上", "校本", "专题题库")));

        nav.findViewById(R.id.xitiku_index_left_bottom_0).performClick();
        RecyclerView grades = popupList();
        assertEquals(3, grades.getAdapter().getItemCount());
        assertEquals("[七年级上]", rowText(grades, 2));
        // Dismissed so later dialog lookups don't find the grade popup.
        ShadowDialog.getLatestDialog().dismiss();

        // scrolling to the end of the list loads the next page
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 60);
        list.scrollBy(0, 1000);
        waitRows(list, 3);
        assertEquals("[数一数 专题练习, 下载]", rowText(list, 2));
        // Laid out again so the new row is placed before the second scroll.
        list.layout(0, 0, 600, 60);
        list.scrollBy(0, 1000); // no further page (204): the list stays
        // There is no row count to wait for here, so it idles long enough for any further page to
        // have arrived.
        settle(1500);
        assertEquals(3, list.getAdapter().getItemCount());

        // Once the package is on disk its download button turns into delete, which the wait below
        // checks.
        tap(list, 2, R.id.item_resource_right2);
        until("the package downloaded", () -> rowText(list, 2).contains("删除"));
        File dir = new File(AppFileManager.getInstance().getXitikuDir(RuntimeEnvironment.getApplication()), "package");
        // The package JSON, a second file with suffix 1, and two question files all land in one
        // folder.
        assertTrue(Arrays.asList(dir.list()).containsAll(Arrays.asList("pkg-1001.json", "pkg-1001.json1", "A-x-100101", "B-x-100101")));
        // The database row points at the package JSON itself, not at the folder.
        assertEquals(new File(dir, "pkg-1001.json").toString(), DbUtil.getXiTiKuService().queryAll().get(0).getPath());
        Host.clickRow(list, 2);
        until("its questions", () -> Host.texts(nav).toString().contains("图中有几个苹果"));
    }
}
