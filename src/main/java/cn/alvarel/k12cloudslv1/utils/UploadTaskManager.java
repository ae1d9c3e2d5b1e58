/*
 * Turns locally stored answer records into upload payloads for the tasks that are still marked as
 * not uploaded. buildUploadList reads the pending task rows, drops those with no answers, and
 * builds one UploadListModel per remaining task. The JSON shape, plan id and timestamps of each
 * model depend on module_id (1; 5, 6, 10 and 11; 9; 12; 13). The JSON builders match students and
 * questions against the in-memory studentAnswers list instead of querying the database, so
 * refreshStudentAnswers should run before buildUploadList, or the payloads are built from stale or
 * empty data. The static methods delete tasks and their question and answer rows directly in the
 * database and never touch that list.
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
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModelDao;
import cn.alvarel.k12cloudslv1.response.KetangPicJsonModel;
import cn.alvarel.k12cloudslv1.response.NewLianxiQuesionJsonModel;
import cn.alvarel.k12cloudslv1.response.RecordTaskKeTangModel;
import cn.alvarel.k12cloudslv1.response.UploadDaoXueJsonModel;
import cn.alvarel.k12cloudslv1.response.UploadJsonModel;
import cn.alvarel.k12cloudslv1.response.UploadKaoShiJsonModel;
import cn.alvarel.k12cloudslv1.response.UploadListModel;
import cn.alvarel.k12cloudslv1.response.UploadWjdcJsonModel;
import cn.alvarel.k12cloudslv1.response.UploadYueJuanJsonModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class UploadTaskManager {
    /**
     * Single shared instance, created lazily by getInstance; volatile so a thread that sees it
     * non-null also sees it fully constructed.
     */
    private volatile static UploadTaskManager instance = null;
    /**
     * Cache of every student answer row, filled by refreshStudentAnswers. All of the per-student
     * and per-question matching below scans this list, so its contents decide what each payload
     * contains.
     */
    private List<StudentAnswerModel> studentAnswers = new ArrayList<>();

    public static UploadTaskManager getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test inside the lock on Utils.class stops two threads racing on the first call
        // from creating two objects.
        if (instance == null) {
            synchronized (Utils.class) {
                if (instance == null) {
                    instance = new UploadTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * 重新加载学生答案
     */
    public UploadTaskManager refreshStudentAnswers() {
        // Replaces the answer cache with a fresh full read of the answer table; the old list is
        // cleared first only when it holds something.
        if (studentAnswers != null && studentAnswers.size() != 0) {
            studentAnswers.clear();
        }
        studentAnswers = queryAllAnswers();
        // Returns the singleton so calls can chain, e.g.
        // getInstance().refreshStudentAnswers().buildUploadList().
        return instance;
    }

    /**
     * 创建待上传的答题列表
     */
    public List<UploadListModel> buildUploadList() {
        // 查询未上传任务
        List<UploadTaskModel> uploadTaskModels = queryPendingTasks();

        // Returns null, not an empty list, when nothing is pending, so callers must check for
        // null.
        if (uploadTaskModels == null || uploadTaskModels.size() == 0) {
            return null;
        }

        // 删除没有答题记录的任务
        for (int i = 0; i < uploadTaskModels.size(); i++) {
            // Counts answer rows in the database (not the cache) that share the task's class,
            // module, course, ketang_uuid and create_time, the five keys tying a task to its
            // answers. Unlike cleanInvalidTasks, rows with right == 2 are counted here too.
            long answerCount = DbUtil.getStudentAnswerService().queryBuilder()
                    .where(StudentAnswerModelDao.Properties.Class_id.eq(uploadTaskModels.get(i).getClass_id()))
                    .where(StudentAnswerModelDao.Properties.Module_id.eq(uploadTaskModels.get(i).getModule_id()))
                    .where(StudentAnswerModelDao.Properties.Course_id.eq(uploadTaskModels.get(i).getCourse_id()))
                    .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(uploadTaskModels.get(i).getKetang_uuid()))
                    .where(StudentAnswerModelDao.Properties.Create_time.eq(uploadTaskModels.get(i).getCreate_time()))
                    .buildCount().count();
            // A task without answers is removed from both the database and the list. Only the task
            // row is deleted here; its question and answer rows stay. Module 1 tasks are kept
            // anyway when their recording list is non-empty.
            if (answerCount == 0) {
                // 课堂录音任务可能没有答题记录
                if (uploadTaskModels.get(i).getModule_id() != 1) {
                    DbUtil.getUploadTaskService().deleteByKey(uploadTaskModels.get(i).getId());
                    uploadTaskModels.remove(i);
                    // Steps the index back because remove shifted the next task into slot i;
                    // without it that task would be skipped.
                    i--;
                } else {
                    // For module 1, plan_id holds a JSON object rather than a plain id, and it is
                    // parsed to read its record_paths.
                    RecordTaskKeTangModel model =
                            Utils.getGson().fromJson(uploadTaskModels.get(i).getPlan_id(), RecordTaskKeTangModel.class);
                    // 删除没有录音记录的课堂记录
                    if (model.getRecord_paths() == null || model.getRecord_paths().size() == 0) {
                        DbUtil.getUploadTaskService().deleteByKey(uploadTaskModels.get(i).getId());
                        uploadTaskModels.remove(i);
                        i--;
                    }
                }
            }
        }

        List<UploadListModel> uploadListModels = new ArrayList<>();
        for (UploadTaskModel task : uploadTaskModels) {
            UploadListModel uploadListModel = new UploadListModel();
            uploadListModel.setId(task.getId());
            uploadListModel.setClass_id(task.getClass_id());
            uploadListModel.setCourse_id(task.getCourse_id());
            uploadListModel.setModule_id(task.getModule_id());
            uploadListModel.setTask_title(task.getTask_name());
            // Every built entry is marked complete with status 1, whatever its answers.
            uploadListModel.setComplete_status(1);

            // Stays empty for module ids not handled below; such entries also get no plan id or
            // timestamps.
            String questionJson = "";
            // Module 1 passes plan_id through unchanged, takes both timestamps from the task's
            // create_time, and adds the attendance JSON as pic_json.
            if (task.getModule_id() == 1) {
                // 课堂测验
                uploadListModel.setPlan_id(String.valueOf(task.getPlan_id()));
                uploadListModel.setCreate_time(Utils.dateToTimestamp(task.getCreate_time()));
                uploadListModel.setComplete_time(Utils.dateToTimestamp(task.getCreate_time()));
                questionJson = buildKeTangJson(task);
                uploadListModel.setPic_json(buildKeTangPicJson(task));

            } else if (task.getModule_id() == 6 || task.getModule_id() == 11 || task.getModule_id() == 5 || task.getModule_id() == 10) {
                // 考试
                String[] tempArray = appendUniqueSuffix(task.getPlan_id()).split("@");
                // plan_id is expected as item JSON, optionally followed by '@' and a time.
                // appendUniqueSuffix first adds "#" and the current time when plan_id has no '#',
                // and the string is then split on '@'; element 0 is the item JSON.
                String itemJson = tempArray[0];
                // Only the questions that were actually collected and answered remain in the plan
                // id sent up.
                String planId = filterItemsByCollected(itemJson, task);
                uploadListModel.setPlan_id(planId);
                questionJson = buildKaoShiJson(task);
                // A part after '@' supplies the timestamps; without one, the task's create_time is
                // used.
                if (tempArray.length > 1) {
                    uploadListModel.setCreate_time(Utils.dateToTimestamp(tempArray[1]));
                    uploadListModel.setComplete_time(Utils.dateToTimestamp(tempArray[1]));
                } else {
                    uploadListModel.setCreate_time(Utils.dateToTimestamp(task.getCreate_time()));
                    uploadListModel.setComplete_time(Utils.dateToTimestamp(task.getCreate_time()));
                }
            } else if (task.getModule_id() == 9) {
                // 导学案
                String[] planCreateTime = task.getPlan_id().split("#");
                // Module 9 expects plan_id as plan#question-uuid#time, at least three
                // '#'-separated parts; fewer throws ArrayIndexOutOfBoundsException, which leaves
                // this method.
                uploadListModel.setPlan_id(planCreateTime[0]);
                // term_id is filled from the task's press_id.
                uploadListModel.setTerm_id(task.getPress_id());
                uploadListModel.setQusiton_uuid(planCreateTime[1]);
                uploadListModel.setCreate_time(Utils.dateToTimestamp(planCreateTime[2]));
                uploadListModel.setComplete_time(Utils.dateToTimestamp(planCreateTime[2]));
                questionJson = buildDaoXueJson(task);

            } else if (task.getModule_id() == 12) {
                // 问卷调查
                String[] planCreateTime = task.getPlan_id().split("#");
                // Module 12 expects plan_id as plan#time; element 1 is the time used for both
                // timestamps.
                uploadListModel.setPlan_id(planCreateTime[0]);
                questionJson = buildWjdcJson(task);
                uploadListModel.setCreate_time(Utils.dateToTimestamp(planCreateTime[1]));
                uploadListModel.setComplete_time(Utils.dateToTimestamp(planCreateTime[1]));
            } else if (task.getModule_id() == 13) {
                // 阅卷
                String[] planCreateTime = appendUniqueSuffix(task.getPlan_id()).split("#");
                // appendUniqueSuffix ensures that element 1 exists: a plan_id "P" with no '#'
                // becomes "P#" plus the current time, so the plan is "P" and both timestamps come
                // from now.
                uploadListModel.setPlan_id(planCreateTime[0]);
                questionJson = buildYueJuanJson(task);
                uploadListModel.setCreate_time(Utils.dateToTimestamp(planCreateTime[1]));
                uploadListModel.setComplete_time(Utils.dateToTimestamp(planCreateTime[1]));
            }
            // Builders return "" when a class has no students; the question field is set to "" in
            // that case and for unhandled modules.
            if (TextUtils.isEmpty(questionJson)) {
                uploadListModel.setQuestion("");
            } else {
                uploadListModel.setQuestion(questionJson);
            }
            uploadListModels.add(uploadListModel);
        }

        return uploadListModels;
    }

    /**
     * 过滤掉未采集的题目
     */
    private String filterItemsByCollected(String json, final UploadTaskModel task) {
        // Starts as the input, so the original plan string is returned unchanged if parsing or
        // filtering throws.
        String newjson = json;
        try {
            // Null when the task has no question rows; in that case containsQuestion is false for
            // every item, all plans are dropped and the result is "[]".
            List<QuestionCollectModel> questionModels = queryQuestionsForTask(task);
            Type planType = new TypeToken<List<NewLianxiQuesionJsonModel>>() {
            }.getType();
            List<NewLianxiQuesionJsonModel> planModels = Utils.getGson().fromJson(json, planType);
            if (planModels != null && planModels.size() != 0) {
                for (int i = 0; i < planModels.size(); i++) {// 删掉不在本地的题目
                    // Removes items whose question_uuid is not among the task's collected
                    // questions; j-- keeps the index on the element that shifted into place.
                    for (int j = 0; j < planModels.get(i).getItem_list().size(); j++) {
                        if (!containsQuestion(questionModels, planModels.get(i).getItem_list().get(j).getQuestion_uuid())) {
                            planModels.get(i).getItem_list().remove(j);
                            j--;
                        }
                    }
                }

                // A plan whose item list ended up empty or null is dropped, with i-- for the same
                // reason as above.
                for (int i = 0; i < planModels.size(); i++) {// 删除列表中无题目的方案
                    if (planModels.get(i).getItem_list() == null || planModels.get(i).getItem_list().isEmpty()) {
                        planModels.remove(i);
                        i--;
                    }
                }
            }
            // Re-serializes the filtered list with the shared Gson, so field order and formatting
            // follow Gson's output and not the input string.
            newjson = Utils.getGson().toJson(planModels);
        } catch (Exception e) {
            // 解析失败时返回原始方案
        }
        return newjson;
    }

    /**
     * 根据uuid，列表中是否存在
     */
    private boolean containsQuestion(List<QuestionCollectModel> planModels, String uuid) {
        // A null or empty list contains nothing, so every uuid is reported absent.
        if (planModels == null || planModels.isEmpty()) {
            return false;
        }

        for (QuestionCollectModel model : planModels) {
            if (model.getUuid().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 方案中没有#时追加#和当前时间
     *
     * @param text 方案
     * @return 新方案
     */
    private String appendUniqueSuffix(String text) {
        // Appends only when text is non-empty and has no '#'; for example "12" becomes "12#" plus
        // Utils.getCurrentTime(). Null, empty or already '#'-bearing text is returned unchanged.
        if (!TextUtils.isEmpty(text) && !text.contains("#")) {
            String suffix = "#" + Utils.getCurrentTime();
            return text + suffix;
        }

        return text;
    }

    /**
     * Builds module 13 JSON with one entry per student, attend 1 or 0, and per-answer details
     * carrying item id, answer, judge and score.
     */
    private String buildYueJuanJson(UploadTaskModel task) {
        String yuejuan_json_model = "";
        List<UploadYueJuanJsonModel> yuejuan_json = new ArrayList<>();

        // Students come from the school-wide student table, unlike the other builders, which use
        // the class student table.
        List<StudentDbModel> students = getSchoolStudentsByClass(task.getClass_id().intValue());
        if (students == null || students.size() == 0) {
            return "";
        }

        for (StudentDbModel student : students) {
            UploadYueJuanJsonModel uploadYueJuanJsonModel = new UploadYueJuanJsonModel();
            uploadYueJuanJsonModel.setStudent_id(student.getStudent_id());
            // Attendance counts only answers whose right is not 2, but the details below come from
            // getAnswersForStudent, which keeps right == 2 rows as well.
            int count = countStudentAnswers(student, task);
            if (count > 0) {
                uploadYueJuanJsonModel.setAttend(1);
                List<StudentAnswerModel> answers = getAnswersForStudent(student, task);
                if (answers != null && answers.size() != 0) {
                    List<UploadYueJuanJsonModel.DetailsBean> yueJuanDetails = new ArrayList<>();
                    for (StudentAnswerModel answer : answers) {
                        UploadYueJuanJsonModel.DetailsBean yuejuanDetail = new UploadYueJuanJsonModel.DetailsBean();
                        // The answer uuid must be numeric here; a non-numeric uuid throws
                        // NumberFormatException out of buildUploadList.
                        yuejuanDetail.setItem_id(Integer.parseInt(answer.getUuid()));
                        String stu_answer = "";
                        // Y maps to "1" and N to "0". An answer without '#' is split into
                        // comma-separated characters, e.g. "ABD" becomes "A,B,D", while a single
                        // character is kept as is. An answer containing '#' is sent as "".
                        if (answer.getStu_answer().equals("Y")) {
                            stu_answer = "1";
                        } else if (answer.getStu_answer().equals("N")) {
                            stu_answer = "0";
                        } else if (TextUtils.isEmpty(answer.getStu_answer()) || !answer.getStu_answer().contains("#")) {
                            if (!TextUtils.isEmpty(answer.getStu_answer())) {
                                // 处理多选题按字母加逗号分割处理
                                char[] charA = answer.getStu_answer().toCharArray();
                                StringBuilder sb = new StringBuilder();
                                if (charA.length == 1) {
                                    stu_answer = String.valueOf(charA[0]);
                                } else {
                                    for (int k = 0; k < charA.length; k++) {
                                        sb.append(String.valueOf(charA[k])).append(",");
                                    }
                                    // Cuts at the last comma to drop the trailing separator
                                    // appended in the loop.
                                    stu_answer = sb.substring(0, sb.lastIndexOf(","));
                                }

                            } else {
                                stu_answer = answer.getStu_answer();
                            }
                        }
                        yuejuanDetail.setAnswer(stu_answer);
                        // judge is copied only for right values 0 and 1; any other value leaves
                        // the bean's judge unset.
                        if (answer.getRight() == 0) {
                            yuejuanDetail.setJudge(0);
                        } else if (answer.getRight() == 1) {
                            yuejuanDetail.setJudge(1);
                        }
                        yuejuanDetail.setScore(answer.getScore());
                        yueJuanDetails.add(yuejuanDetail);
                    }
                    uploadYueJuanJsonModel.setDetails(yueJuanDetails);
                } else {
                    uploadYueJuanJsonModel.setDetails(new ArrayList<UploadYueJuanJsonModel.DetailsBean>());
                }
            } else {
                uploadYueJuanJsonModel.setAttend(0);
                uploadYueJuanJsonModel.setDetails(new ArrayList<UploadYueJuanJsonModel.DetailsBean>());
            }
            yuejuan_json.add(uploadYueJuanJsonModel);
        }
        yuejuan_json_model = Utils.getGson().toJson(yuejuan_json);
        return yuejuan_json_model;
    }

    /**
     * Builds module 12 JSON; students without any matching answer are left out entirely rather
     * than listed with empty details.
     */
    private String buildWjdcJson(UploadTaskModel task) {
        String wjdc_json_model = "";
        List<UploadWjdcJsonModel> wjdc_json = new ArrayList<>();

        List<StudentDbModel> students = getStudentsByClass(task.getClass_id().intValue());
        if (students == null || students.size() == 0) {
            return "";
        }

        for (StudentDbModel student : students) {
            List<StudentAnswerModel> answers = getAnswersForStudent(student, task);
            if (answers == null || answers.size() == 0) {
                continue;
            }

            UploadWjdcJsonModel wjdcJsonModel = new UploadWjdcJsonModel();
            wjdcJsonModel.setStudent_id(student.getStudent_id());
            List<UploadWjdcJsonModel.DetailsBean> wjdcDetails = new ArrayList<>();
            for (StudentAnswerModel answer : answers) {
                UploadWjdcJsonModel.DetailsBean wjdcDetail = new UploadWjdcJsonModel.DetailsBean();
                wjdcDetail.setQuestion_id(answer.getUuid());
                // Survey answers are sent raw, with no Y/N or '#' mapping.
                wjdcDetail.setAnswer(answer.getStu_answer());
                wjdcDetails.add(wjdcDetail);
            }
            wjdcJsonModel.setDetails(wjdcDetails);
            wjdc_json.add(wjdcJsonModel);
        }
        wjdc_json_model = Utils.getGson().toJson(wjdc_json);
        return wjdc_json_model;
    }

    /**
     * Builds module 9 JSON: every student in the class appears, with details null when no answer
     * matches.
     */
    private String buildDaoXueJson(UploadTaskModel task) {
        String daoxue_json_model = "";
        List<UploadDaoXueJsonModel> daoxue_json = new ArrayList<>();

        List<StudentDbModel> students = getStudentsByClass(task.getClass_id().intValue());
        if (students == null || students.size() == 0) {
            return "";
        }

        for (StudentDbModel student : students) {
            UploadDaoXueJsonModel daoxueJsonModel = new UploadDaoXueJsonModel();
            daoxueJsonModel.setStudent_id(student.getStudent_id());
            List<StudentAnswerModel> answers = getAnswersForStudent(student, task);
            if (answers != null && answers.size() != 0) {
                List<UploadDaoXueJsonModel.DetailsBean> daoxueDetails = new ArrayList<>();
                for (StudentAnswerModel answer : answers) {
                    UploadDaoXueJsonModel.DetailsBean daoxueDetail = new UploadDaoXueJsonModel.DetailsBean();
                    daoxueDetail.setUuid(answer.getUuid());
                    String stu_answer = "";
                    // Y becomes "1" and N "0"; any other answer is passed through unless it
                    // contains '#', in which case "" is sent.
                    if (answer.getStu_answer().equals("Y")) {
                        stu_answer = "1";
                    } else if (answer.getStu_answer().equals("N")) {
                        stu_answer = "0";
                    } else if (TextUtils.isEmpty(answer.getStu_answer()) || !answer.getStu_answer().contains("#")) {
                        stu_answer = answer.getStu_answer();
                    }
                    daoxueDetail.setAnswer(stu_answer);
                    // is_right mirrors right for 0, 1 and 2; other values leave it unset.
                    if (answer.getRight() == 2) {
                        daoxueDetail.setIs_right(2);
                    } else if (answer.getRight() == 0) {
                        daoxueDetail.setIs_right(0);
                    } else if (answer.getRight() == 1) {
                        daoxueDetail.setIs_right(1);
                    }
                    daoxueDetails.add(daoxueDetail);
                }
                daoxueJsonModel.setDetails(daoxueDetails);
            } else {
                daoxueJsonModel.setDetails(null);
            }
            daoxue_json.add(daoxueJsonModel);
        }
        daoxue_json_model = Utils.getGson().toJson(daoxue_json);
        LogUtil.logVerbose("daoxue_json_model =" + daoxue_json_model);
        return daoxue_json_model;
    }

    /**
     * Builds exam JSON for modules 5, 6, 10 and 11, keyed by student user_id, with attendance,
     * per-question answers, a judge code and a score.
     */
    private String buildKaoShiJson(UploadTaskModel task) {
        String kaoshi_json_model = "";
        List<UploadKaoShiJsonModel> kaoshi_json = new ArrayList<>();
        int temp_a = 0;

        // The task's collected questions, sorted by number, are used to look up each answer's
        // question type and correct answer.
        List<QuestionCollectModel> questions = queryQuestionsForTask(task);

        List<StudentDbModel> students = getStudentsByClass(task.getClass_id().intValue());
        if (students == null || students.size() == 0) {
            return "";
        }

        for (StudentDbModel student : students) {
            UploadKaoShiJsonModel kaoshiJsonModel = new UploadKaoShiJsonModel();
            kaoshiJsonModel.setStudent_uid(student.getUser_id());
            kaoshiJsonModel.setPicture("");
            int count = countStudentAnswers(student, task);
            if (count > 0) {
                kaoshiJsonModel.setAttend(1);
                List<StudentAnswerModel> answers = getAnswersForStudent(student, task);
                if (answers != null && answers.size() != 0) {
                    List<UploadKaoShiJsonModel.DetailsBean> kaoshiDetails = new ArrayList<>();
                    for (StudentAnswerModel answer : answers) {
                        UploadKaoShiJsonModel.DetailsBean kaoshiDetail = new UploadKaoShiJsonModel.DetailsBean();
                        kaoshiDetail.setQuestion_uuid(answer.getUuid());
                        String stu_answer = "";
                        if (answer.getStu_answer().equals("Y")) {
                            stu_answer = "1";
                        } else if (answer.getStu_answer().equals("N")) {
                            stu_answer = "0";
                        } else if (TextUtils.isEmpty(answer.getStu_answer()) || !answer.getStu_answer().contains("#")) {
                            stu_answer = answer.getStu_answer();
                        }
                        kaoshiDetail.setAnswer(stu_answer);

                        QuestionCollectModel questionModel = findQuestionByUuid(answer.getUuid(), questions);

                        // judge starts as right. right == 2 becomes 3. When the question has a
                        // type, an empty answer also becomes 3. For type 1 a partial answer
                        // becomes 2, e.g. correct "ABC" with student "AB" gives compareAnswerChars
                        // 1. Every other case keeps right.
                        temp_a = answer.getRight();
                        if (temp_a == 2) {
                            // 未答
                            temp_a = 3;
                        } else if (questionModel.getType() != null) {
                            // 如果没有答案，且不是未答题目，则标密。标密优先逻辑
                            if ((TextUtils.isEmpty(answer.getStu_answer())
                                    && answer.getRight() != 2)) {
                                // 标密
                                temp_a = 3;
                            } else {
                                if (questionModel.getType() == 1) {
                                    // 类型1判断答案是否部分正确，其它保持原值
                                    if (!TextUtils.isEmpty(questionModel.getAnswer()) && compareAnswerChars(questionModel.getAnswer(), answer.getStu_answer()) == 1) {
                                        temp_a = 2;
                                    } else if (answer.getRight() == 2) {
                                        temp_a = 3;
                                    }

                                } else {
                                    if (answer.getRight() == 2) {
                                        temp_a = 3;
                                    }
                                }
                            }
                        } else {
                            if (answer.getRight() == 2) {
                                temp_a = 3;
                            }
                        }
                        kaoshiDetail.setJudge(temp_a);
                        // An empty score string is sent as 0.0; any other value must parse as a
                        // float or NumberFormatException is thrown.
                        kaoshiDetail.setScore(TextUtils.isEmpty(answer.getScore()) ? 0.0f : Float.parseFloat(answer.getScore()));
                        kaoshiDetail.setPicture("");
                        kaoshiDetails.add(kaoshiDetail);
                    }
                    kaoshiJsonModel.setDetails(kaoshiDetails);
                } else {
                    kaoshiJsonModel.setDetails(new ArrayList<UploadKaoShiJsonModel.DetailsBean>());
                }
            } else {
                kaoshiJsonModel.setAttend(0);
                kaoshiJsonModel.setDetails(new ArrayList<UploadKaoShiJsonModel.DetailsBean>());
            }
            kaoshi_json.add(kaoshiJsonModel);
        }
        kaoshi_json_model = Utils.getGson().toJson(kaoshi_json);
        LogUtil.logVerbose("kaoshi_json_model =" + kaoshi_json_model);
        return kaoshi_json_model;
    }

    /**
     * Linear search by uuid; returns null when the list is null or empty or nothing matches.
     */
    private QuestionCollectModel findQuestionByUuid(String answerUuid, List<QuestionCollectModel> questions) {
        if (questions == null || questions.isEmpty()) {
            return null;
        }

        for (QuestionCollectModel model : questions) {
            if (answerUuid.equals(model.getUuid())) {
                return model;
            }
        }
        return null;
    }

    /**
     * 获取学生在该任务中有答案的题目数量，按课本和出版社区分
     */
    private int countStudentAnswers(StudentDbModel student, UploadTaskModel task) {
        // Counts cached answers for one student in one task. It matches sequence number,
        // create_time, ketang_uuid, class, module, book, press and course, and skips rows whose
        // right is 2.
        int haveAnswerCount = 0;
        if (studentAnswers == null || studentAnswers.size() == 0) {
            return haveAnswerCount;
        }
        for (int i = 0; i < studentAnswers.size(); i++) {
            // Ids are compared through String.valueOf, so boxed values of different numeric types
            // compare by text, and two nulls match as "null".
            if (studentAnswers.get(i).getSequence_no().equals(student.getSequence_no())
                    && studentAnswers.get(i).getCreate_time().equals(task.getCreate_time())
                    && studentAnswers.get(i).getKetang_uuid().equals(task.getKetang_uuid())
                    && studentAnswers.get(i).getRight() != 2
                    && String.valueOf(studentAnswers.get(i).getClass_id()).equals(String.valueOf(task.getClass_id()))
                    && String.valueOf(studentAnswers.get(i).getModule_id()).equals(String.valueOf(task.getModule_id()))
                    && String.valueOf(studentAnswers.get(i).getBook_id()).equals(String.valueOf(task.getBook_id()))
                    && String.valueOf(studentAnswers.get(i).getPress_id()).equals(String.valueOf(task.getPress_id()))
                    && String.valueOf(studentAnswers.get(i).getCourse_id()).equals(String.valueOf(task.getCourse_id()))) {
                haveAnswerCount++;
            }
        }
        return haveAnswerCount;
    }

    /**
     * 获取学生在该任务中有答案的题目数量，不区分课本和出版社
     */
    private int countAnswersByModule(StudentDbModel student, UploadTaskModel task) {
        // Same matching as countStudentAnswers except that book and press are ignored; it drives
        // the module 1 attendance flag.
        int haveAnswerCount = 0;
        if (studentAnswers == null || studentAnswers.size() == 0) {
            return haveAnswerCount;
        }
        for (int i = 0; i < studentAnswers.size(); i++) {
            if (studentAnswers.get(i).getSequence_no().equals(student.getSequence_no())
                    && studentAnswers.get(i).getCreate_time().equals(task.getCreate_time())
                    && studentAnswers.get(i).getKetang_uuid().equals(task.getKetang_uuid())
                    && studentAnswers.get(i).getRight() != 2
                    && String.valueOf(studentAnswers.get(i).getClass_id()).equals(String.valueOf(task.getClass_id()))
                    && String.valueOf(studentAnswers.get(i).getModule_id()).equals(String.valueOf(task.getModule_id()))
                    && String.valueOf(studentAnswers.get(i).getCourse_id()).equals(String.valueOf(task.getCourse_id()))) {
                haveAnswerCount++;
            }
        }
        return haveAnswerCount;
    }

    /**
     * 根据班级ID查询学生
     */
    private List<StudentDbModel> getStudentsByClass(int class_id) {
        // Database query for the class's students, excluding rows whose sequence_no is 0.
        List<StudentDbModel> students = DbUtil.getStudentService().queryBuilder()
                .where(StudentModelDao.Properties.Class_id.eq(class_id))
                .where(StudentModelDao.Properties.Sequence_no.notEq(0)).build().list();
        return students;
    }

    /**
     * 根据班级ID查询全校学生表中的学生
     */
    private List<StudentDbModel> getSchoolStudentsByClass(int class_id) {
        // Copies six fields from each school-table row into a StudentDbModel so the builders can
        // handle both tables with one type; rows with an empty sequence_no are excluded by the
        // query.
        List<StudentDbModel> students = new ArrayList<>();
        List<SchoolStudentDbModel> full_students = DbUtil.getSchoolStudentService().queryBuilder()
                .where(SchoolStudentDbModelDao.Properties.Class_id.eq(class_id))
                .where(SchoolStudentDbModelDao.Properties.Sequence_no.notEq("")).build().list();
        if (full_students == null || full_students.isEmpty()) {
            return students;
        }

        for (SchoolStudentDbModel full_stu : full_students) {
            StudentDbModel student = new StudentDbModel();
            student.setName(full_stu.getName());
            student.setClass_id(full_stu.getClass_id());
            student.setDevice_sn(full_stu.getDevice_sn());
            student.setSequence_no(full_stu.getSequence_no());
            student.setUser_id(full_stu.getUser_id());
            student.setStudent_id(full_stu.getStudent_id());
            students.add(student);
        }

        return students;
    }

    /**
     * 生产课堂JSON数据
     */
    private String buildKeTangJson(UploadTaskModel task) {
        // Builds module 1 JSON with one entry per question rather than per student. Each entry
        // lists every student's answer to that question with a judge code and post time.
        String ketang_json_model = "";
        List<UploadJsonModel> ketang_json = new ArrayList<>();
        // Questions without any cached answer were already removed by queryQuestionsForTask; a
        // null or empty result yields "".
        List<QuestionCollectModel> questions = queryQuestionsForTask(task);
        if (questions == null || questions.size() == 0) {
            return "";
        }

        for (QuestionCollectModel question : questions) {
            UploadJsonModel model = new UploadJsonModel();
            model.setCourse_standard_id(question.getBook_id());
            model.setSummary("");
            model.setQuestion_uuid(question.getUuid());
            model.setSort(question.getNumber());
            // A question with no type is sent as type 0.
            model.setQuestion_type(question.getType() == null ? 0 : question.getType());
            List<StudentAnswerModel> answers = getAnswersForQuestion(question);

            if (answers == null || answers.size() == 0) {
                model.setDetails(null);

            } else {
                List<UploadJsonModel.DetailsBean> details = new ArrayList<>();
                for (StudentAnswerModel answer : answers) {
                    UploadJsonModel.DetailsBean detail = new UploadJsonModel.DetailsBean();
                    // An empty student_id is sent as 0; a non-empty one must be numeric.
                    if (!TextUtils.isEmpty(answer.getStudent_id())) {
                        detail.setStudent_id(Integer.parseInt(answer.getStudent_id()));
                    } else {
                        detail.setStudent_id(0);
                    }
                    // Only exact "Y" and "N" are mapped to "1" and "0"; every other answer,
                    // including ones with '#', is sent as stored.
                    String answerIa = answer.getStu_answer();
                    if (answer.getStu_answer().equals("Y")) {
                        answerIa = "1";
                    } else if (answer.getStu_answer().equals("N")) {
                        answerIa = "0";
                    }
                    detail.setAnswer(answerIa);
                    // judge starts as right. When the question has a type, an empty answer with
                    // right not 2 becomes 2. A type 1 partial answer becomes 3, e.g. correct "ABC"
                    // with student "AC". These codes differ from the exam JSON, where empty maps
                    // to 3 and partial maps to 2.
                    int judge = answer.getRight();
                    if (question.getType() != null) {
                        // 如果没有答案，且不是未答题目，则标密。标密优先逻辑
                        if ((TextUtils.isEmpty(answerIa)
                                && answer.getRight() != 2)
                                || (answerIa.equals("N") && answer.getRight() != 2 && question.getType() != 1
                                && answer.getRight() != 2)) {
                            // 标密
                            judge = 2;
                        } else {
                            if (question.getType() == 1
                                    && !TextUtils.isEmpty(question.getAnswer())
                                    && !TextUtils.isEmpty(answer.getStu_answer())
                                    && compareAnswerChars(question.getAnswer(), answer.getStu_answer()) == 1) {
                                judge = 3;
                            }
                        }
                    }
                    detail.setJudge(judge);
                    // Post time is the answer's create_time converted by Utils.dateToTimestamp and
                    // parsed as an int.
                    detail.setPosttime(Integer.parseInt(Utils.dateToTimestamp(answer.getCreate_time())));
                    details.add(detail);
                }
                model.setDetails(details);
            }
            ketang_json.add(model);
        }

        try {
            // Orders entries by sort ascending; the comparator returns -1 when sorts are equal.
            // Any exception from sorting is printed and serialization continues with the list as
            // sort left it.
            Collections.sort(ketang_json, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    UploadJsonModel m1 = (UploadJsonModel) o1;
                    UploadJsonModel m2 = (UploadJsonModel) o2;
                    return compareSort(m1, m2);
                }

                public int compareSort(UploadJsonModel m1, UploadJsonModel m2) {
                    return m1.getSort() > m2.getSort() ? 1 : -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        ketang_json_model = Utils.getGson().toJson(ketang_json);
        LogUtil.logVerbose("ketang_json_model =" + ketang_json_model);
        return ketang_json_model;
    }

    /**
     * 比较学生答案与正确答案的字符
     *
     * @param answer     正确答案
     * @param stu_answer 学生答案
     * @return 0 完全一致；1 学生答案的字符都在正确答案中但不完整；2 其它
     */
    private int compareAnswerChars(String answer, String stu_answer) {
        // Counts how many student characters occur anywhere in the correct answer. For correct
        // "ABC": "CBA" gives 3 of 3, so 0; "AB" gives 2 of 2 but fewer than 3, so 1; "AX" gives 1
        // of 2, so 2. A repeat such as "A" against "AA" counts 2 of 2 against a length of 1, so 2.
        int correctCount = 0;
        for (int i = 0; i < stu_answer.length(); i++) {
            if (answer.contains(String.valueOf(stu_answer.charAt(i)))) {
                correctCount++;
            }
        }
        if (correctCount == answer.length() && correctCount == stu_answer.length()) {
            return 0;
        } else if (correctCount == stu_answer.length() && correctCount < answer.length()) {
            return 1;
        }
        return 2;
    }

    /**
     * 生成课堂考勤JSON
     */
    private String buildKeTangPicJson(UploadTaskModel task) {
        // Builds module 1 attendance: one entry per class student with an empty key and attend 1
        // when countAnswersByModule finds an answer; "" when the class has no students.
        String ketang_pic_json = "";
        List<KetangPicJsonModel> ketang_pic_data = new ArrayList<>();
        List<StudentDbModel> students = getStudentsByClass(task.getClass_id().intValue());
        if (students == null || students.size() == 0) {
            ketang_pic_json = "";
        } else {
            for (StudentDbModel student : students) {
                KetangPicJsonModel model = new KetangPicJsonModel();
                model.setStudent_id(student.getStudent_id());
                model.setKey("");
                int count = countAnswersByModule(student, task);
                if (count > 0) {
                    model.setAttend(1);
                } else {
                    model.setAttend(0);
                }
                ketang_pic_data.add(model);
            }
            ketang_pic_json = Utils.getGson().toJson(ketang_pic_data);
        }
        return ketang_pic_json;
    }

    /**
     * 通过question查询学生答案列表，用于多个学生对一个题目的情况
     */
    private List<StudentAnswerModel> getAnswersForQuestion(QuestionCollectModel question) {
        // Collects every student's cached answer to one question, matching uuid, create_time,
        // ketang_uuid, class, module and course. Rows with right == 2 are included.
        List<StudentAnswerModel> answers = new ArrayList<>();
        if (studentAnswers == null || studentAnswers.size() == 0) {
            return answers;
        }
        for (int i = 0; i < studentAnswers.size(); i++) {
            if (studentAnswers.get(i).getUuid().equals(question.getUuid())
                    && studentAnswers.get(i).getCreate_time().equals(question.getCreate_time())
                    && studentAnswers.get(i).getKetang_uuid().equals(question.getKetang_uuid())
                    && String.valueOf(studentAnswers.get(i).getClass_id()).equals(String.valueOf(question.getClass_id()))
                    && String.valueOf(studentAnswers.get(i).getModule_id()).equals(String.valueOf(question.getModule_id()))
                    && String.valueOf(studentAnswers.get(i).getCourse_id()).equals(String.valueOf(question.getCourse_id()))) {
                answers.add(studentAnswers.get(i));
            }
        }
        return answers;
    }

    /**
     * 通过学生查询答案列表，用于一个学生对多个题目的情况
     */
    private List<StudentAnswerModel> getAnswersForStudent(StudentDbModel student, UploadTaskModel task) {
        // Collects one student's cached answers for a task. Class is matched against the student's
        // class, while module, book, press and course come from the task. Rows with right == 2 are
        // included.
        List<StudentAnswerModel> answers = new ArrayList<>();
        if (studentAnswers == null || studentAnswers.size() == 0) {
            return answers;
        }
        for (int i = 0; i < studentAnswers.size(); i++) {
            if (studentAnswers.get(i).getCreate_time().equals(task.getCreate_time())
                    && studentAnswers.get(i).getKetang_uuid().equals(task.getKetang_uuid())
                    && studentAnswers.get(i).getSequence_no().equals(student.getSequence_no())
                    && String.valueOf(studentAnswers.get(i).getClass_id()).equals(String.valueOf(student.getClass_id()))
                    && String.valueOf(studentAnswers.get(i).getModule_id()).equals(String.valueOf(task.getModule_id()))
                    && String.valueOf(studentAnswers.get(i).getBook_id()).equals(String.valueOf(task.getBook_id()))
                    && String.valueOf(studentAnswers.get(i).getPress_id()).equals(String.valueOf(task.getPress_id()))
                    && String.valueOf(studentAnswers.get(i).getCourse_id()).equals(String.valueOf(task.getCourse_id()))) {
                answers.add(studentAnswers.get(i));
            }
        }
        return answers;
    }

    //-- database operations ------------------------------------------

    /**
     * 查询所有学生答案
     */
    private List<StudentAnswerModel> queryAllAnswers() {
        // Loads the entire answer table; the result becomes the cache that every matching method
        // scans.
        return DbUtil.getStudentAnswerService().queryAll();
    }

    /**
     * 查询某个任务的所有题目
     */
    private List<QuestionCollectModel> queryQuestionsForTask(UploadTaskModel task) {
        // Loads the task's questions by module, class, course, ketang_uuid and create_time. It
        // returns null when none exist, and an empty list when all of them are later filtered out.
        List<QuestionCollectModel> questionModels = DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Module_id.eq(task.getModule_id()))
                .where(QuestionCollectModelDao.Properties.Class_id.eq(task.getClass_id()))
                .where(QuestionCollectModelDao.Properties.Course_id.eq(task.getCourse_id()))
                .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(task.getKetang_uuid()))
                .where(QuestionCollectModelDao.Properties.Create_time.eq(task.getCreate_time()))
                .build().list();
        if (questionModels == null || questionModels.size() == 0) {
            return null;
        } else {
            // 过滤掉没有学生答案的题目
            for (int i = 0; i < questionModels.size(); i++) {
                // Keeps only questions that have at least one cached answer, so the result depends
                // on refreshStudentAnswers having run; i-- compensates for the shift after remove.
                if (!hasAnswerFor(questionModels.get(i))) {
                    questionModels.remove(i);
                    i--;
                }
            }

            try {
                // Sorts by question number ascending; an exception during sorting is printed and
                // the list is returned as sort left it.
                Collections.sort(questionModels, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        QuestionCollectModel m1 = (QuestionCollectModel) o1;
                        QuestionCollectModel m2 = (QuestionCollectModel) o2;
                        return compareSort(m1, m2);
                    }

                    public int compareSort(QuestionCollectModel m1, QuestionCollectModel m2) {
                        return m1.getNumber() > m2.getNumber() ? 1 : -1;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return questionModels;

        }
    }

    /**
     * 判断题目是否有对应的学生答案
     */
    private boolean hasAnswerFor(QuestionCollectModel question) {
        // Same six-key match as getAnswersForQuestion, but stops at the first hit instead of
        // collecting.
        if (studentAnswers == null || studentAnswers.size() == 0) {
            return false;
        }
        for (int i = 0; i < studentAnswers.size(); i++) {
            if (studentAnswers.get(i).getUuid().equals(question.getUuid())
                    && studentAnswers.get(i).getCreate_time().equals(question.getCreate_time())
                    && studentAnswers.get(i).getKetang_uuid().equals(question.getKetang_uuid())
                    && String.valueOf(studentAnswers.get(i).getClass_id()).equals(String.valueOf(question.getClass_id()))
                    && String.valueOf(studentAnswers.get(i).getModule_id()).equals(String.valueOf(question.getModule_id()))
                    && String.valueOf(studentAnswers.get(i).getCourse_id()).equals(String.valueOf(question.getCourse_id()))) {
                return true;

            }
        }
        return false;
    }

    /**
     * 查询所有未上传任务
     */
    private List<UploadTaskModel> queryPendingTasks() {
        // Tasks with have_upload false are the ones still waiting to be sent.
        return DbUtil.getUploadTaskService().queryBuilder()
                .where(UploadTaskModelDao.Properties.Have_upload.eq(false)).build().list();
    }

    /**
     * 删除一个未上传任务
     */
    public static void deleteUploadTask(Long id) {
        // Does nothing when no task has that id; otherwise the related question and answer rows
        // are deleted first, then the task row.
        UploadTaskModel task = DbUtil.getUploadTaskService().query(id);
        if (task != null) {
            deleteTaskData(task);
            DbUtil.getUploadTaskService().deleteByKey(id);
        }
    }

    /**
     * 删除任务关联对应的记录
     */
    private static void deleteTaskData(UploadTaskModel task) {
        // Deletes question rows sharing the task's class, course, module, create_time and
        // ketang_uuid. The in-memory answer cache is not updated; a later refreshStudentAnswers
        // re-reads the table.
        List<QuestionCollectModel> questionCollectModels = DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Class_id.eq(task.getClass_id()))
                .where(QuestionCollectModelDao.Properties.Course_id.eq(task.getCourse_id()))
                .where(QuestionCollectModelDao.Properties.Module_id.eq(task.getModule_id()))
                .where(QuestionCollectModelDao.Properties.Create_time.eq(task.getCreate_time()))
                .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(task.getKetang_uuid()))
                .build().list();
        if (questionCollectModels != null && questionCollectModels.size() != 0) {
            DbUtil.getQuestionCollectService().delete(questionCollectModels);
        }

        // Deletes answer rows matched by the same five keys, whatever their right value.
        List<StudentAnswerModel> studentAnswerModels = DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Class_id.eq(task.getClass_id()))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(task.getModule_id()))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(task.getCourse_id()))
                .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(task.getKetang_uuid()))
                .where(StudentAnswerModelDao.Properties.Create_time.eq(task.getCreate_time()))
                .build().list();
        if (studentAnswerModels != null && studentAnswerModels.size() != 0) {
            DbUtil.getStudentAnswerService().delete(studentAnswerModels);
        }

    }

    /**
     * 删除没有有效答题记录的未上传任务，返回剩余任务数量
     */
    public static int cleanInvalidTasks() {
        // Applies the same pruning as buildUploadList, with two differences: only answers whose
        // right is not 2 count as valid, and pruned tasks also lose their question and answer
        // rows. It returns how many pending tasks remain, or 0 when none were pending.
        List<UploadTaskModel> uploadTaskModels;
        int count = 0;

        uploadTaskModels = DbUtil.getUploadTaskService().queryBuilder()
                .where(UploadTaskModelDao.Properties.Have_upload.eq(false)).build().list();
        if (uploadTaskModels != null && uploadTaskModels.size() != 0) {

            for (int i = 0; i < uploadTaskModels.size(); i++) {
                long answerCount = DbUtil.getStudentAnswerService().queryBuilder()
                        .where(StudentAnswerModelDao.Properties.Class_id.eq(uploadTaskModels.get(i).getClass_id()))
                        .where(StudentAnswerModelDao.Properties.Module_id.eq(uploadTaskModels.get(i).getModule_id()))
                        .where(StudentAnswerModelDao.Properties.Course_id.eq(uploadTaskModels.get(i).getCourse_id()))
                        .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(uploadTaskModels.get(i).getKetang_uuid()))
                        .where(StudentAnswerModelDao.Properties.Create_time.eq(uploadTaskModels.get(i).getCreate_time()))
                        .where(StudentAnswerModelDao.Properties.Right.notEq(2))
                        .buildCount().count();
                if (answerCount == 0) {
                    // 课堂录音任务可能没有答题记录
                    if (uploadTaskModels.get(i).getModule_id() != 1) {
                        // Deleting the task row first is harmless because deleteTaskData reads its
                        // keys from the task object already in memory.
                        DbUtil.getUploadTaskService().deleteByKey(uploadTaskModels.get(i).getId());
                        deleteTaskData(uploadTaskModels.get(i));
                        uploadTaskModels.remove(i);
                        // Steps back so the task that shifted into slot i is still checked.
                        i--;
                    } else {
                        // Module 1 tasks with no valid answers survive only when their plan JSON
                        // lists at least one recording path.
                        RecordTaskKeTangModel model =
                                Utils.getGson().fromJson(uploadTaskModels.get(i).getPlan_id(), RecordTaskKeTangModel.class);
                        // 删除没有录音记录的课堂记录
                        if (model.getRecord_paths() == null || model.getRecord_paths().size() == 0) {
                            DbUtil.getUploadTaskService().deleteByKey(uploadTaskModels.get(i).getId());
                            deleteTaskData(uploadTaskModels.get(i));
                            uploadTaskModels.remove(i);
                            i--;
                        }
                    }
                }
            }
            count = uploadTaskModels.size();
        }
        return count;
    }

    public static void deleteKeTangData() {
        // Removes every module 1 question and answer row across all classes and tasks; upload task
        // rows are left in place.
        List<QuestionCollectModel> questionModels = DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Module_id.eq(1)).build().list();
        if (questionModels != null && questionModels.size() != 0) {
            DbUtil.getQuestionCollectService().delete(questionModels);
        }

        List<StudentAnswerModel> studentAnswerModels = DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Module_id.eq(1)).build().list();
        if (studentAnswerModels != null && studentAnswerModels.size() != 0) {
            DbUtil.getStudentAnswerService().delete(studentAnswerModels);
        }
    }

    public static boolean hasKeTangAnswers() {
        // True when at least one module 1 answer row exists in the database; the full list is
        // loaded just to test that it is non-empty.
        List<StudentAnswerModel> studentAnswerModels =
                DbUtil.getStudentAnswerService().queryBuilder().where(StudentAnswerModelDao.Properties.Module_id.eq(1))
                        .build().list();
        return studentAnswerModels != null && studentAnswerModels.size() != 0;
    }
}
