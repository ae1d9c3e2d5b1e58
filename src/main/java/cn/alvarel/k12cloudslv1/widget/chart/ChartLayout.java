/*
 * Draws a bar chart as a custom View whose y axis is either given as labels or derived from a
 * step. setData and setDataWithStep both fill entries, axisMax, average and yLabels, then post a
 * redraw. onDraw then draws the x axis line, the y values with dashed grid lines, and finally each
 * bar with its value above it and a coloured marker and label beneath. Bars are scaled against
 * axisMax plus one step, which leaves one empty grid row above the highest label. All offsets are
 * dp or sp values converted to pixels at draw time.
 */
package cn.alvarel.k12cloudslv1.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.alvarel.k12cloudslv1.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartLayout extends View {
    /**
     * mPaint fills bars and takes each entry's colour, mLablePaint centres the x labels, axisPaint
     * right-aligns the y values, linePaint draws the dashed grid and x axis, and textPaint centres
     * the value over each bar.
     */
    private Paint mPaint, mLablePaint,axisPaint;
    private Paint linePaint;
    private Paint textPaint;
    /**
     * Highest y label; bar heights are divided by axisMax + average, not by axisMax alone.
     */
    private int axisMax;
    // y 轴坐标文字
    private List<Integer> yLabels;
    private List<ChartEntry> entries;

    // x 坐标颜色
    private int labelColor = Color.parseColor("#ff000000");
    // y 坐标颜色
    private int leftAxisColor = Color.parseColor("#ff000000");
    private int lineColor = Color.parseColor("#55A4A4A4");
    private Context context;
    /**
     * Field initializers run after the super constructor, so getContext() is already usable here;
     * this size is shared by the axis and label paints.
     */
    private float mFontSize = spToPx(16);
    /**
     * Step between neighbouring y labels, derived by setData or given directly to setDataWithStep.
     */
    private int average;

    public ChartLayout(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public ChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // Attributes are read by their index in the ChartLayout styleable array: 0 label colour, 1
        // line colour, 2 left axis colour; missing ones keep the defaults above.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartLayout);
        lineColor = typedArray.getColor(1, lineColor);
        labelColor = typedArray.getColor(0, labelColor);
        leftAxisColor = typedArray.getColor(2, leftAxisColor);

        typedArray.recycle();
        // Must run after the attributes are read so the paints pick up the styled colours.
        init();

    }

    private void init() {
        axisPaint = new Paint();
        axisPaint.setColor(leftAxisColor);
        axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        axisPaint.setAntiAlias(true);
        axisPaint.setTextAlign(Paint.Align.RIGHT);
        axisPaint.setTextSize(mFontSize);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2);//利用画笔绘制虚线
        linePaint.setStyle(Paint.Style.STROKE);
        // Dashes alternate a 1px dash, 2px gap, 4px dash and 8px gap, with the pattern shifted by
        // 5px.
        linePaint.setPathEffect(new DashPathEffect(new float[]{1, 2, 4, 8}, 5));

        textPaint=new Paint();
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(spToPx(16));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 设置画笔的消除锯齿 true时为抗锯齿
        mPaint.setStyle(Paint.Style.FILL);// 设置画笔的样式
        mPaint.setTextSize(spToPx(15));


        mLablePaint = new Paint();
        mLablePaint.setColor(labelColor);
        mLablePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mLablePaint.setAntiAlias(true);
        mLablePaint.setTextAlign(Paint.Align.CENTER);
        mLablePaint.setTextSize(mFontSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Axis and grid are drawn first so the bars and their text are painted over them.
        drawXAxis(canvas);
        drawYAxis(canvas);
        drawBars(canvas);
    }

    /**
     * 绘制柱状和坐标
     *
     * @param canvas
     */
    private void drawBars(Canvas canvas) {
        //柱状区域的高度
        float barAreaHeight;
        if (entries != null) {
            //第一根柱子X值
            int startXlabel = dpToPx(35);
            int startx = dpToPx(15);
            int startY = dpToPx(10);
            // Each bar gets an equal slot after 35dp of left margin and 15dp of right margin; e.g.
            // a width of 1000px at density 2 with 3 entries gives (1000 - 70 - 30) / 3 = 300px.
            int slotWidth=(this.getWidth()-startXlabel-startx)/entries.size();
            //绘制柱状
            for (int i = 0; i < entries.size(); i++) {
                // Same height as axisY in drawYAxis, so bars and grid lines share one vertical
                // scale.
                barAreaHeight=this.getHeight()-dpToPx(30);

                Rect r = new Rect();
                // The bar starts 10dp into its slot (startY holds a horizontal offset here) and
                // ends at the slot's right edge.
                r.left = i*slotWidth + startXlabel + startY;
                // Example: value 50 with axisMax 80 and average 20 gives barAreaHeight - 50/100 *
                // barAreaHeight, i.e. a top halfway up the chart area.
                int height=(int) (barAreaHeight-Float.parseFloat(entries.get(i).getValue())/(axisMax+average)*barAreaHeight);
                // The top is raised 4sp above the scaled height, and the bottom sits 28dp above
                // the view's bottom edge.
                r.top = height-spToPx(4);
                r.right = i*slotWidth + startXlabel + slotWidth;
                r.bottom = this.getHeight() - dpToPx(28);
                mPaint.setColor(entries.get(i).getColor());
                // A zero value draws no bar; a value that is not numeric makes parseFloat throw.
                if (Float.parseFloat(entries.get(i).getValue())!=0) {
                    canvas.drawRect(r,mPaint);
                }
                Rect r2=new Rect();
                Paint rectPaint=new Paint();
                rectPaint.setAntiAlias(true); // 设置画笔的消除锯齿 true时为抗锯齿
                rectPaint.setStyle(Paint.Style.FILL);

                rectPaint.setColor(entries.get(i).getColor());

                // The marker spans the middle third of the slot; it reaches 10dp below the view's
                // bottom, so only its upper 20dp are visible.
                r2.left = i * slotWidth+startXlabel + startY + slotWidth/3 ;
                r2.top = this.getHeight()-dpToPx(20) ;
                r2.right =i*slotWidth+ startXlabel + slotWidth-slotWidth/3;
                r2.bottom = this.getHeight()+dpToPx(10);
                //画矩形
                canvas.drawRect(r2, rectPaint);
                // Labels "true", "false", "Y" and "N" are shown as a check mark, x, 正确 and 错误; any
                // other label is drawn as given.
                canvas.drawText(entries.get(i).getLabel().equals("true") ? "√" : entries.get(i).getLabel().equals("false") ? "x" :entries.get(i).getLabel().equals("Y") ?"正确":entries.get(i).getLabel().equals("N") ?"错误": entries.get(i).getLabel(), i * slotWidth+startXlabel + startY  + slotWidth / 2 - dpToPx(2),
                        this.getHeight()-dpToPx(3),
                        mLablePaint);


                // The value text is skipped only when the stored string is exactly "0"; otherwise
                // it sits 5dp above the scaled height.
                if (!entries.get(i).getValue().equals("0")) {
                    canvas.drawText(String.valueOf(entries.get(i).getValue()),
                            i*slotWidth+startXlabel + startY  + slotWidth / 2, height-dpToPx(5), textPaint);
                }
            }
        }
    }

    //绘制坐标值
    private void drawYAxis(Canvas canvas) {

        // Without data the list holds only 0, so only the "0" label is drawn and no grid lines.
        if (yLabels == null) {
            yLabels = new ArrayList<>();
            yLabels.add(0);
        }
        int axisY = this.getHeight() - dpToPx(30);
        // Example: axisY 500 with labels 0,20,40,60,80 gives spac 100 and label i at 500 - 100i.
        // This matches the bar scale because average * size equals axisMax + average for evenly
        // spaced labels that start at 0.
        int spac = axisY / (yLabels == null ? 1 : yLabels.size());
        int maxWidth=this.getWidth();
        // "0" is right-aligned at 25dp; the other values are right-aligned at 30dp, where the grid
        // lines begin.
        canvas.drawText("0",
                dpToPx(25),
                axisY,
                axisPaint);
        for (int i = 1; i <  yLabels.size(); i++) {

            Path path=new Path();
            // Each grid line runs from 30dp to the right edge, 4sp above its label's baseline.
            path.moveTo(dpToPx(30), axisY - spac * i-spToPx(4));
            path.lineTo(maxWidth,  axisY - spac * i-spToPx(4));
            //绘制坐标值
            canvas.drawText(String.valueOf(yLabels.get(i)),
                    dpToPx(30),
                    axisY - spac * i,
                    axisPaint);
            //绘制虚线
            canvas.drawPath(path, linePaint);
        }
    }

    private void drawXAxis(Canvas canvas) {

        int width = this.getWidth();

        int height = this.getHeight() - dpToPx(30);

        Path path=new  Path();
        // The x axis lies 3dp below the y baseline and uses the dashed linePaint.
        path.moveTo(dpToPx(30), dpToPx(3)+height);
        path.lineTo(width, height+dpToPx(3));
        //绘制X轴
        canvas.drawPath(path, linePaint);
    }

    /**
     * 设置数据和 y 值
     *
     * @param entries 柱状数据
     * @param yLabels y 轴坐标值
     */
    public void setData(List<ChartEntry> entries, List<Integer> yLabels) {
        this.entries = entries;
        this.axisMax = findMaxValue(yLabels);
        // Needs at least two labels, or the division fails; e.g. labels 0,20,40,60,80 give axisMax
        // 80 and average 20.
        this.average=axisMax/(yLabels.size()-1);
        this.yLabels = yLabels;
        // postInvalidate lets callers set data from a non-UI thread.
        postInvalidate();
    }
    public void setDataWithStep(List<ChartEntry> entries, int step) {
        this.entries = entries;
        // The step must be stored before computeYLabels, which divides by it; a step of 0 throws
        // ArithmeticException there.
        this.average =step;
        computeYLabels(entries);

        // 重绘
        postInvalidate();
    }
    /**
     * 获取y轴最大值
     *
     * @param datas
     * @return
     */
    private int findMaxValue(List<Integer> datas) {
        // Empty input is reported as a NullPointerException carrying the message.
        if (datas == null || datas.size() == 0) {
            throw new NullPointerException("y轴数据不能为空！");
        }
        int mMax = Collections.max(datas);

        return mMax;
    }


    private void computeYLabels(List<ChartEntry> labels) {
        if (labels == null || labels.size() == 0) {
            throw new NullPointerException("数据不能为空！");
        }
        List<Integer> tempLables=new ArrayList<>();
        for (int i=0;i<labels.size();i++){
            // Entries with empty values are skipped; non-integer text makes parseInt throw, and if
            // every value is empty, Collections.max throws on the empty list.
            if (!TextUtils.isEmpty(labels.get(i).getValue())){
                tempLables.add(Integer.parseInt(labels.get(i).getValue()));
            }
        }

        int max = Collections.max(tempLables);
        int space = max / average;
        int mod = max % average;
        space = mod == 0 ? space : space + 1;
        // Rounds the maximum up to a whole number of steps; e.g. max 35 with step 10 gives 3
        // remainder 5, so 4 steps and axisMax 40.
        this.axisMax = space * average;
        tempLables.clear();
        // Labels run from 0 to axisMax inclusive, e.g. 0,10,20,30,40.
        for (int i = 0;i<=this.axisMax;i+=average){
            tempLables.add(i);
        }
        this.yLabels=tempLables;
    }
    //dp 转为px
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dp * density + 0.5f);
    }

    //sp 转为 px
    private int spToPx(int sp) {
        // scaledDensity also follows the user's font size setting, so text sizes scale with it.
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }
}
