/*
 * Writes server explanation results for three kinds of work (LianXi, KaoShi, DaoXue), and lists of
 * question types, into the local question table and student-answer table. loadStudents fills the
 * shared static students list. Later calls read that list to label each answer with a sequence
 * number and to create one placeholder answer per student, so loadStudents should run first for
 * the target class. The save*Explain entry points check by key whether question rows and answer
 * rows already exist, and write each kind only when it is absent. saveQuestionTypes instead
 * deletes and rewrites matching rows on every call.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModel;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;
import cn.alvarel.k12cloudslv1.response.DaoXueDetailModel;
import cn.alvarel.k12cloudslv1.response.KaoShiExplainModel;
import cn.alvarel.k12cloudslv1.response.LianXiExplainModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;

import java.util.ArrayList;
import java.util.List;

public class ExplainDataSaver {

    /**
     * Shared by getSequenceLabel and saveStudentAnswersForType. It stays null until loadStudents
     * runs, and each loadStudents call replaces it with the students of one class.
     */
    private static List<StudentDbModel> students;
    static public void loadStudents(int classId, int moduleId) {
        try {
            // For moduleId 13, students come from the school-student table and are copied field by
            // field into StudentDbModel objects, so both branches yield the same type. Rows with
            // an empty sequence number are filtered out.
            if (moduleId == 13) {
                students = new ArrayList<>();
                List<SchoolStudentDbModel> list = DbUtil.getSchoolStudentService()
                        .queryBuilder()
                        .where(SchoolStudentDbModelDao.Properties.Class_id.eq(classId))
                        .where(SchoolStudentDbModelDao.Properties.Sequence_no.notEq(""))
                        .build().list();
                if (null != list && !list.isEmpty()) {
                    for (SchoolStudentDbModel schoolStudent : list) {
                        StudentDbModel student = new StudentDbModel();
                        student.setName(schoolStudent.getName());
                        student.setClass_id(schoolStudent.getClass_id());
                        student.setDevice_sn(schoolStudent.getDevice_sn());
                        student.setSequence_no(schoolStudent.getSequence_no());
                        student.setUser_id(schoolStudent.getUser_id());
                        student.setStudent_id(schoolStudent.getStudent_id());
                        students.add(student);
                    }
                }
            } else {
                students = new ArrayList<>();
                // Other modules read the student table directly, filtered to the class and to a
                // non-zero sequence number. This result replaces the empty list made just above.
                students = DbUtil.getStudentService()
                        .queryBuilder()
                        .where(StudentModelDao.Properties.Class_id.eq(classId))
                        .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                        .build()
                        .list();
            }
        } catch (Exception e) {
            // A failure is only printed. students is left as the list built so far, which is empty
            // if the query itself failed.
            e.printStackTrace();
        }
        LogUtil.logVerbose("mStuLists" + students);
    }

    /**
     * Returns the sequence number of the first loaded student whose student_id equals studentId.
     * It returns an empty string when students is null or empty, or when no student matches. Only
     * for moduleId 8 is an empty sequence number replaced by a synthetic label: student 57 gives
     * empty57, so the label stays distinct per student.
     */
    private static String getSequenceLabel(int moduleId, int studentId) {

        String sequenceNo = "";
        if (null != students && students.size() != 0) {
            for (int i = 0; i < students.size(); i++) {
                if (studentId == students.get(i).getStudent_id()) {
                    if (moduleId != 8) {
                        sequenceNo = students.get(i).getSequence_no() + "";
                    } else {
                        if (TextUtils.isEmpty(students.get(i).getSequence_no())) {
                            sequenceNo = "empty" + studentId;
                        } else {
                            sequenceNo = students.get(i).getSequence_no() + "";
                        }
                    }
                    break;
                }
            }

        }
        return sequenceNo;
    }

    /**
     * Questions and answers are checked separately, so a call after a partial save writes only the
     * missing half. Rows that already exist are never refreshed here. The _L suffix on ketangId
     * keeps these rows apart from KaoShi rows saved under the same ketangId with _K.
     */
    static public void saveLianXiExplain(LianXiExplainModel lianXiExplainModel, int moduleId, int classId, int courseId, int ketangId) {
        if (!hasQuestionCollect(ketangId + "_L", moduleId, classId, courseId)) {
            saveLianXiQuestions(lianXiExplainModel.getData().getItem_list(), moduleId, classId, courseId, ketangId);
        }
        if (!hasStudentAnswer(ketangId + "_L", moduleId, classId, courseId)) {
            saveLianXiAnswers(lianXiExplainModel.getData().getStudent_list(), moduleId, classId, courseId, ketangId);
        }
    }

    /**
     * Same flow as saveLianXiExplain but with the _K suffix. The question list is also passed to
     * the answer step, because each answer's right flag is derived from the matching item's full
     * score.
     */
    static public void saveKaoShiExplain(KaoShiExplainModel kaoShiExplainModel, int moduleId, int classId, int courseId, int ketangId) {
        if (!hasQuestionCollect(ketangId + "_K", moduleId, classId, courseId)) {
            saveKaoShiQuestions(kaoShiExplainModel.getData().getQuestion_list(), moduleId, classId, courseId, ketangId);
        }
        if (!hasStudentAnswer(ketangId + "_K", moduleId, classId, courseId)) {
            saveKaoShiAnswers(kaoShiExplainModel.getData().getStudent_list(), kaoShiExplainModel.getData().getQuestion_list(), moduleId, classId, courseId, ketangId);
        }
    }

    /**
     * DaoXue data has no ketang key, so existence is checked by book and press together with
     * module, class and course.
     */
    static public void saveDaoXueDetail(DaoXueDetailModel.DataBean daoXueDetailModel, int bookId, int pressId, int moduleId, int classId, int courseId) {

        if (!hasQuestionCollectByBook(bookId, pressId, moduleId, classId, courseId)) {
            saveDaoXueQuestions(daoXueDetailModel.getQuestion_list(), bookId, pressId, moduleId, classId, courseId);
        }
        if (!hasStudentAnswerByBook(bookId, pressId, moduleId, classId, courseId)) {
            saveDaoXueAnswers(daoXueDetailModel.getStudent_list(), bookId, pressId, moduleId, classId, courseId);
        }

    }


    /**
     * Each question becomes one row keyed by book and press, with ketang_uuid and create_time
     * fixed to 1. The correct rate is stored as received, without a percent sign, and an empty
     * value becomes an empty string. All rows are written in a single saveOrUpdate call at the
     * end.
     */
    static public void saveDaoXueQuestions(List<DaoXueDetailModel.DataBean.QuestionListBean> lists, int bookId, int pressId, int moduleId, int classId, int courseId) {
        List<QuestionCollectModel> questions = new ArrayList<>();
        for (DaoXueDetailModel.DataBean.QuestionListBean listBean : lists) {
            QuestionCollectModel questionListBean = new QuestionCollectModel();
            questionListBean.setUuid(listBean.getUuid());
            questionListBean.setModule_id(moduleId);
            questionListBean.setBook_id(bookId);
            questionListBean.setPress_id(pressId);
            questionListBean.setClass_id(classId);
            questionListBean.setCourse_id(courseId);
            questionListBean.setNumber(listBean.getNumber());
            String correctStr = TextUtils.isEmpty(listBean.getCorrect()) ? "" : listBean.getCorrect();
            questionListBean.setRight_rate(correctStr);
            questionListBean.setKetang_uuid("1");
            questionListBean.setCreate_time("1");
            questions.add(questionListBean);
        }

        DbUtil.getQuestionCollectService().saveOrUpdate(questions);
    }

    /**
     * Emits one answer row per answer entry of each student, so 30 students with 10 answers each
     * yield 300 rows, all written in one batch.
     */
    static public void saveDaoXueAnswers(List<DaoXueDetailModel.DataBean.StudentListBean> lists, int bookId, int pressId, int moduleId, int classId, int courseId) {

        List<StudentAnswerModel> answers = new ArrayList<>();

        for (DaoXueDetailModel.DataBean.StudentListBean stuBean : lists) {
            List<DaoXueDetailModel.DataBean.StudentListBean.AnswersBean> ansBeans = stuBean.getAnswers();
            for (DaoXueDetailModel.DataBean.StudentListBean.AnswersBean ansBean : ansBeans) {
                StudentAnswerModel answerModel = new StudentAnswerModel();
                answerModel.setClass_id(classId);

                String answerStr = ansBean.getAnswer();
                // Maps 0 to N and 1 to Y. Anything else, such as an option letter A, is kept as it
                // is. The LianXi and KaoShi savers use the same mapping.
                answerStr = answerStr.equals("0") ? "N" : answerStr.equals("1") ? "Y" : answerStr;

                answerModel.setStu_answer(answerStr);

                // is_right values 2 and 1 are stored unchanged. Every other value is stored as 0.
                if (ansBean.getIs_right() == 2) {
                    answerModel.setRight(2);//是否正确：未做
                } else if (ansBean.getIs_right() == 1) {
                    answerModel.setRight(1);
                } else {
                    answerModel.setRight(0);
                }

                answerModel.setScore("");
                // Needs students loaded for this class; otherwise the label is an empty string.
                answerModel.setSequence_no(getSequenceLabel(moduleId, stuBean.getStudent_id()));
                answerModel.setCreate_time("1");
                // user_id is filled with the student id here, whereas saveStudentAnswersForType
                // takes it from the student's own user_id.
                answerModel.setUser_id(stuBean.getStudent_id() + "");
                answerModel.setUuid(ansBean.getUuid());
                answerModel.setModule_id(moduleId);
                answerModel.setPress_id(pressId);
                answerModel.setBook_id(bookId);
                answerModel.setKetang_uuid("1");
                answerModel.setCourse_id(courseId);
                answerModel.setStudent_id(stuBean.getStudent_id() + "");
                answers.add(answerModel);
            }
        }

        DbUtil.getStudentAnswerService().saveOrUpdate(answers);
    }

    /**
     * Like saveDaoXueQuestions, but rows are keyed by ketangId plus _L, book and press are set to
     * -1, and the question uuid is the numeric item id as text.
     */
    static public void saveLianXiQuestions(List<LianXiExplainModel.DataBean.ItemListBean> lists, int moduleId, int classId, int courseId, int ketangId) {
        List<QuestionCollectModel> questions = new ArrayList<>();
        for (LianXiExplainModel.DataBean.ItemListBean listBean : lists) {
            QuestionCollectModel questionListBean = new QuestionCollectModel();
            questionListBean.setUuid(listBean.getItem_id() + "");
            questionListBean.setModule_id(moduleId);
            questionListBean.setBook_id(-1);
            questionListBean.setPress_id(-1);
            questionListBean.setClass_id(classId);
            questionListBean.setCourse_id(courseId);
            questionListBean.setNumber(listBean.getNumber());
            // A non-empty rate gets a percent sign appended, so 85 becomes 85%. An empty or null
            // rate is stored as an empty string.
            String correctStr = TextUtils.isEmpty(listBean.getCorrect()) ? "" : listBean.getCorrect() + "%";
            questionListBean.setRight_rate(correctStr);
            questionListBean.setKetang_uuid(ketangId + "_L");//用考堂id来区别练习答案
            questionListBean.setCreate_time("1");
            questions.add(questionListBean);

        }

        DbUtil.getQuestionCollectService().saveOrUpdate(questions);

    }

    static public void saveLianXiAnswers(List<LianXiExplainModel.DataBean.StudentListBean> lists, int moduleId, int classId, int courseId, int ketangId) {
        List<StudentAnswerModel> answers = new ArrayList<>();

        for (LianXiExplainModel.DataBean.StudentListBean stuBean : lists) {
            List<LianXiExplainModel.DataBean.StudentListBean.AnswersBean> ansBeans = stuBean.getAnswers();
            for (LianXiExplainModel.DataBean.StudentListBean.AnswersBean ansBean : ansBeans) {
                StudentAnswerModel answerModel = new StudentAnswerModel();
                answerModel.setClass_id(classId);

                String answerStr = ansBean.getAnswer();
                answerStr = answerStr.equals("0") ? "N" : answerStr.equals("1") ? "Y" : answerStr;

                answerModel.setStu_answer(answerStr);
                // The LianXi codes differ from DaoXue. if_right 0 is stored as 2, the not-done
                // code; 3 is stored as 1; any other value is stored as 0.
                if (ansBean.getIf_right() == 0) {
                    answerModel.setRight(2);
                } else if (ansBean.getIf_right() == 3) {
                    answerModel.setRight(1);
                } else {
                    answerModel.setRight(0);
                }
                answerModel.setScore("");
                answerModel.setSequence_no(getSequenceLabel(moduleId, stuBean.getStudent_id()));
                answerModel.setCreate_time("1");
                answerModel.setUser_id(stuBean.getStudent_id() + "");
                // The uuid is the item id as text, so it matches the uuid that saveLianXiQuestions
                // writes for the same item.
                answerModel.setUuid(ansBean.getItem_id() + "");
                answerModel.setModule_id(moduleId);
                answerModel.setPress_id(-1);
                answerModel.setBook_id(-1);
                answerModel.setKetang_uuid(ketangId + "_L");
                answerModel.setCourse_id(courseId);
                answerModel.setStudent_id(stuBean.getStudent_id() + "");
                answers.add(answerModel);
            }
        }
        DbUtil.getStudentAnswerService().saveOrUpdate(answers);
    }


    /**
     * KaoShi questions are nested: each question entry holds an item list, and each item, not each
     * question, becomes a row, numbered from getInumber.
     */
    static public void saveKaoShiQuestions(List<KaoShiExplainModel.DataEntity.QuestionListEntity> lists, int moduleId, int classId, int courseId, int ketangId) {
        List<QuestionCollectModel> questions = new ArrayList<>();
        for (KaoShiExplainModel.DataEntity.QuestionListEntity listBean : lists) {
            List<KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity> itemListlists = listBean.getItem_list();
            for (KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity itemListEntity : itemListlists) {
                QuestionCollectModel questionListBean = new QuestionCollectModel();
                questionListBean.setUuid(itemListEntity.getItem_id() + "");
                questionListBean.setModule_id(moduleId);
                questionListBean.setBook_id(-1);
                questionListBean.setPress_id(-1);
                questionListBean.setClass_id(classId);
                questionListBean.setCourse_id(courseId);
                questionListBean.setNumber(itemListEntity.getInumber());
                String correctStr = TextUtils.isEmpty(itemListEntity.getCorrect()) ? "" : itemListEntity.getCorrect() + "%";
                questionListBean.setRight_rate(correctStr);
                questionListBean.setKetang_uuid(ketangId + "_K");
                questionListBean.setCreate_time("1");
                questions.add(questionListBean);
            }

        }

        DbUtil.getQuestionCollectService().saveOrUpdate(questions);

    }

    /**
     * Unlike the other answer savers, this one keeps the score from the response. The right flag
     * is computed per answer from the student's status and the question list.
     */
    static public void saveKaoShiAnswers(List<KaoShiExplainModel.DataEntity.StudentListEntity> lists, List<KaoShiExplainModel.DataEntity.QuestionListEntity> questions, int moduleId, int classId, int courseId, int ketangId) {
        List<StudentAnswerModel> answers = new ArrayList<>();

        for (KaoShiExplainModel.DataEntity.StudentListEntity stuBean : lists) {
            List<KaoShiExplainModel.DataEntity.StudentListEntity.AnswersEntity> ansBeans = stuBean.getAnswers();
            for (KaoShiExplainModel.DataEntity.StudentListEntity.AnswersEntity ansBean : ansBeans) {
                StudentAnswerModel answerModel = new StudentAnswerModel();
                answerModel.setClass_id(classId);

                String answerStr = ansBean.getAnswer();
                answerStr = answerStr.equals("0") ? "N" : answerStr.equals("1") ? "Y" : answerStr;

                answerModel.setStu_answer(answerStr);
                answerModel.setScore(ansBean.getScore());
                answerModel.setSequence_no(getSequenceLabel(moduleId, stuBean.getStudent_id()));
                answerModel.setCreate_time("1");
                answerModel.setUser_id(stuBean.getStudent_id() + "");
                answerModel.setUuid(ansBean.getItem_id() + "");
                answerModel.setModule_id(moduleId);
                // This scans the whole question list for every answer, so the work grows with the
                // number of answers times the number of items.
                answerModel.setRight(computeAnswerRight(stuBean.getStatus(), questions, ansBean));
                answerModel.setPress_id(-1);
                answerModel.setBook_id(-1);
                answerModel.setKetang_uuid(ketangId + "_K");//可以凭它来区分是否是题型答案
                answerModel.setCourse_id(courseId);
                answerModel.setStudent_id(stuBean.getStudent_id() + "");
                answers.add(answerModel);
            }
        }
        DbUtil.getStudentAnswerService().saveOrUpdate(answers);
    }

    /**
     * Derives the right code for one KaoShi answer. A student status of 1 yields 2 for every
     * answer, without looking at scores. Otherwise the answer's item is found by item id across
     * all question entries. If no item matches, the result stays 0. The loop does not stop at a
     * match, so a duplicated item id takes the last match.
     */
    private static int computeAnswerRight(int answerStatus, List<KaoShiExplainModel.DataEntity.QuestionListEntity> questions, KaoShiExplainModel.DataEntity.StudentListEntity.AnswersEntity ansBean) {
        int isRight = 0;//-1无 0错 1对 2未做 3重点错误
        if (answerStatus == 1) {
            isRight = 2;
        } else {
            for (KaoShiExplainModel.DataEntity.QuestionListEntity entity : questions) {
                List<KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity> item_list = entity.getItem_list();
                for (KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity list : item_list) {
                    if (ansBean.getItem_id() == list.getItem_id()) {
                        // If either the item's full score or the answer's score is empty, both
                        // values become 0 and the answer counts as wrong. Non-numeric text makes
                        // Float.parseFloat throw NumberFormatException, which this method does not
                        // catch.
                        float scoreStr = TextUtils.isEmpty(list.getScore()) || TextUtils.isEmpty(ansBean.getScore()) ? 0 : Float.parseFloat(ansBean.getScore());
                        float score = TextUtils.isEmpty(list.getScore()) || TextUtils.isEmpty(ansBean.getScore()) ? 0 : Float.parseFloat(list.getScore());
                        // 得分为0算错；满分算对；超过满分为3；得分不少于满分一半算对，否则算错
                        if (scoreStr == 0) {
                            // A zero score is wrong even when the full score is also 0, because
                            // this test comes first.
                            isRight = 0;
                        } else if (scoreStr == score) {
                            isRight = 1;
                        } else if (scoreStr > score) {
                            isRight = 3;
                        } else {

                            // With a full score of 10: a score of 10 gives 1, 12 gives 3, 6 gives
                            // 1 because 6 is at least 5, and 4 gives 0.
                            isRight = scoreStr >= score * 0.5 ? 1 : 0;
                        }

                    }
                }

            }

        }
        return isRight;
    }


    /**
     * True when any question row exists for this ketang key, class, module and course. The
     * caller's ketangIdStr must already carry the _L or _K suffix.
     */
    public static boolean hasQuestionCollect(String ketangIdStr, int moduleId, int classId, int courseId) {

        return DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(ketangIdStr))
                .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                .buildCount().count() != 0;
    }

    /**
     * Book-keyed counterpart used for DaoXue, matching book, press, class, module and course.
     */
    public static boolean hasQuestionCollectByBook(int bookId, int pressId, int moduleId, int classId, int courseId) {

        return DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                .buildCount().count() != 0;
    }

    /**
     * Same check as hasQuestionCollect, run against the student-answer table.
     */
    public static boolean hasStudentAnswer(String ketangIdStr, int moduleId, int classId, int courseId) {
        return DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangIdStr))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                .buildCount().count() != 0;
    }

    /**
     * Book-keyed answer check for DaoXue, matching book, press, module, class and course.
     */
    public static boolean hasStudentAnswerByBook(int bookId, int pressId, int moduleId, int classId, int courseId) {
        return DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                .buildCount().count() != 0;
    }

    /**
     * Null or empty input returns at once. createTime comes from Utils.resolveDateParam and is
     * part of the row key, so rows saved under a different createTime are kept rather than
     * replaced. moduleId 9 saves nothing, and moduleId 12 saves only question rows. For other
     * modules, each item's question row is written before its per-student placeholder answers.
     */
    static public void saveQuestionTypes(List<QuesionTypeModel> lists, int moduleId, int bookId, int pressId, int classId, int courseId, String ketangIds) {
        if (lists == null || lists.size() == 0) {
            return;
        } else {
            String createTime = Utils.resolveDateParam(moduleId);
            if (moduleId == 9) return;
            for (QuesionTypeModel item : lists) {
                saveQuestionType(item, moduleId, bookId, pressId, classId, courseId, ketangIds, createTime);

                if (moduleId != 12) {// 不保存studentAnswers
                    saveStudentAnswersForType(item, moduleId, bookId, pressId, classId, courseId, ketangIds, createTime);
                }
            }
        }
    }

    /**
     * Replaces rather than updates. A row matching the same uuid, module, book, press, class,
     * course, ketang key and createTime is deleted, then a new row is built with number, answer
     * and type from qItem. Fields not set here, such as right_rate, are not carried over from the
     * deleted row.
     */
    public static void saveQuestionType(QuesionTypeModel qItem, int moduleId, int bookId, int pressId, int classId, int courseId, String ketangIds, String createTime) {
        QuestionCollectModel questionItem = (QuestionCollectModel) DbUtil.getQuestionCollectService()
                .queryBuilder()
                .where(QuestionCollectModelDao.Properties.Uuid.eq(qItem.getUuid()))
                .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(ketangIds))
                .where(QuestionCollectModelDao.Properties.Create_time.eq(createTime)).unique();
        if (null != questionItem) {
            DbUtil.getQuestionCollectService().delete(questionItem);
        }
        QuestionCollectModel item = new QuestionCollectModel();
        item.setUuid(qItem.getUuid());
        item.setModule_id(moduleId);
        item.setBook_id(bookId);
        item.setPress_id(pressId);
        item.setClass_id(classId);
        item.setCourse_id(courseId);
        item.setKetang_uuid(ketangIds);
        item.setNumber(qItem.getNumber());
        item.setAnswer(qItem.getAnswer());
        item.setType(qItem.getType());
        item.setCreate_time(createTime);
        DbUtil.getQuestionCollectService().saveOrUpdate(item);

    }

    /**
     * Does nothing when students is empty or not loaded, so loadStudents must have run for the
     * class. Otherwise it deletes all answers for this question under the same key fields. It then
     * writes one blank answer per loaded student, marked 2, with an empty answer and score.
     */
    public static void saveStudentAnswersForType(QuesionTypeModel qItem, int moduleId, int bookId, int pressId, int classId, int courseId, String ketangIds, String createTime) {
        if (null != students && students.size() != 0) {
            //删除已有
            List<StudentAnswerModel> oldStudentAnswers = DbUtil.getStudentAnswerService()
                    .queryBuilder()
                    .where(StudentAnswerModelDao.Properties.Uuid.eq(qItem.getUuid()))
                    .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                    .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                    .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                    .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                    .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                    .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangIds))
                    .where(StudentAnswerModelDao.Properties.Create_time.eq(createTime))
                    .build()
                    .list();

            if (null != oldStudentAnswers && oldStudentAnswers.size() != 0) {
                DbUtil.getStudentAnswerService().delete(oldStudentAnswers);
                // The fetched list is cleared and reused as the buffer for the new rows.
                oldStudentAnswers.clear();
            } else {
                oldStudentAnswers = new ArrayList<>();
            }

            for (StudentDbModel stu : students) {

                StudentAnswerModel myAnswer = new StudentAnswerModel();

                // The class id comes from each student's record, not from the classId argument,
                // although the delete query above matched on classId.
                myAnswer.setClass_id(stu.getClass_id());
                myAnswer.setStu_answer("");
                myAnswer.setRight(2);//是否正确：-1无 0错 1对 2未做
                myAnswer.setScore("");
                myAnswer.setSequence_no(stu.getSequence_no());
                myAnswer.setCreate_time(createTime);
                // user_id and student_id come from the student's own fields, unlike the explain
                // savers, which put the student id in both.
                myAnswer.setUser_id(stu.getUser_id() + "");
                myAnswer.setUuid(qItem.getUuid());
                myAnswer.setModule_id(moduleId);
                myAnswer.setPress_id(pressId);
                myAnswer.setBook_id(bookId);
                myAnswer.setKetang_uuid(ketangIds);
                myAnswer.setCourse_id(courseId);
                myAnswer.setStudent_id(stu.getStudent_id() + "");

                oldStudentAnswers.add(myAnswer);
            }

            DbUtil.getStudentAnswerService().saveOrUpdate(oldStudentAnswers);
        }

    }
}
