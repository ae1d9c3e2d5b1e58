/*
 * Checks the rules behind exercises, quizzes and questionnaires by calling the practice page's
 * static helpers, the comparison in Utils and the AnswerStatistics singleton directly, without
 * opening any screen. The first test covers how page type indexes and answer strings become stored
 * codes and option sets. The second covers per-student, per-class and per-question scoring and its
 * two-place formatting, and the third covers per-option counts and their JSON. Every answer row
 * comes from one helper, so each case shows only the fields it varies.
 */
package cn.alvarel.k12cloudslv1.klass;

import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.fragment.LianXiMainFragment;
import cn.alvarel.k12cloudslv1.utils.AnswerStatistics;
import cn.alvarel.k12cloudslv1.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules under exercises, quizzes, their reports and questionnaires: quick-build and template results turned into questions, scoring, per-option counts. */
@RunWith(RobolectricTestRunner.class)
public class MarkingRulesTest {

    @Test
    public void quickBuildAndTemplateResultsBecomeQuestions() {
        // the page's type index 0 选择 / 1 判断 / 2 主观 and the stored type codes
        assertEquals(Arrays.asList(102, 103, 105), Arrays.asList(LianXiMainFragment.indexToTypeCode(0),
                LianXiMainFragment.indexToTypeCode(1), LianXiMainFragment.indexToTypeCode(2)));
        // Codes 104 and 105 both map back to index 2, but index 2 maps only to 105, so a 104
        // question loaded and saved again becomes 105.
        assertEquals(Arrays.asList(0, 1, 2, 2), Arrays.asList(LianXiMainFragment.typeCodeToIndex(102),
                LianXiMainFragment.typeCodeToIndex(103), LianXiMainFragment.typeCodeToIndex(104), LianXiMainFragment.typeCodeToIndex(105)));
        // answers: letters sorted and unique, true/false as 1/0, none for subjective questions
        assertEquals("[65, 67]", LianXiMainFragment.parseAnswerSet("CAC", 102).toString());
        assertEquals("[0]", LianXiMainFragment.parseAnswerSet("0", 103).toString());
        assertEquals(Collections.emptySet(), LianXiMainFragment.parseAnswerSet("A", 105));
        // "CA" parses to {65, 67} and prints back as "AC", so a stored answer comes out in letter
        // order whatever order it was typed in.
        assertEquals("AC", LianXiMainFragment.answerSetToString(LianXiMainFragment.parseAnswerSet("CA", 102), 102));
        assertEquals("1", LianXiMainFragment.answerSetToString(LianXiMainFragment.parseAnswerSet("1", 103), 103));
        // options: a choice question's letters from its count, true/false 0 and 1, none for subjective
        assertEquals("[65, 66, 67]", LianXiMainFragment.buildAnswerOptions(3, 102).toString());
        assertEquals("[0, 1]", LianXiMainFragment.buildAnswerOptions(4, 103).toString());
        assertEquals("[]", LianXiMainFragment.buildAnswerOptions(4, 105).toString());
    }

    @Test
    public void scoring() {
        // a clicker's true/false answer against the key Y/N
        assertEquals(1, Utils.compareChoice("Y", "1"));
        // True/false accepts both forms: key N matches a clicker's B just as key Y matches 1.
        assertEquals(1, Utils.compareChoice("N", "B"));
        assertEquals(0, Utils.compareChoice("Y", "0"));
        assertEquals(0, Utils.compareChoice("A", "1"));

        List<StudentAnswerModel> answers = new ArrayList<>();
        answers.add(answer("q1", "01", "Y", 1, "2.0"));
        answers.add(answer("q2", "01", "AC", 1, "4"));
        answers.add(answer("q1", "02", "N", 0, "0.0"));
        answers.add(answer("q2", "02", "A", 1, "2"));
        // This row has right flag 2, and none of the figures below count its 5 points.
        answers.add(answer("q1", "03", "", 2, "5")); // not answered: no score
        assertEquals("6.0", AnswerStatistics.getInstance().sumScoreByStudent(answers, "01"));
        assertEquals("2.0", AnswerStatistics.getInstance().sumScoreByStudent(answers, "02"));
        assertEquals("", AnswerStatistics.getInstance().sumScoreByStudent(answers, "03"));
        // Only students with a score are averaged: (6.0 + 2.0) / 2 = 4.0. Counting student 03's 5
        // would give 4.33.
        assertEquals("4.0", AnswerStatistics.getInstance().getAverageScore(answers));
        assertEquals("3.0", AnswerStatistics.getInstance().getAverageScoreByUuid(answers, "q2"));
        // q1 has one right answer (01) and one wrong (02); 03's flag-2 row falls in neither slot.
        assertEquals("[1, 1]", Arrays.toString(AnswerStatistics.getInstance().countRightWrongByUuidStrict(answers, "q1")));
        // two places: 6 x 0.6 (3.5999...) is 3.6 when cut, 2.675 is 2.68 when rounded
        assertEquals("3.6", AnswerStatistics.getInstance().getAverageScore(Collections.singletonList(answer("q3", "01", "A", 1, "" + 6 * 0.6))));
        // The double nearest 2.675 lies just below it, so rounding the raw double gives 2.67 and
        // truncating 3.5999... gives 3.59. These two values fix a rounding that yields 3.6 and
        // 2.68.
        assertEquals("2.68", AnswerStatistics.getInstance().getAverageScoreByUuid(Collections.singletonList(answer("q3", "01", "A", 1, "2.675")), "q3"));
    }

    @Test
    public void perOptionCounts() {
        List<StudentAnswerModel> answers = new ArrayList<>();
        answers.add(answer("7", "01", "AC", 1, ""));
        answers.add(answer("7", "02", "A", 1, ""));
        answers.add(answer("7", "03", "B", 1, ""));
        answers.add(answer("8", "01", "A", 1, ""));
        // Rows are matched on uuid against 7, so the row for question 8 is skipped even though it
        // also chose A; 01's "AC" counts toward A and toward C.
        assertEquals(2, AnswerStatistics.getInstance().countOptionAnswers(answers, "A", 7));
        assertEquals(1, AnswerStatistics.getInstance().countOptionAnswers(answers, "C", 7));
        assertEquals(0, AnswerStatistics.getInstance().countOptionAnswers(answers, "D", 7));
        // The percent is the count over the given total: 2 / 3 = 66.67. The JSON field order is
        // checked as well.
        assertEquals("{\"count\":2,\"options\":\"A\",\"percent\":66.67}",
                Utils.getGson().toJson(AnswerStatistics.getInstance().buildSelectOption(answers, "A", 3, 7)));
    }

    private static StudentAnswerModel answer(String uuid, String student, String given, int right, String score) {
        return new StudentAnswerModel(null, uuid, "1", 11, 11, 1, -1, -1, "1", student, student, student, given, right, score);
    }
}
