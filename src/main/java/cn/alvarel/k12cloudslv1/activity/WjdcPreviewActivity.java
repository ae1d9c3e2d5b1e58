/*
 * Previews one stored survey in AnalysisReportWebView, using the title and preview_id extras.
 * initViews looks up the survey record and registers page callbacks. Once the page reports that
 * its script has loaded, the file named by the record's incontent is read on an IO thread and
 * normalised through WjdcDownloadModel into JSON. That JSON is passed to the page's data_html
 * function on the main thread. The waiting dialog is dismissed by the page's finish callbacks, by
 * a load error, or at once when the record or its path is missing.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.wjdc.WJDCModel;
import cn.alvarel.k12cloudslv1.response.WjdcDownloadModel;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.AnalysisCallback;

import com.google.gson.stream.JsonReader;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wjdc_preview)
public class WjdcPreviewActivity extends BaseActivity {

    @ViewById(R.id.webview_preview)
    AnalysisReportWebView webView;
    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;
    @ViewById(R.id.normal_topbar_title)
    TextView titleView;

    private String title;
    private String previewId;

    @AfterExtras
    void readExtras() {
        // The intent must carry extras; with none, extras is null and the first getString throws a
        // NullPointerException.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        previewId = extras.getString("preview_id");
    }

    @AfterViews
    void initViews() {
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setText(title);

        showWaitingDialog();

        // Queried on the main thread during view setup. It is final so the callback below can read
        // it once the page has loaded.
        final WJDCModel wjdc = DbUtil.getWJDCService().query(previewId);

        webView.setJavaScriptCallBack(new AnalysisCallback() {
            @Override
            public void onViewCompleteFailure() {
                dismissProgressDialog();
            }

            @Override
            public void onViewCompleteSuccess() {
                dismissProgressDialog();
            }

            @Override
            public void onJsLoadComplete() {
                // A missing record or an empty path is reported with a toast instead of a load,
                // and the dialog is dismissed right away.
                if (wjdc != null && !TextUtils.isEmpty(wjdc.getIncontent())) {
                    loadPreviewFile(wjdc.getIncontent()).subscribe(new SingleObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Object obj) {
                            renderHtml((String) obj);
                        }

                        public void renderHtml(String wjdc) {
                            // The JSON text is inserted unquoted so the page receives an object;
                            // the second argument is a fixed 0.
                            webView.evaluateScript("data_html(" + wjdc + ",0)");
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            showToast(e.getMessage());
                        }
                    });
                } else {
                    dismissProgressDialog();
                    showToast("暂无数据");
                }
            }
        });
    }

    /**
     * Parsing into WjdcDownloadModel and serializing back keeps only the fields that model maps,
     * so the page sees the model's shape rather than the raw file. Reading runs on an IO thread,
     * the result arrives on the main thread, and the Single is disposed when the activity is
     * destroyed.
     */
    public Single<String> loadPreviewFile(String path) {
        return Single.create(new SingleOnSubscribe<String>() {

            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                try {
                    InputStream inputStream = new FileInputStream(new File(path));
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
                    WjdcDownloadModel model = Utils.getGson().fromJson(jsonReader, WjdcDownloadModel.class);
                    String data = Utils.getGson().toJson(model);

                    inputStream.close();
                    jsonReader.close();

                    emitter.onSuccess(data);
                } catch (Exception e) {
                    // Any read or parse failure becomes onError, which dismisses the dialog and
                    // shows the message as a toast.
                    emitter.onError(e);
                }
            }
        })
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onDestroy() {
        // Frees the preview web view before the base class's teardown runs.
        webView.release();
        super.onDestroy();
    }
}
