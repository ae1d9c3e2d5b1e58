package cn.alvarel.k12cloudslv1.photopicker;

/**
 * 图片网格的条目监听类型（PhotoGridAdapter 只持有这一字段，不调用其方法）。
 */
public interface PhotoItemListener {
}
