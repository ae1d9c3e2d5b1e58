/*
 * Carries no arguments, so one listener instance cannot tell which button fired.
 */
package cn.alvarel.k12cloudslv1.photopicker.record_video.listener;

/**
 * 拍摄界面左/右按钮的点击回调。
 */
public interface ButtonClickListener {

    void onButtonClick();
}
