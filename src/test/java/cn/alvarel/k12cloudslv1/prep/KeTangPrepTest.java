/*
 * Walks the class-interaction preparation tree to one lesson and works through its resource list.
 * A question package and a file resource are downloaded at the same time, checked on disk and
 * opened, and then the file resource is deleted again. The same button in a row downloads or
 * deletes, depending on the row's state.
 */
package cn.alvarel.k12cloudslv1.prep;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.QPreviewActivity_;
import cn.alvarel.k12cloudslv1.photopicker.PhotoPagerActivity_;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Lesson resources and question packages under 数学 → 课堂互动. */
public class KeTangPrepTest extends TeacherSession {

    @Test
    public void downloadPreviewAndDelete() throws Exception {
        Activity nav = tile(home(), 1);
        RecyclerView tree = nav.findViewById(R.id.ketang_index_left_rv);
        waitRows(tree, 2);
        Host.clickRow(tree, 0);
        Host.clickRow(tree, 1);
        RecyclerView right = nav.findViewById(R.id.ketang_index_right_rv);
        waitRows(right, 5);
        assertEquals("[第1课时, 2题, 下载]", rowText(right, 1));
        assertEquals("[数一数 课件, 589 B, 下载]", rowText(right, 3));

        tap(right, 3, R.id.item_resource_right3);
        tap(right, 1, R.id.item_resource_right3);
        // Both downloads run together, so the wait needs both rows to show 删除.
        until("both downloaded", () -> rowText(right, 1).contains("删除") && rowText(right, 3).contains("删除"));
        File pdf = new File(AppFileManager.getInstance().getFileDir(RuntimeEnvironment.getApplication()), "2102102/shuyishu.pdf");
        assertTrue(pdf.isFile());
        File questions = AppFileManager.getInstance().getQuestionsDir(RuntimeEnvironment.getApplication());
        // Takes the first entry of the questions directory, so it relies on the package being the
        // only folder there; that folder must hold two entries.
        assertEquals(2, new File(questions, questions.list()[0]).list().length);

        Host.clickRow(right, 4);
        assertEquals(PhotoPagerActivity_.class, Host.next(nav).getClass());
        Host.clickRow(right, 1);
        Activity preview = Host.next(nav);
        assertEquals(QPreviewActivity_.class, preview.getClass());
        assertTrue(Host.texts(preview).toString().contains("图中有几个苹果"));

        // A second tap on the same button deletes the file, and the row offers 下载 again.
        tap(right, 3, R.id.item_resource_right3);
        until("the resource deleted", () -> rowText(right, 3).contains("下载"));
        assertFalse(pdf.exists());
    }
}
