/*
 * Lets a caller veto a student cell's click before its selection is toggled.
 */
package cn.alvarel.k12cloudslv1.adapter;

import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;

public interface SelectionInterceptor {
    boolean canSelect(int position, StudentDbModel model, boolean isSelected, int selectedCount);
}
