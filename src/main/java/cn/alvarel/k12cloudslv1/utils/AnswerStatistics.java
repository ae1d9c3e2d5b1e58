/*
 * Computes statistics over lists of StudentAnswerModel records: right and wrong counts per
 * question, tallies per student, names of students who answered wrong, total and average scores,
 * and how many chose each option. Each method reads only its arguments, filtering the list by a
 * question uuid, a sequence number or a student id, so the single instance holds no shared data.
 * Status comes from getRight(), coded as in the method docs (0 wrong, 1 right, 2 unanswered, 3
 * unmarked, 4 not assigned), and each method picks which statuses it counts. Scores are strings
 * parsed with Double.parseDouble.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.response.WjdcHtmlModel;

import org.jsoup.helper.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 答案统计
 */
public class AnswerStatistics {
    /**
     * Volatile, so a thread that sees it non-null in getInstance's unlocked check also sees a
     * fully built object.
     */
    private static volatile AnswerStatistics instance = null;

    private AnswerStatistics() {

    }

    /**
     * The lock is taken only while instance is still null, and the second check stops two racing
     * threads from building two objects.
     */
    public static AnswerStatistics getInstance() {
        if (instance == null) {
            synchronized (AnswerStatistics.class) {
                if (instance == null) {
                    instance = new AnswerStatistics();
                }
            }
        }

        return instance;
    }

    /**
     * 答案分类统计---按题目计数
     */
    public int[] countRightWrongByUuid(List<StudentAnswerModel> stuAnswers, String interactionId) {
        int[] rightWrong = new int[]{0, 0}; // 正确,错误数组
        if (stuAnswers == null || stuAnswers.size() == 0) {
            return rightWrong;
        }
        // Status 1 counts as right and every other status, unanswered and unmarked included, as
        // wrong; statuses 1, 0 and 2 for the question give {1, 2}.
        for (int i = 0; i < stuAnswers.size(); i++) {
            if (stuAnswers.get(i).getUuid().equals(interactionId)) {
                if (stuAnswers.get(i).getRight() == 1) {
                    rightWrong[0]++; // 正确答案
                } else {
                    rightWrong[1]++; // 错误答案
                }
            }
        }
        return rightWrong;
    }

    /**
     * 按题目统计作答情况---按题目计数
     * right： 0错误、1正确、2未作答、3未判、4未分阅
     */
    public int[] countRightWrongByUuidStrict(List<StudentAnswerModel> stuAnswers, String interactionId) {
        int[] rightWrong = new int[]{0, 0}; // 正确,错误数组
        if (stuAnswers == null || stuAnswers.size() == 0) {
            return rightWrong;
        }
        // Only status 0 counts as wrong, and statuses 2, 3 and 4 go into neither slot; statuses 1,
        // 0 and 2 give {1, 1}.
        for (int i = 0; i < stuAnswers.size(); i++) {
            if (stuAnswers.get(i).getUuid().equals(interactionId)) {
                if (stuAnswers.get(i).getRight() == 1) {
                    rightWrong[0]++; // 正确答案
                } else if (stuAnswers.get(i).getRight() == 0) {
                    rightWrong[1]++; // 错误答案
                }
            }
        }
        return rightWrong;
    }

    /**
     * 按人次计数
     * right： 0错误、1正确、2未作答、3未判、4未分阅
     *
     * @param withoutNa  为 true 时总人次不统计未作答
     */
    public int[] countBySequenceNo(List<StudentAnswerModel> stuAnswers, String number, boolean withoutNa) {
        int[] numbers = new int[]{0, 0}; // 正确, 总有效人次
        if (stuAnswers == null || stuAnswers.size() == 0) {
            return numbers;
        }
        // Matches on sequence number, the key getStudentName uses for a student. Slot 1 counts
        // every match, or every match but status 2 when withoutNa is true: statuses 1, 0 and 2
        // give {1, 2} with withoutNa and {1, 3} without.
        for (int i = 0; i < stuAnswers.size(); i++) {
            if (stuAnswers.get(i).getSequence_no().equals(number)) {
                if (stuAnswers.get(i).getRight() == 1) {
                    ++numbers[0];
                }

                if (withoutNa) {
                    if (stuAnswers.get(i).getRight() != 2) {
                        ++numbers[1];
                    }
                } else {
                    ++numbers[1];
                }

            }
        }
        return numbers;
    }

