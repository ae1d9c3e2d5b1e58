/*
 * Shows a chart test screen. Once the views are bound, the chart gets four primary entries and a
 * fixed axis scale. Each press of the refresh button swaps between two entry sets, and each set
 * has its own step value. A boolean field records which set was loaded last, so presses alternate
 * between the two.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.chart.ChartLayout;
import cn.alvarel.k12cloudslv1.widget.chart.ChartEntry;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * @description 图表测试
 */
@EActivity(R.layout.activity_chart_test)
public class ChartLayoutTestActivity extends BaseActivity {

    @ViewById(R.id.chart)
    ChartLayout chartLayout;

    @ViewById(R.id.ivImgView)
    ImageView imageView;

    /**
     * Starts false to match the primary set shown by setupChart, so the first refresh loads the
     * alternate set.
     */
    private boolean showAlternateData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //视图注入完成后初始化图表
    @AfterViews
    void setupChart() {
        // Runs only after view injection, because chartLayout stays null until then.
        chartLayout.setData(createPrimaryEntries(), createAxisValues());
    }

    //创建第一个返回列表
    private List<ChartEntry> createPrimaryEntries() {
        List<ChartEntry> list = new ArrayList<>();
        // Every entry in both lists takes its color from grade "A", so the entries differ only in
        // their two strings.
        list.add(new ChartEntry("10", "正确", Utils.getColorByGrade(this, "A")));
        list.add(new ChartEntry("18", "错误", Utils.getColorByGrade(this, "A")));
        list.add(new ChartEntry("30", "C", Utils.getColorByGrade(this, "A")));
        list.add(new ChartEntry("75", "H", Utils.getColorByGrade(this, "A")));
        return list;
    }

    //创建另外一个备用返回列表
    private List<ChartEntry> createAlternateEntries() {
        List<ChartEntry> list = new ArrayList<>();
        list.add(new ChartEntry("10", "A", Utils.getColorByGrade(this, "A")));
        list.add(new ChartEntry("85", "B", Utils.getColorByGrade(this, "A")));
        list.add(new ChartEntry("35", "C", Utils.getColorByGrade(this, "A")));
        list.add(new ChartEntry("70", "M", Utils.getColorByGrade(this, "A")));
        return list;
    }

    private List<Integer> createAxisValues() {
        List<Integer> list = new ArrayList<>();
        //等级轴比例
        list.add(0);
        list.add(15);
        list.add(30);
        list.add(45);
        list.add(60);
        list.add(75);
        list.add(90);
        return list;
    }

    @Click(value = {
            R.id.btnRefresh,
            R.id.btnCapture,
            R.id.btnTuya,
            R.id.btnTouping})
        //使用此方式，可以不需要findViewById，可以直接得到View的一个引用，通过ID拿到代码里面的一个btn按钮
        void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefresh:
                // Trace: with the flag false, the alternate set loads with step 5 and the flag
                // becomes true; the next press loads the primary set with step 10 and sets the
                // flag back to false.
                if (showAlternateData) {
                    //不同的列表
                    chartLayout.setDataWithStep(createPrimaryEntries(), 10);
                } else {
                    chartLayout.setDataWithStep(createAlternateEntries(), 5);
                }
                showAlternateData = !showAlternateData;
                break;
            // The capture, Tuya and Touping buttons also reach this handler but trigger nothing
            // here.
            default:
                break;
        }
    }

}
