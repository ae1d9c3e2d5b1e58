/*
 * Builds a student-problem (S-P) chart from one set of answers and grades students and questions
 * by a caution index and their correct rate. Callers fill the static sModels, qModels and answers
 * lists, then call analyzeItems. It sorts both lists in place, builds a 0/1 answer matrix with row
 * and column totals, and writes SResult and QResult entries into the static result lists.
 * findSpBySequenceNo and findSpByUuid read those results until the next run clears them.
 */
package cn.alvarel.k12cloudslv1.utils;

import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.response.QModel;
import cn.alvarel.k12cloudslv1.response.SModel;
import cn.alvarel.k12cloudslv1.response.SpModel;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemAnalyzer {
    /**
     * Inputs shared by every caller; analyzeItems reorders sModels and qModels in place, so their
     * order afterwards follows descending correct counts.
     */
    public static List<SModel> sModels;
    public static List<QModel> qModels;
    public static List<StudentAnswerModel> answers;
    /**
     * Outputs of the last analyzeItems run, in sorted student and question order; they stay empty
     * when that run returned early.
     */
    public static List<SResult> sResults = new ArrayList<>();
    public static List<QResult> qResults = new ArrayList<>();

    public static void clearResults() {
        if (!sResults.isEmpty()) {
            sResults.clear();
        }
        if (!qResults.isEmpty()) {
            qResults.clear();
        }
    }

    /**
     * Linear scan returning the first answer whose sequence number and question uuid both match,
     * or null; analyzeItems calls it once per matrix cell.
     */
    private static StudentAnswerModel findAnswer(String sequenceNo, String uuid) {
        if (answers == null || answers.size() == 0) return null;
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getSequence_no().equals(sequenceNo) && answers.get(i).getUuid().equals(uuid)) {
                return answers.get(i);
            }
        }
        return null;
    }

    public static void analyzeItems() {
        // Results are cleared before the guards, so an early return leaves both lists empty rather
        // than stale.
        clearResults();
        if (answers == null || answers.size() == 0) return;
        if (sModels == null || qModels == null) return;
        int stcout = sModels.size();
        int qcout = qModels.size();
        if (stcout == 0 || qcout == 0) return;
        // The S and P regions below treat the first k columns or rows as a row's or column's
        // expected-correct range, which relies on this descending order; the order comes from the
        // counts the models report, not the ones computed here.
        sortQuestionsByRight(qModels);
        sortStudentsByRight(sModels);
        //初始化
        int[][] doubleArray = (int[][]) Array.newInstance(int.class, stcout + 1, qcout + 1);
        int[][] error = (int[][]) Array.newInstance(int.class, stcout + 1, qcout + 1);
        //获取数据答题矩阵
        for (int i = 0; i < stcout; i++) {
            for (int j = 0; j < qcout; j++) {
                StudentAnswerModel answerModel = findAnswer(sModels.get(i).getSequence_no(), qModels.get(j).getUuid());
                if (answerModel != null) {
                    doubleArray[i][j] = answerModel.getRight();
                } else {
                    doubleArray[i][j] = 0;
                }
            }
        }
        //增加答题的答对答题统计与题答对人数统计
        for (int i = 0; i < stcout + 1; i++) {
            doubleArray[i][qcout] = 0;
        }
        for (int i = 0; i < qcout + 1; i++) {
            doubleArray[stcout][i] = 0;
        }
        // Only cells equal to 1 add to the totals, so a row 1,0,1 gives the student 2.
        for (int i = 0; i < stcout; i++) {
            for (int j = 0; j < qcout; j++) {
                // 1 正确， 0 错误
                if (doubleArray[i][j] == 1) {
                    doubleArray[i][qcout]++;
                    doubleArray[stcout][j]++;
                }
            }
        }
        // 调整矩阵
        for (int i = 0; i < stcout; i++) {
            for (int j = 0; j < qcout; j++) {
                error[i][j] = 0;
            }
        }
        // error marks the S region with 1 (first r columns of a row totalling r), then the P
        // region with 2 (first p rows of a column totalling p), so a cell in both is left at 2.
        for (int i = 0; i < stcout; i++) {
            for (int j = 0; j < doubleArray[i][qcout]; j++) {
                error[i][j] = 1;
            }
        }
        for (int i = 0; i < qcout; i++) {
            for (int j = 0; j < doubleArray[stcout][i]; j++) {
                error[j][i] = 2;
            }
        }
        // a becomes the total of correct cells; b counts cells in exactly one region: first those
        // still 1 (S only), then, after the S marks are rewritten below, those still 2 (P only).
        float a = 0;
        float b = 0;
        // 1 正确， 0 错误
        for (int i = 0; i < stcout; i++) {
            for (int j = 0; j < qcout; j++) {
                // 1 正确， 0 错误
                if (doubleArray[i][j] == 1) {
                    a += doubleArray[i][j];
                }
            }
        }
        for (int i = 0; i < stcout; i++) {
            for (int j = 0; j < qcout; j++) {
                // 1 正确， 0 错误
                if (error[i][j] == 1) {
                    b += error[i][j];
                }
            }
        }
        // Rewriting S turns cells in both regions back to 1, leaving 2 only on P-but-not-S cells
        // for the next loop.
        for (int i = 0; i < stcout; i++) {
            for (int j = 0; j < doubleArray[i][qcout]; j++) {
                error[i][j] = 1;
            }
        }
        for (int i = 0; i < stcout; i++) {
            for (int j = 0; j < qcout; j++) {
                // 1 正确， 0 错误
                if (error[i][j] == 2) {
                    b += 1;
                }
            }
        }

        // Overall correct rate; e.g. 6 correct cells among 3 students × 3 questions gives m ≈
        // 0.67.
        double m = (double) a / (stcout * qcout);
        double u = 0.7 * ((double) b / (stcout * qcout)) / (m * (1 - m));

        /**计算结果存储到数据对象中**/
        for (int i = 0; i < stcout; i++) {
            // Student caution index: p0 sums question totals inside the student's S range that
            // they got wrong, p1 those outside it they got right, pa all inside it; cs = (p0 − p1)
            // / (pa − r·a/qcout). With question totals 3,2,1 (a = 6), a student with r = 2 right
            // on the first and third gets p0 = 2, p1 = 1, pa = 5, denominator 5 − 4 = 1, cs = 1.
            double p0 = 0;
            double p1 = 0;
            double pa = 0;
            for (int j = 0; j < doubleArray[i][qcout]; j++) {
                if (doubleArray[i][j] == 0) p0 += doubleArray[stcout][j];
            }
            for (int j = doubleArray[i][qcout]; j < qcout; j++) {
                if (doubleArray[i][j] == 1) p1 += doubleArray[stcout][j];
            }
            for (int j = 0; j < doubleArray[i][qcout]; j++) {
                pa += doubleArray[stcout][j];
            }
            double cs = 0.0f;
            // A zero numerator or denominator leaves cs at 0, so no division by zero runs.
            if (!(p0 - p1 == 0 || (pa - (((double) doubleArray[i][qcout] * a) / qcout)) == 0)) {
                cs = (p0 - p1) / (pa - ((double) doubleArray[i][qcout] * a / qcout));
            }
            sResults.add(new SResult().setSequenceNo(sModels.get(i).getSequence_no()).setSp(buildStudentSpModel(cs, sModels.get(i).getRate())));
            LogUtil.logVerbose("S-P  p0=" + p0 + "  p1=" + p1 + " pa=" + pa + " cs=" + cs + "\n");
        }


        for (int j = 0; j < qcout; j++) {
            // Question caution index, mirroring the student one over rows: s0 sums student totals
            // inside the question's P range who got it wrong, s1 those below who got it right, sa
            // all inside; cp = (s0 − s1) / (sa − p·a/stcout), with the same zero guard.
            double s0 = 0;
            double s1 = 0;
            double sa = 0;
            for (int k = 0; k < doubleArray[stcout][j]; k++) {
                if (doubleArray[k][j] == 0) s0 += doubleArray[k][qcout];
            }
            for (int k = doubleArray[stcout][j]; k < stcout; k++) {
                if (doubleArray[k][j] == 1) s1 += doubleArray[k][qcout];
            }
            for (int k = 0; k < doubleArray[stcout][j]; k++) {
                sa += doubleArray[k][qcout];
            }
            double cp = 0.0f;
            if (!(s0 - s1 == 0 || (sa - ((double) doubleArray[stcout][j] * a / stcout)) == 0)) {
                cp = (s0 - s1) / (sa - ((double) doubleArray[stcout][j] * a / stcout));
            }
            qResults.add(new QResult().setUuid(qModels.get(j).getUuid()).setSp(buildQuestionSpModel(cp, qModels.get(j).getRate())));
            LogUtil.logVerbose("S-P  s0=" + s0 + "  s1=" + s1 + " sa=" + sa + " cp=" + cp + "\n");
        }
    }

    /**
     * Returns the first matching student's SpModel, or null when no results exist or none matches.
     */
    public static SpModel findSpBySequenceNo(String no) {
        if (sResults == null || sResults.size() == 0) return null;
        for (SResult sResult : sResults) {
            if (sResult.getSequenceNo().equals(no)) {
                return sResult.getSp();
            }
        }
        return null;
    }

    public static SpModel findSpByUuid(String uuid) {
        if (qResults == null || qResults.size() == 0) return null;
        for (QResult qResult : qResults) {
            if (qResult.getUuid().equals(uuid)) {
                return qResult.getSp();
            }
        }
        return null;
    }

    /**
     * r ≥ 0.5 selects the primed band and rate thresholds 0.75 and 0.5 pick A, B or C; e.g. r =
     * 0.6, rate = 0.8 gives A', r = 0.3, rate = 0.6 gives B. A negative r or rate reaches the last
     * branch, keeping the C note with an empty region.
     */
    private static SpModel buildStudentSpModel(double r, double rate) {
        SpModel spModel = new SpModel();
        String region = "";
        String spNote = "";
        if (r >= 0.5f & rate >= 0.75D) {
            region = "A'";
            spNote = "优秀，稳定性不足。需克服粗心大意。";
        } else if (r >= 0 & rate >= 0.75D) {
            region = "A";
            spNote = "优秀，稳定性高。可挑战更高难度。";
        } else if (r >= 0.5f & rate >= 0.5D) {
            region = "B'";
            spNote = "良好，稳定性不足。需克服粗心大意。";
        } else if (r >= 0 & rate >= 0.5D) {
            region = "B";
            spNote = "良好，稳定性高。需提高学习难度。";
        } else if (r >= 0.5f & rate >= 0D) {
            region = "C'";
            spNote = "有潜力，稳定性不足。需努力夯实基础。";
        } else if ((r >= 0f) & (rate >= 0D)) {
            region = "C";
            spNote = "有潜力，准备不足。需努力夯实基础。";
        } else {
            spNote = "有潜力，准备不足。需努力夯实基础。";
        }
        spModel.setRatio(Utils.roundHalfUp2(r)).setRegion(region).setSpNote(spNote);
        return spModel;
    }

    /**
     * Same banding for questions with rate thresholds 0.7 and 0.3; e.g. ratio = 0.5, rate = 0.1
     * gives C'.
     */
    private static SpModel buildQuestionSpModel(double ratio, double rate) {
        SpModel spModel = new SpModel();
        String region = "";
        String spNote = "";
        if (ratio >= 0.5f & rate >= 0.7D) {
            region = "A'";
            spNote = "易答异质试题";
        } else if (ratio >= 0f & rate >= 0.7D) {
            region = "A";
            spNote = "易答试题";
        } else if (ratio >= 0.5f & rate >= 0.3D) {
            region = "B'";
            spNote = "中等难度易错试题";
        } else if (ratio >= 0f & rate >= 0.3D) {
            region = "B";
            spNote = "中等难度试题";
        } else if (ratio >= 0.5f & rate >= 0f) {
            region = "C'";
            spNote = "高难度异质试题";
        } else if ((ratio >= 0f) & (rate >= 0f)) {
            region = "C";
            spNote = "高难度试题";
        } else {
            spNote = "高难度试题";
        }
        spModel.setRatio(Utils.roundHalfUp2(ratio)).setRegion(region).setSpNote(spNote);
        return spModel;
    }

    /**
     * Texts match those buildQuestionSpModel assigns; an empty or unknown code gets the C text,
     * and a null code throws NullPointerException from the string switch.
     */
    public static String getRegionNote(String region) {
        switch (region) {
            case "A'":
                return "易答异质试题";
            case "A": {
                return "易答试题";
            }
            case "B'": {
                return "中等难度易错试题";
            }
            case "B": {
                return "中等难度试题";
            }
            case "C'": {
                return "高难度异质试题";
            }
            case "C": {
                return "高难度试题";
            }
            default: {
                return "高难度试题";
            }
        }
    }

    /**
     * Ranks from 1 (A') to 6 (C); empty or unknown codes share rank 6 with C.
     */
    public static int getRegionLevel(String region) {
        switch (region) {
            case "A'":
                return 1;
            case "A": {
                return 2;
            }
            case "B'": {
                return 3;
            }
            case "B": {
                return 4;
            }
            case "C'": {
                return 5;
            }
            case "C": {
                return 6;
            }
            default: {
                return 6;
            }
        }
    }

    /**
     * In-place descending sort by getRightnNum; Collections.sort is stable, so equal counts keep
     * their prior order, and a null count throws on unboxing.
     */
    private static List<QModel> sortQuestionsByRight(List<QModel> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int compareByRight = compareByRight((QModel) lhs, (QModel) rhs);
                return compareByRight;
            }

            public int compareByRight(QModel lhs, QModel rhs) {
                Long o1 = lhs.getRightnNum();
                Long o2 = rhs.getRightnNum();
                return (o1.longValue() > o2.longValue() ? -1 : (o1.longValue() == o2.longValue() ? 0 : 1));
            }
        });
        return list;
    }

    private static List<SModel> sortStudentsByRight(List<SModel> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int compareByRight = compareByRight((SModel) lhs, (SModel) rhs);
                return compareByRight;
            }

            public int compareByRight(SModel lhs, SModel rhs) {
                Long o1 = lhs.getRightNum();
                Long o2 = rhs.getRightNum();
                return (o1.longValue() > o2.longValue() ? -1 : (o1.longValue() == o2.longValue() ? 0 : 1));
            }
        });
        return list;
    }


    /**
     * Pairs a student sequence number with its result; setters return this so analyzeItems can
     * chain them.
     */
    static class SResult {
        private String sequenceNo;
        private SpModel sp;

        public String getSequenceNo() {
            return sequenceNo;
        }

        public SResult setSequenceNo(String sequenceNo) {
            this.sequenceNo = sequenceNo;
            return this;
        }

        public SpModel getSp() {
            return sp;
        }

        public SResult setSp(SpModel sp) {
            this.sp = sp;
            return this;
        }
    }

    static class QResult {
        private String uuid;
        private SpModel sp;

        public SpModel getSp() {
            return sp;
        }

        public QResult setSp(SpModel sp) {
            this.sp = sp;
            return this;
        }

        public String getUuid() {
            return uuid;
        }

        public QResult setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }
    }
}