    /**
     * 某题按人次计数
     */
    public int[] countScoredBySequenceNo(List<StudentAnswerModel> stuAns, String number) {
        int[] validTotal = new int[]{0, 0}; // 正确, 总数
        if (stuAns == null || stuAns.size() == 0) {
            return validTotal;
        }

        for (int i = 0; i < stuAns.size(); i++) {
            if (stuAns.get(i).getSequence_no().equals(number)) {
                // Unanswered and unmarked records leave both counts, while wrong (0) and not
                // assigned (4) still add to the total; statuses 1, 0, 2, 3 and 4 give {1, 3}.
                if (stuAns.get(i).getRight() == 3 || stuAns.get(i).getRight() == 2) {
                    continue; // 未判/未作答
                }
                if (stuAns.get(i).getRight() == 1) {
                    ++validTotal[0];
                }
                ++validTotal[1];
            }
        }

        return validTotal;
    }

    /**
     * 获取错误学生名字
     */
    public String getWrongStudentNames(List<StudentDbModel> students, List<StudentAnswerModel> answers, String uuid) {
        String names = "";
        if (answers == null || answers.size() == 0) {
            return names;
        }

        List<String> wrongNames = new ArrayList<>();
        for (int i = 0; i < answers.size(); i++) {
            // Each wrong record's sequence number is looked up in students; a student not found
            // yields an empty name and is left out, and two wrong records for one student list the
            // name twice.
            if (answers.get(i).getUuid().equals(uuid) && answers.get(i).getRight() == 0) {
                String name = getStudentName(students, answers.get(i).getSequence_no());
                if (!TextUtils.isEmpty(name)) {
                    wrongNames.add(name);
                }
            }
        }

        // Names are joined with the ideographic comma, so ["A", "B"] becomes "A、B".
        return wrongNames.isEmpty() ? "" : StringUtil.join(wrongNames, "、");
    }

    /**
     * 获取学生姓名
     */
    public String getStudentName(List<StudentDbModel> students, String studentId) {
        if (students == null || students.isEmpty()) {
            return "";
        }
        // Returns the first student whose sequence number matches, or "" when none does; studentId
        // is the receiver of equals, so it has to be non-null.
        for (StudentDbModel s : students) {
            if (studentId.equals(s.getSequence_no())) {
                return s.getName();
            }
        }
        return "";
    }

