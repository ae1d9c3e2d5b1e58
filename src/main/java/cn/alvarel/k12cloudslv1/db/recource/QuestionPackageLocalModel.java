package cn.alvarel.k12cloudslv1.db.recource;

import java.io.Serializable;

/**
 * 本地保存的题集（QuestionPackageListJsonModel_1的列表项）
 */
public class QuestionPackageLocalModel implements Serializable {
}
