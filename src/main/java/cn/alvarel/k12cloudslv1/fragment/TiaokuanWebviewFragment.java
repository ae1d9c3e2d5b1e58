/*
 * Dialog fragment that shows an HTML page bundled in the app's assets inside a progress web view,
 * and closes through dialogHost.popOrFinish when the close control is clicked. newInstance returns
 * the subclass, so webView and the click handler are bound before onActivityCreated loads the
 * page.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;

import cn.alvarel.k12cloudslv1.BaseDialogFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.ProgressWebView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tiaokuan_webview)
public class TiaokuanWebviewFragment extends BaseDialogFragment {


    public static TiaokuanWebviewFragment newInstance() {
        Bundle args = new Bundle();
        TiaokuanWebviewFragment_ fragment = new TiaokuanWebviewFragment_();
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Left empty; the page is loaded in onActivityCreated instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @ViewById(R.id.fragment_tiaokuan_webview)
    ProgressWebView webView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.loadUrl("file:///android_asset/app_privacy.html");
    }

    @Click(R.id.Tclose)
    void onCloseClicked(){
        dialogHost.popOrFinish();
    }
}
