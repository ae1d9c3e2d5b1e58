/*
 * Sorts table rows in place by their flag, in either text order or numeric order. In Normal mode
 * sortType 1 or 2 picks text order; in any other mode only 2 does, and every other value picks
 * numeric order.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.response.TableModel;
import cn.alvarel.k12cloudslv1.widget.NormalTableView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TableSorter {
    public static void sortTables(List<TableModel> list, NormalTableView.TableMode mode, int sortType) {
        if (mode == NormalTableView.TableMode.Normal) {
            if (sortType == 1 || sortType == 2)
                sortByFlag(list);
            else
                sortByNumericFlag(list);
        } else {
            if (sortType == 2) sortByFlag(list);
            else
                sortByNumericFlag(list);
        }
    }

    /**
     * Ascending String order with an empty or null flag read as "Z", so "A" < "B" < empty;
     * lowercase flags sort after "Z" and so after empty ones.
     */
    private static void sortByFlag(List<TableModel> list) {
        Collections.sort(list, new Comparator<TableModel>() {
            @Override
            public int compare(TableModel lhs, TableModel rhs) {
                String o1 = lhs.getFlag();
                String o2 = rhs.getFlag();
                // Z 不正确，排在最后
                // A 正确，在前
                if (TextUtils.isEmpty(o1)) o1 = "Z";
                return o1.compareTo(TextUtils.isEmpty(o2) ? "Z" : o2);
            }
        });
    }

    /**
     * Descending numeric order where "Y" counts as 1, "N" as 0 and empty as -1; e.g. flags 3.5, Y,
     * N and empty sort in that order. Any other non-numeric flag makes Double.parseDouble throw
     * NumberFormatException out of the sort.
     */
    private static void sortByNumericFlag(List<TableModel> list) {
        Collections.sort(list, new Comparator<TableModel>() {
            @Override
            public int compare(TableModel lhs, TableModel rhs) {
                String o1 = lhs.getFlag();
                String o2 = rhs.getFlag();
                // Z 不正确，排在最后
                // A 正确，在前
                if (TextUtils.isEmpty(o1)) o1 = "-1";
                if (TextUtils.isEmpty(o2)) o2 = "-1";
                if (o1.equals("Y")) {
                    o1 = "1";
                } else if (o1.equals("N")) {
                    o1 = "0";
                }
                if (o2.equals("Y")) {
                    o2 = "1";
                } else if (o2.equals("N")) {
                    o2 = "0";
                }
                double i = Double.parseDouble(o1);
                double j = Double.parseDouble(o2);
                return (i > j ? -1 : (i == j ? 0 : 1));
            }
        });
    }
}
