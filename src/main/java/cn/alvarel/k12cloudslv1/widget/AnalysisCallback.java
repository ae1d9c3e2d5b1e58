/*
 * Every method has an empty body, so any event a subclass does not override is dropped silently.
 * Being abstract, the class cannot be created directly and needs a subclass, even an empty
 * anonymous one.
 */
package cn.alvarel.k12cloudslv1.widget;

/**
 * AnalysisReportWebView 的 js 回调，页面只重写用到的方法
 */
public abstract class AnalysisCallback {

    /** 页面截图，每项为一张图片的 base64 */
    public void onViewCapture(String[] base64ImgList) {
    }

    /** 报告渲染成功 */
    public void onViewCompleteSuccess() {
    }

    /** 报告无法渲染 */
    public void onViewCompleteFailure() {
    }

    /** 页面 js 已加载，可以传入数据 */
    public void onJsLoadComplete() {
    }

    public void onAnalysisClick() {
    }

    public void onStudentItemClick(String studentId) {
    }
}
