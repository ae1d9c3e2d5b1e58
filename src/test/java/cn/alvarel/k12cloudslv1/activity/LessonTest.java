package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonTest extends PcSession {

    @Test
    public void explore() throws Exception {
        connected();
        final RecyclerView subjects = home.findViewById(R.id.main_beike_resource_rv);
        Host.waitUntil("subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getItemCount() > 0);
        Host.clickRow(subjects, 0);
        Activity prep = Host.next(home);
        Host.idle(1000);
        final RecyclerView tree = prep.findViewById(R.id.ketang_index_left_rv);
        Host.waitUntil("tree", () -> tree.getAdapter() != null && tree.getAdapter().getItemCount() > 0);
        System.out.println("PREP " + Host.texts(prep));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Host.clickRow(tree, 0);
        Host.clickRow(tree, 1);
        final RecyclerView right = prep.findViewById(R.id.ketang_index_right_rv);
        for (int i = 0; i < 10; i++) {
            Host.idle(500);
            Thread.sleep(300);
        }
        System.out.println("PREP " + Host.texts(prep) + " " + right.getAdapter());
        org.robolectric.shadows.ShadowLog.stream = null;

        for (int i = 1; i < right.getAdapter().getItemCount(); i++) {
            Host.clickRow(right, 0);
            right.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_resource_right3).performClick();
            for (int k = 0; k < 6; k++) { Host.idle(500); Thread.sleep(200); }
            System.out.println("PREP " + i + Host.texts(prep));
        }
        prep.finish();
        Activity lesson = openClass(0);
        Host.idle(500);
        System.out.println("LESSON " + Host.texts(lesson));
        final RecyclerView rtree = lesson.findViewById(R.id.rlvRightTree);
        Host.waitUntil("rtree", () -> rtree.getAdapter() != null && rtree.getAdapter().getItemCount() > 0);
        System.out.println("RTREE " + rtree.getAdapter().getItemCount());
        Host.clickRow(rtree, 0);
        Host.idle(500);
        System.out.println("RTREE " + rtree.getAdapter().getItemCount() + Host.texts(lesson));
        Host.clickRow(rtree, 1);
        Host.idle(500);
        Thread.sleep(500);
        Host.idle(500);
        System.out.println("LESSON " + Host.texts(lesson));
    }
}
