/*
 * Holds one bar of the chart: its value as text, parsed to a number when drawn, the label shown
 * under the bar, and the colour used for both the bar and its marker.
 */
package cn.alvarel.k12cloudslv1.widget.chart;

public class ChartEntry {

    private String value;
    // x label;
    private String label;
    // 柱子颜色
    private int color;

    public ChartEntry( String value, String label, int color) {
        this.value = value;
        this.label = label;
        this.color = color;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }
}
