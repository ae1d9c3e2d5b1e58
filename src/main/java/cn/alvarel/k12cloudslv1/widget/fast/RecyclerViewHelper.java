/*
 * Holds only the listener interface through which the drag editors report the question count and
 * the total score.
 */
package cn.alvarel.k12cloudslv1.widget.fast;

/**
 * 自建练习、测验的拖拽列表回调
 */
public class RecyclerViewHelper {

    /**
     * 列表里的小题数和总分变化时回调
     */
    public interface CountScoreListener {
        void onCountChanged(int count);

        void onScoreChanged(int score);
    }
}
