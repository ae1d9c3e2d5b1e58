/*
 * Deletes locally stored question collections and student answers that belong to one classroom
 * session or one book exercise. Each public method builds the filter values, then calls a collect
 * deleter and an answer deleter in that order. Each deleter queries through DbUtil with greenDAO
 * conditions that are all ANDed. It deletes the matching rows in one batch call, and only when the
 * list is non-empty.
 */
package cn.alvarel.k12cloudslv1.utils;

import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;

import java.util.List;

public class RecordCleaner {

    /**
     * The session uuid is the course id plus "_L", so course 12 gives "12_L". Rows are matched
     * with module id 7, and homeworkId is compared against the Course_id column.
     */
    public static void clearLRecords(int courseId, int classId, int homeworkId) {
        String uuid = courseId + "_L";
        deleteCollectsByUuid(uuid, homeworkId, classId, 7);
        deleteAnswersByUuid(uuid, homeworkId, classId, 7);
    }

    /**
     * Same as clearLRecords but with the suffix "_K" and module id 8.
     */
    public static void clearKRecords(int courseId, int classId, int homeworkId) {
        String uuid = courseId + "_K";
        deleteCollectsByUuid(uuid, homeworkId, classId, 8);
        deleteAnswersByUuid(uuid, homeworkId, classId, 8);
    }

    /**
     * Uses the given uuid unchanged, with module id 13.
     */
    public static void clearRecordsByUuid(String uuid, int classId, int homeworkId) {
        deleteCollectsByUuid(uuid, homeworkId, classId, 13);
        deleteAnswersByUuid(uuid, homeworkId, classId, 13);
    }


    /**
     * Rows must match all four values; the homeworkId argument fills the Course_id condition.
     */
    private static void deleteCollectsByUuid(String uuid, int homeworkId, int classId, int moduleId) {
        List<QuestionCollectModel> collects = DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Course_id.eq(homeworkId))
                .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(uuid))
                .build().list();
        if (collects != null && collects.size() != 0) {
            DbUtil.getQuestionCollectService().delete(collects);
        }
    }

    /**
     * The condition order differs from deleteCollectsByUuid, but ANDed conditions select the same
     * set.
     */
    private static void deleteAnswersByUuid(String uuid, int homeworkId, int classId, int moduleId) {
        List<StudentAnswerModel> answers = DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(homeworkId))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(uuid))
                .build().list();
        if (answers != null && answers.size() != 0) {
            DbUtil.getStudentAnswerService().delete(answers);
        }
    }

    /**
     * Targets module id 9 rows of a book exercise, identified by book, press, class and
     * courseOrPaperId. It also requires Create_time and Ketang_uuid both to equal the string "1".
     */
    public static void clearRecords(int bookId, int pressId, int classId, int courseOrPaperId) {
        deleteCollects(bookId, pressId, classId, courseOrPaperId);
        deleteAnswers(bookId, pressId, classId, courseOrPaperId);
    }

    /**
     * The conditions match deleteCollects one for one, so an answer row and a collect row with the
     * same values are both removed.
     */
    private static void deleteAnswers(int bookId, int pressId, int classId, int courseOrPaperId) {
        List<StudentAnswerModel> localRecords = DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(courseOrPaperId))
                .where(StudentAnswerModelDao.Properties.Create_time.eq("1"))
                .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(9))
                .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq("1"))
                .build().list();
        if (localRecords != null && localRecords.size() != 0) {
            DbUtil.getStudentAnswerService().delete(localRecords);
        }
    }

    private static void deleteCollects(int bookId, int pressId, int classId, int courseOrPaperId) {
        List<QuestionCollectModel> localRecords = DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                .where(QuestionCollectModelDao.Properties.Course_id.eq(courseOrPaperId))
                .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                .where(QuestionCollectModelDao.Properties.Create_time.eq("1"))
                .where(QuestionCollectModelDao.Properties.Module_id.eq(9))
                .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq("1"))
                .build().list();
        if (localRecords != null && localRecords.size() != 0) {
            DbUtil.getQuestionCollectService().delete(localRecords);
        }
    }
}
