/*
 * Shows a personal analysis report in one of two web views. The launch intent supplies the result
 * JSON and a type, and the type decides which view is visible. Each view passes the JSON to its
 * page's init_html function once its script reports that loading is complete. The extras are read
 * before the views are set up, so refreshViews already sees the final type.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.AnalysisCallback;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_student_analysis)
public class StudentAnalysisActivity extends BaseActivity
{
    @ViewById(R.id.kaoshi_webview)
    AnalysisReportWebView kaoshiWebView;

    @ViewById(R.id.lianxi_webview)
    AnalysisReportWebView lianxiWebView;

    @ViewById(R.id.normal_topbar_back)
    IconTextView topbarBack;

    @ViewById(R.id.normal_topbar_title)
    TextView topbarTitle;

    /**
     * 0：考试；1：练习
     */
    private int type;

    /**
     * Raw report JSON from the "result_json" extra. It is null when the extra is absent.
     */
    private String resultJson;


    @AfterExtras
    void readExtras()
    {
        // Reads straight from the extras bundle. A missing "type" key reads as 0, which selects
        // the exam view.
        resultJson = getIntent().getExtras().getString("result_json");
        type = getIntent().getExtras().getInt("type");
    }

    @AfterViews
    void initViews()
    {
        refreshViews();
        initWebViews();

    }

    private void refreshViews()
    {
        topbarBack.setClickable(true);
        topbarTitle.setText("个人分析报告");
        // Only 1 selects the practice view. 0 and any other value fall through to the exam view.
        if (type == 1)
        {
            lianxiWebView.setVisibility(View.VISIBLE);
            kaoshiWebView.setVisibility(View.GONE);
        } else
        {
            lianxiWebView.setVisibility(View.GONE);
            kaoshiWebView.setVisibility(View.VISIBLE);
        }
    }

    private void initWebViews()
    {
        // Both views get a callback, including the hidden one, so whichever page finishes loading
        // receives the same data.
        lianxiWebView.setJavaScriptCallBack(new AnalysisCallback()
        {
            @Override
            public void onJsLoadComplete()
            {
                try
                {
                    // The escaped JSON sits inside single quotes so the page receives it as one
                    // string argument. Any exception is printed and swallowed.
                    lianxiWebView.evaluateScript("init_html('" + escapedResultJson() + "')");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        kaoshiWebView.setJavaScriptCallBack(new AnalysisCallback()
        {
            @Override
            public void onJsLoadComplete()
            {
                try
                {
                    kaoshiWebView.evaluateScript("init_html('" + escapedResultJson() + "')");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    // Escapes the result so it stays a single JavaScript string literal
    private String escapedResultJson()
    {
        // A null result becomes the text null, so the script run is init_html('null').
        if (resultJson == null)
        {
            return "null";
        }
        // Backslashes are doubled before quotes are escaped; otherwise the backslash added in
        // front of each quote would be doubled too. For example, a'b\c becomes a\'b\\c.
        return resultJson.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Click(R.id.normal_topbar_back)
    void onTopbarClick(View view)
    {
        switch (view.getId())
        {
            case R.id.normal_topbar_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Release both web views, the hidden one included, before the superclass teardown.
        lianxiWebView.release();
        kaoshiWebView.release();
        super.onDestroy();
    }

}
