/*
 * Hosts a local HTML page in a WebView that finishes building a quick exercise (type 1) or test
 * (any other type) from the JSON outline in the "data" extra. setupViews loads the asset page and,
 * 500 ms after each load finishes, runs init_page with the escaped JSON. The finish button runs
 * get_details(), and the page calls back through the AndroidFast bridge. The bridge's setResult
 * opens a dialog that either posts the result on RxBus at once, or first collects images from
 * FastNewAnswerActivity_ and appends them as a JSON array in onActivityResult. resultData links
 * these steps, so the dialog must set it before the activity result arrives.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.RxBus;

import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fast_newlianxi_webview)
public class FastNewLianXiWebViewActivity
    extends BaseActivity {

    @ViewById(R.id.fast_new_cancel_timu)
    TextView cancelTimuButton;

    @ViewById(R.id.fast_new_title)
    TextView titleView;

    @ViewById(R.id.fast_new_finish)
    TextView finishButton;

    @ViewById(R.id.fast_new_webview)
    WebView webView;

    /**
     * Read from the "type" extra and 2 when that extra is absent. A value of 1 picks the exercise
     * page, title and label; anything else picks the test ones. Only 2 is posted as "2".
     */
    private int exerciseType;

    /**
     * Holds the images carried in edit mode; it is replaced by the list returned from the answer
     * screen.
     */
    private ArrayList<String> imageList = new ArrayList<>();

    /**
     * Prefix for the loadUrl route that runScript uses below KitKat.
     */
    private String jsPrefix = "javascript:";

    private String initScript = "";

    private Disposable disposable;

    /**
     * False unless the "mode" extra is present and nonzero.
     */
    boolean editMode;

    /**
     * The page result plus the "_#_#_#_" marker. showAddAnswerDialog sets it and onActivityResult
     * reads it again.
     */
    private String resultData;

    private AlertDialog dialog;

    private String detailsScript = "get_details()";

    private Handler handler = new Handler();

    @AfterViews
    void setupViews(){
        exerciseType = getIntent().getIntExtra("type", 2);
        // The "data" extra must be present, or the replace calls throw. Backslashes are doubled
        // before quotes are escaped; in the other order, the backslashes added for quotes would be
        // doubled too. Example: {"t":"x"} becomes init_page("{\"t\":\"x\"}").
        String initJson = getIntent().getStringExtra("data");
        // escape the JSON so it stays one JavaScript string literal
        initScript = "init_page(\"" + initJson.replace("\\", "\\\\").replace("\"", "\\\"") + "\")";
        Log.i("FastNewLianXiWebViewAct", "json: " + initJson);

        if(getIntent().hasExtra("mode")) {
            editMode = getIntent().getIntExtra("mode", 0) != 0;
        }
        if(editMode) {
            // getStringArrayListExtra returns null when the extra is absent, and the check below
            // turns that into an empty list.
            imageList = getIntent().getStringArrayListExtra("image");
        }

        if(imageList == null){
            imageList = new ArrayList<>();
        }

        if(exerciseType == 1) {
            titleView.setText("快速自建练习");
        }else {
            titleView.setText("快速自建测验");
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes JsBridge to the page under the name AndroidFast; script can call only its
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(new JsBridge(), "AndroidFast");
        webView.setWebChromeClient(new WebChromeLogClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on this activity's handler 500 ms after load. Each finished page load
                // schedules the init script again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runScript(webView, initScript);
                    }
                }, 500);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        if(exerciseType == 1) {
            webView.loadUrl("file:///android_asset/fast_h5/create_exercise_2.html");
        }else {
            webView.loadUrl("file:///android_asset/fast_h5/create_exam.html");
        }

        finishButton.setClickable(true);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any result from get_details() comes back later through JsBridge.setResult, not
                // from this call.
                runScript(webView, detailsScript);
            }
        });

        cancelTimuButton.setClickable(true);
        cancelTimuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDiscardDialog();
            }
        });

        disposable = RxBus.subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] s) {
                handleExitMessage(s);
            }

            public void handleExitMessage(String[] msg) {
                if ("exit".equals(msg[0])) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    private void showDiscardDialog(){
        new AlertDialog.Builder(this)
                .setMessage("是否放弃编辑?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create().show();
    }

    private void runScript(WebView webView, String script){
        // Below KitKat evaluateJavascript is unavailable, so the script runs as a javascript: URL.
        // From KitKat on it is evaluated with no result callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(jsPrefix + script);
        } else {
            webView.evaluateJavascript(script, null);
        }
    }

    private void showAddAnswerDialog(String result){
        // Example: result "R" gives "R_#_#_#_", or "updateR_#_#_#_" in edit mode. The marker
        // separates the page result from the image JSON that onActivityResult may append.
        resultData = result + "_#_#_#_";
        if(editMode) {
            resultData = "update" + resultData;
        }
        // Neither back nor a touch outside dismisses the dialog, so one of the two buttons must be
        // chosen.
        dialog = new AlertDialog.Builder(this)
                .setMessage("快速自建" + getTypeLabel() + "已完成，是否需要添加" + getTypeLabel() + "答案?")
                .setCancelable(false)
                .setPositiveButton("去添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Request code 18 is the one onActivityResult matches. The current image
                        // list and type go along with it.
                        FastNewAnswerActivity_.intentBuilder(FastNewLianXiWebViewActivity.this)
                                .extra("image", imageList)
                                .extra("type", exerciseType)
                                .startForResult(18);
                    }
                })
                .setNegativeButton("不需要", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Posts with nothing after the marker. The second element is "2" only for
                        // type 2.
                        RxBus.post(new String[]{resultData, exerciseType == 2 ? "2" : "1"});
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private String getTypeLabel(){
        return exerciseType == 1 ? "练习" : "测验";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancel, posts nothing and leaves the user on this page with
        // the dialog gone.
        if(requestCode == 18 && resultCode == RESULT_OK){
            // The answer screen must return a "list" extra; a null list would make addAll throw.
            ArrayList<String> _list = data.getStringArrayListExtra("list");
            imageList.clear();
            imageList.addAll(_list);
            Gson gson = new Gson();
            // Example: a returned list ["a.jpg"] turns "R_#_#_#_" into "R_#_#_#_["a.jpg"]".
            String json = gson.toJson(imageList);
            RxBus.post(new String[]{resultData + json, exerciseType == 2 ? "2" : "1"});
        }
    }

    /**
     * WebView calls these methods on its own bridge thread, not the UI thread, so they hand on to
     * the UI thread.
     */
    public class JsBridge{

        @JavascriptInterface
        public void setResult(final String result){
            Log.i("FastNewLianXiWebViewAct", "setResult: " + result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAddAnswerDialog(result);
                }
            });
        }

        @JavascriptInterface
        public void msg(final String msg){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
        }
    }

    private class WebChromeLogClient
            extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
        }
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Sends page console output to LogUtil, with its line and source. Returning true marks
            // the message as handled.
            LogUtil.logVerbose("webview_log  " + consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return true;
        }
    }
}