    /**
     * 某学生总分
     */
    public String sumScoreByStudent(List<StudentAnswerModel> answers, String studentId) {
        String total = "";
        double score = 0;
        if (answers == null || answers.size() == 0) {
            return total;
        }

        boolean hasScore = false;
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getStudent_id().equals(studentId)) {
                if (answers.get(i).getRight() != 2 && !TextUtils.isEmpty(answers.get(i).getScore())) {  // getRight() == 2 表示未作答
                    hasScore = true;
                    score += Double.parseDouble(answers.get(i).getScore());
                }
            }
        }

        // An empty string, not "0.0", when no record counted, so a student with no scored answers
        // differs from one who scored zero; scores "2" and "3.5" give "5.5".
        total = hasScore ? String.valueOf(score) : "";

        return total;
    }

    /**
     * 平均分：总分 / 有得分记录的学生数
     */
    public String getAverageScore(List<StudentAnswerModel> answers) {
        String averageScore = "";
        List<String> sequence = new ArrayList<>();
        double totalScore = 0;
        if (answers == null || answers.size() == 0) {
            return averageScore;
        }

        // The total spans every question and the divisor is the count of distinct sequence numbers
        // with a scored, answered record: student A with 3 and 4 and student B with 5 give 12 / 2
        // = 6.0 before Utils.roundDown2.
        for (int i = 0; i < answers.size(); i++) {
            if (!TextUtils.isEmpty(answers.get(i).getScore()) && answers.get(i).getRight() != 2) {  // getRight() == 2 表示未作答
                totalScore += Double.parseDouble(answers.get(i).getScore());
                if (!sequence.contains(answers.get(i).getSequence_no())) {
                    sequence.add(answers.get(i).getSequence_no());
                }
            }
        }

        // The size check keeps the division off zero; an exception from roundDown2 leaves "".
        try {
            averageScore = sequence.size() == 0 ? "" : String.valueOf(Utils.roundDown2(totalScore / sequence.size()));
        } catch (Exception e) {

        }

        return averageScore;
    }

    /**
     * 某题平均分
     * 平均分时按实际人次计算
     */
    public String getAverageScoreByUuid(List<StudentAnswerModel> answers, String uuid) {
        String averageScore = "";
        double totalScore = 0;
        if (answers == null || answers.size() == 0) {
            return averageScore;
        }

        int total = 0;
        // The divisor counts records for the question, not distinct students.
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getUuid().equals(uuid) && !TextUtils.isEmpty(answers.get(i).getScore()) && answers.get(i).getRight() != 2) {  // getRight() == 2 表示未作答
                ++total;
                totalScore += Double.parseDouble(answers.get(i).getScore());
            }
        }

        // With no matching record total is 0 and the double division gives NaN rather than
        // throwing; an exception from Utils.roundHalfUp2 leaves "".
        try {
            averageScore = String.valueOf(Utils.roundHalfUp2(totalScore / total));
        } catch (Exception e) {

        }

        return averageScore;
    }


    /**
     * An answer counts when its stu_answer contains the option as a substring, so "AC" counts for
     * both "A" and "C". Percent is count / peopleTotal * 100 through Utils.roundHalfUp2: 3 of 12
     * gives 25.0. answers must be non-null, since it is iterated directly.
     */
    public WjdcHtmlModel.QuestionBean.SelectBean buildSelectOption(List<StudentAnswerModel> answers, String option, int peopleTotal, int uuid) {
        WjdcHtmlModel.QuestionBean.SelectBean selectBean = new WjdcHtmlModel.QuestionBean.SelectBean();

        final String selectOption = option;
        int count = 0;
        for (StudentAnswerModel answerModel : answers) {
            if (!answerModel.getStu_answer().contains(selectOption)) {
                continue;
            }
            if (answerModel.getUuid().equals(String.valueOf(uuid))) {
                ++count;
            }
        }

        // A peopleTotal of 0 does not throw in double arithmetic; 0.00 is set only when
        // roundHalfUp2 throws.
        try {
            selectBean.setPercent(Utils.roundHalfUp2(Double.valueOf(count) / Double.valueOf(peopleTotal) * 100));
        } catch (Exception e) {
            selectBean.setPercent(0.00d);
        }
        selectBean.setCount(count);
        selectBean.setOptions(selectOption);

        return selectBean;
    }

    /**
     * 某题，某个选项的作答人次
     */
    public int countOptionAnswers(List<StudentAnswerModel> answers, String option, int uuid) {
        final String selectOption = option;
        int count = 0;
        // Same substring and uuid test as buildSelectOption, without the percentage; the int uuid
        // is compared as its decimal string, so 7 matches "7".
        for (StudentAnswerModel answerModel : answers) {
            if (!answerModel.getStu_answer().contains(selectOption)) {
                continue;
            }
            if (answerModel.getUuid().equals(String.valueOf(uuid))) {
                ++count;
            }
        }

        return count;
    }

    /**
     * 按条件查找某个学生的答案
     */
    public StudentAnswerModel findAnswer(List<StudentAnswerModel> answers, String uuid, String sequenceNo) {
        StudentAnswerModel answerModel = null;
        // The first record matching both sequence number and uuid wins; null when none matches.
        for (StudentAnswerModel stuAnswer : answers) {
            if (stuAnswer.getSequence_no().equals(sequenceNo) && stuAnswer.getUuid().equals(uuid)) {
                answerModel = stuAnswer;
                break;
            }
        }

        return answerModel;
    }

}
