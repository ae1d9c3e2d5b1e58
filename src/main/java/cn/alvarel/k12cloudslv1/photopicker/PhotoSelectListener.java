/*
 * An implementation must handle both overloads, photo and video, in one class.
 */
package cn.alvarel.k12cloudslv1.photopicker;

/**
 * 选择图片/视频前的回调：返回 false 则不切换选中状态。isCurrentSelected 与 currentSelectedCount
 * 是切换前的状态。
 */
public interface PhotoSelectListener {

    boolean onSelectionChanged(int position, Photo photo, boolean isCurrentSelected, int currentSelectedCount);

    boolean onSelectionChanged(int position, Video video, boolean isCurrentSelected, int currentSelectedCount);
}
