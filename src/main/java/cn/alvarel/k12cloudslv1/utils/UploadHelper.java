/*
 * Static helpers for sending recorded classroom tasks and files to the server and for building
 * question-list JSON. uploadTask chooses an endpoint and parameters by the task's module id, adds
 * an MD5 hash from computeTaskHash and a version header, and reports the outcome through a Single.
 * convertLianxiJson and convertCeYanJson read a JSON file through readFileInto and group its
 * questions into sections keyed by type, custom type and custom title, in first-seen order.
 * buildSectionsJson builds the same output shape from section beans that are already parsed.
 * uploadFiles uploads files concurrently and emits one URL per file.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.util.Log;

import cn.alvarel.k12cloudslv1.common.Flags;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.FastCeYanParentModel;
import cn.alvarel.k12cloudslv1.response.FastCeYanTiMuModel;
import cn.alvarel.k12cloudslv1.response.FastLianXiParentModel;
import cn.alvarel.k12cloudslv1.response.FastLianXiTiMuModel;
import cn.alvarel.k12cloudslv1.response.NewLianxiQuesionJsonModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.RecordTaskKeTangModel;
import cn.alvarel.k12cloudslv1.response.UploadFileModel;
import cn.alvarel.k12cloudslv1.response.UploadListModel;
import cn.alvarel.k12cloudslv1.response.XiTiKuJsonModel;

import com.google.gson.Gson;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.helper.StringUtil;
import org.reactivestreams.Publisher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class UploadHelper {
    /**
     * The Single emits true when the request succeeds and false when the server callback reports
     * failure. It fails with the exception if anything throws before or while the request is sent,
     * such as an unparsable time or bad plan JSON. record_key is only sent for module 1.
     */
    public static Single<Boolean> uploadTask(final Context context, final UploadListModel upload, String record_key) {

        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> e) {
                try {

                    // The local names are crossed, but each value is still sent under its own
                    // field's name: the complete time goes out as complete_time and the create
                    // time as create_time. A non-numeric value throws NumberFormatException, and
                    // the catch below turns it into an error.
                    long create_time = Long.parseLong(upload.getComplete_time());
                    long end_time = Long.parseLong(upload.getCreate_time());

                    OkHttpRequest.Builder builder = null;

                    // The hash is built only from the task's fields, so sending the same task
                    // again gives the same hash.
                    String hash = computeTaskHash(upload);


                    if (upload.getModule_id() == 1) {
                        builder = HttpRequestFactory.createApiRequest(context, "teaching/resource/upload_lesson")
                                .addParams("class_id", upload.getClass_id() + "")
                                .addParams("complete_time", String.valueOf(create_time))
                                .addParams("course_id", upload.getCourse_id() + "")
                                .addParams("course_standard_ids", StringUtil
                                        .join(Utils.getGson().fromJson(upload.getPlan_id(), RecordTaskKeTangModel.class)
                                                .getBooks(), ","))
                                .addParams("create_time", String.valueOf(end_time))
                                .addParams("question", upload.getQuestion())
                                .addParams("title", upload.getTask_title())
                                .addParams("version", "v5")
                                .addParams("student_ids", getStudentIds(upload.getClass_id()))
                                .addParams("pic_json", upload.getPic_json());

                        if (!TextUtils.isEmpty(record_key))
                            builder.addParams("record_key", record_key);

                    } else if (upload.getModule_id() == 5 || upload.getModule_id() == 10 || upload.getModule_id() == 11 || upload.getModule_id() == 6) {
                        String exist_stem;
                        int score_mode;

                        // The flags by module are: 5 gives exist_stem 1 and score_mode 0, 6 gives
                        // 1 and 1, 10 gives 2 and 0, and 11 gives 2 and 1.
                        if (upload.getModule_id() == 5 || upload.getModule_id() == 6) {
                            exist_stem = "1";
                        } else {
                            exist_stem = "2";
                        }

                        if (upload.getModule_id() == 6 || upload.getModule_id() == 11) {
                            score_mode = 1;
                        } else {
                            score_mode = 0;
                        }

                        builder = HttpRequestFactory.createApiRequest(context, "exercise/upload_lesson_exercise")
                                .addParams("name", "" + upload.getTask_title())
                                .addParams("course_id", "" + upload.getCourse_id())
                                .addParams("class_id", "" + upload.getClass_id())
                                .addParams("json_data", upload.getQuestion())
                                .addParams("json_ques", upload.getPlan_id())
                                .addParams("pics", "")
                                .addParams("version", "v5")
                                .addParams("exist_stem", exist_stem)
                                .addParams("score_mode", "" + score_mode)
                                .addParams("key", "");

                    } else if (upload.getModule_id() == 9) {
                        builder = HttpRequestFactory.createApiRequest(context, "guiding/upload_guiding")
                                .addParams("course_id", "" + upload.getCourse_id())
                                .addParams("class_id", "" + upload.getClass_id())
                                .addParams("curricula_id", "" + upload.getTerm_id())
                                .addParams("is_toa", upload.getPlan_id())
                                .addParams("question_uuids", upload.getQusiton_uuid())
                                .addParams("json_data", upload.getQuestion());
                    } else if (upload.getModule_id() == 12) {
                        builder = HttpRequestFactory.createApiRequest(context, "questionnaire/upload_data")
                                .addParams("teacher_id", "" + UserAccountManager.getInstance().getUserInfo(context).getTeacher_id())
                                .addParams("class_id", "" + upload.getClass_id())
                                .addParams("student_json", upload.getQuestion())
                                .addParams("questionnaire_id", upload.getPlan_id());
                    } else if (upload.getModule_id() == 13) {
                        builder = HttpRequestFactory.createApiRequest(context, "exam/upload_lesson_optional_web")
                                .addParams("marking_id", upload.getPlan_id())
                                .addParams("class_id", "" + upload.getClass_id())
                                .addParams("json_data", upload.getQuestion());

                    }

                    // The hash parameter and the k12av header are added to whichever module
                    // request was built above.
                    builder.addParams("hash", hash);
                    builder.addHeader("k12av", "1.1");
                    builder.build();
                    // The callback settles the Single. A server failure is logged and emitted as
                    // false rather than as an error, so subscribers can tell a refused upload
                    // apart from an exception.
                    builder.execute(new NormalCallBack<ws_ret>() {
                        @Override
                        public void onSuccess(ws_ret result) {
                            onResult((ws_ret) result);
                        }

                        @Override
                        public void onFail(ws_ret ret) {
                            Log.e("uploadtask", ret.getMsg());
                            e.onSuccess(false);
                        }

                        public void onResult(ws_ret result) {
                            e.onSuccess(true);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Collects the student ids of the class whose sequence_no is not 0 and joins them with commas,
     * for example "11,12,15". It returns an empty string when there are none.
     */
    private static String getStudentIds(int class_id) {
        List<StudentDbModel> list = DbUtil.getStudentService().queryBuilder()
                .where(StudentModelDao.Properties.Class_id.eq(class_id))
                .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                .build().list();

        if (list == null || list.size() == 0) {
            return "";
        } else {
            List<String> text_ids = new ArrayList<>();

            for (StudentDbModel s : list) {
                text_ids.add("" + s.getStudent_id());
            }

            return StringUtil.join(text_ids, ",");
        }
    }

    // make a unique hash of the task's fields
    private static String computeTaskHash(UploadListModel upload) {

        String original;
        String md5;

        // Without a task there is nothing to hash, so a random UUID is used and each call returns
        // a different value.
        if (upload == null) {
            md5 = UUID.randomUUID().toString();
        } else {
            // The field values are joined with no separator, so different tasks can produce the
            // same text. For example, class 12 with course 3 and class 1 with course 23 both
            // contribute "123".
            original = upload.getCreate_time() +
                    upload.getComplete_time() +
                    upload.getClass_id() +
                    upload.getCourse_id() +
                    upload.getId() +
                    upload.getModule_id() +
                    upload.getTerm_id() +
                    upload.getPlan_id() +
                    upload.getQuestion() +
                    upload.getQusiton_uuid() +
                    upload.getTask_title() +
                    upload.getComplete_status();

            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the hash of non-ASCII titles or
                // questions depends on that charset.
                md.update(original.getBytes());
                byte[] digest = md.digest();

                // The 16-byte digest becomes 32 lowercase hex characters.
                md5 = encodeBytes(digest);
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the decimal String.hashCode of the same text is used,
                // which is shorter and in a different format.
                md5 = String.valueOf(original.hashCode());
            }
        }
        return md5;
    }

    private static String encodeBytes(byte[] source) {
        return new String(org.apache.commons.codec.binary.Hex.encodeHex(source));
    }

    /**
     * Produces one section per input section, in input order, with one item per question. An empty
     * score becomes 0, and a non-numeric score throws NumberFormatException to the caller.
     */
    public static String buildSectionsJson(List<XiTiKuJsonModel.SectionsBean> sectionsList) {
        List<NewLianxiQuesionJsonModel> newLianxiQuesionJsonModels = new ArrayList<>();

        for (XiTiKuJsonModel.SectionsBean sectionsBean : sectionsList) {
            NewLianxiQuesionJsonModel newLianxiQuesionJsonModel = new NewLianxiQuesionJsonModel();
            newLianxiQuesionJsonModel.setName(sectionsBean.getBody());
            newLianxiQuesionJsonModel.setType_id(sectionsBean.getbType());
            List<NewLianxiQuesionJsonModel.ItemListBean> itemListBeans = new ArrayList<>();
            for (XiTiKuJsonModel.SectionsBean.QuestionsBean questionsBean : sectionsBean.getQuestions()) {
                NewLianxiQuesionJsonModel.ItemListBean itemListBean = new NewLianxiQuesionJsonModel.ItemListBean();
                itemListBean.setAnswer(questionsBean.getCorrect());
                itemListBean.setQuestion_uuid(questionsBean.getUuid());
                itemListBean.setOptions(buildOptionLabels(questionsBean.getOptionNum()));
                itemListBean.setNumber(questionsBean.getNumber() + "");
                String score = questionsBean.getScore();
                if (TextUtils.isEmpty(score)) {
                    itemListBean.setFull_score(0f);
                } else {
                    itemListBean.setFull_score(Float.parseFloat(score));
                }

                itemListBeans.add(itemListBean);
            }
            newLianxiQuesionJsonModel.setItem_list(itemListBeans);
            newLianxiQuesionJsonModels.add(newLianxiQuesionJsonModel);
        }
        return Utils.getGson().toJson(newLianxiQuesionJsonModels);
    }

    // the "options" string: the first optionsNum letter labels, joined with ','
    private static String buildOptionLabels(int optionsNum) {
        // Zero gives "", and a negative count also gives "" because the loop never runs. For
        // example, 4 gives the first four entries of Flags.letters joined as "x,y,z,w", so
        // optionsNum must not exceed the length of that array.
        if (optionsNum == 0) return "";

        List<String> letters_array = new ArrayList<>();
        for (int i = 0; i < optionsNum; i++) {
            letters_array.add(Flags.letters[i]);
        }
        return StringUtil.join(letters_array, ",");
    }


    /**
     * Returns "[]" when the file cannot be read. A JSON parse failure is not an IOException, so it
     * propagates to the caller.
     */
    public static String convertLianxiJson(String path) {
        String resultStr = "[]";
        try {
            StringBuffer json = new StringBuffer();   // save file contents
            readFileInto(json, path);


            List<NewLianxiQuesionJsonModel> newLianxiQuesionJsonModels = new ArrayList<>();
            FastLianXiParentModel fastLianXiParentModel = new Gson().fromJson(json.toString(), FastLianXiParentModel.class);

            Set<String> fastLianXiSets = new LinkedHashSet<>();
            List<String> list_zobaobiao = new ArrayList<>();

            //construct the keys:  type-customType-customTitle
            // this will be putted into a Set key to make sure it is not dup
            for (int i = 0; i < fastLianXiParentModel.getFastLianXiTiMuModel().size(); i++) {
                FastLianXiTiMuModel t = fastLianXiParentModel.getFastLianXiTiMuModel().get(i);

                // The parentheses fall differently here than in the second pass, but the string is
                // the same. An empty title becomes a single space, so type 102, custom type 0 and
                // no title give "102-0- ".
                String fastLianXiKey = "" + String.valueOf(t.getType()) + "-" + String.valueOf(t.getCustomType() + "-" + (TextUtils.isEmpty(t.getCustomTitle()) ? " " : t.getCustomTitle()));
                fastLianXiSets.add(fastLianXiKey);
            }

            // building the qesution_chapter
            for (String type_customType_customTitle : fastLianXiSets) {

                // The limit of 3 keeps a title that contains '-' whole in split[2]. The first two
                // parts are read as numbers only as far as they contain no '-' of their own.
                String[] split = type_customType_customTitle.split("-", 3);

                int type = Integer.valueOf(split[0]);
                String customTitle = split[2];
                NewLianxiQuesionJsonModel item = new NewLianxiQuesionJsonModel();

                // The section name is the custom title, or a single space when the question had
                // none.
                item.setName(customTitle);
                item.setType_id(mapTypeIdLianXi(type));
                item.setItem_list(new ArrayList<NewLianxiQuesionJsonModel.ItemListBean>());

                newLianxiQuesionJsonModels.add(item);
            }

            //building the question_item_item
            list_zobaobiao.clear();
            // Copying the LinkedHashSet keeps its iteration order, so a key's position in this
            // list matches the position of its section in newLianxiQuesionJsonModels.
            list_zobaobiao.addAll(fastLianXiSets);

            for (int i = 0; i < fastLianXiParentModel.getFastLianXiTiMuModel().size(); i++) {

                FastLianXiTiMuModel t = fastLianXiParentModel.getFastLianXiTiMuModel().get(i);
                // The key is rebuilt exactly as in the first pass, so indexOf finds the section
                // that this question created there.
                int index = list_zobaobiao.indexOf(String.valueOf(t.getType()) + "-" + String.valueOf(t.getCustomType()) + "-" + (TextUtils.isEmpty(t.getCustomTitle())?" ":t.getCustomTitle()));


                int NameType = t.getType();

                NewLianxiQuesionJsonModel.ItemListBean item = new NewLianxiQuesionJsonModel.ItemListBean();

                item.setNumber(extractUuidSuffix(t.getUUID()));
                item.setQuestion_uuid(t.getUUID());

                // For type 102, answers and subjects are sets of integer character codes turned
                // into comma-joined characters. Type 103 takes the first answer and needs at least
                // one. Every other type gets blank answer and options.
                if (NameType == 102) {
                    item.setAnswer(joinOptionChars(t.getAnswers()));
                    // Sorting into a TreeSet orders the subject codes; joinOptionChars sorts the
                    // characters again in any case.
                    item.setOptions(joinOptionChars(new TreeSet<>(t.getSubjects())));
                } else if (NameType == 103) {
                    // The first element in the answer set's iteration order is used, converted
                    // with toString.
                    item.setAnswer(t.getAnswers().iterator().next().toString());
                    item.setOptions("");
                } else if (NameType == 105) {
                    item.setAnswer("");
                    item.setOptions("");
                } else {
                    item.setAnswer("");
                    item.setOptions("");
                }

                newLianxiQuesionJsonModels.get(index).getItem_list().add(item);
            }

            // Items built by this method never have full_score set, unlike those from
            // convertCeYanJson.
            resultStr = new Gson().toJson(newLianxiQuesionJsonModels);
            Log.i("resultStr", resultStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Follows the same grouping as convertLianxiJson, but also sets each item's full score from
     * getFraction and maps section types with mapTypeIdCeYan.
     */
    public static String convertCeYanJson(String path) {
        String resultStr = "[]";
        try {
            StringBuffer json = new StringBuffer();   // save file contents
            readFileInto(json, path);


            List<NewLianxiQuesionJsonModel> newLianxiQuesionJsonModels = new ArrayList<>();
            FastCeYanParentModel fastLianXiParentModel = new Gson().fromJson(json.toString(), FastCeYanParentModel.class);


            Set<String> fastLianXiSets = new LinkedHashSet<>();
            List<String> list_zobaobiao = new ArrayList<>();
            for (int i = 0; i < fastLianXiParentModel.getFastCeYanParentModels().size(); i++) {
                FastCeYanTiMuModel t = fastLianXiParentModel.getFastCeYanParentModels().get(i);
                String fastLianXiKey = "" + String.valueOf(t.getType()) + "-" + String.valueOf(t.getCustomType() + "-" + (TextUtils.isEmpty(t.getCustomTitle()) ? " " : t.getCustomTitle()));
                fastLianXiSets.add(fastLianXiKey);
            }

            for (String type_customType_customTitle : fastLianXiSets) {
                String[] split = type_customType_customTitle.split("-", 3);
                int type = Integer.valueOf(split[0]);
                String customTitle = split[2];
                NewLianxiQuesionJsonModel item = new NewLianxiQuesionJsonModel();
                item.setName(customTitle);
                item.setType_id(mapTypeIdCeYan(type));
                item.setItem_list(new ArrayList<NewLianxiQuesionJsonModel.ItemListBean>());
                newLianxiQuesionJsonModels.add(item);
            }
            list_zobaobiao.clear();
            list_zobaobiao.addAll(fastLianXiSets);
            for (int i = 0; i < fastLianXiParentModel.getFastCeYanParentModels().size(); i++) {
                FastCeYanTiMuModel t = fastLianXiParentModel.getFastCeYanParentModels().get(i);
                int index = list_zobaobiao.indexOf(String.valueOf(t.getType()) + "-" + String.valueOf(t.getCustomType()) + "-" + (TextUtils.isEmpty(t.getCustomTitle()) ? " " : t.getCustomTitle()));
                int NameType = t.getType();
                NewLianxiQuesionJsonModel.ItemListBean item = new NewLianxiQuesionJsonModel.ItemListBean();
                item.setNumber(extractUuidSuffix(t.getUUID()));
                item.setQuestion_uuid(t.getUUID());
                // Full score is set for every question type before the type-specific answer and
                // options.
                item.setFull_score(t.getFraction());
                if (NameType == 102) {
                    item.setAnswer(joinOptionChars(t.getAnswers()));
                    item.setOptions(joinOptionChars(new TreeSet<>(t.getSubjects())));
                } else if (NameType == 103) {
                    item.setAnswer(t.getAnswers().iterator().next().toString());
                    item.setOptions("");
                } else if (NameType == 105) {
                    item.setAnswer("");
                    item.setOptions("");
                } else {
                    item.setAnswer("");
                    item.setOptions("");
                }
                newLianxiQuesionJsonModels.get(index).getItem_list().add(item);
            }

            resultStr = new Gson().toJson(newLianxiQuesionJsonModels);
            Log.i("resultStr", resultStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Maps 102 to 1, 103 to 2, both 104 and 105 to 4, and any other type to 0. mapTypeIdLianXi
     * uses the same table.
     */
    private static int mapTypeIdCeYan(int NameType) {
        switch (NameType) {
            case 102:
                return 1;
            case 103:
                return 2;
            case 104:
            case 105:
                return 4;
            default:
                return 0;
        }
    }

    private static int mapTypeIdLianXi(int NameType) {
        switch (NameType) {
            case 102:
                return 1;
            case 103:
                return 2;
            case 104:
            case 105:
                return 4;
            default:
                return 0;
        }
    }

    // convert the option codes to characters, sorted and joined with ','
    private static String joinOptionChars(Set<Integer> set) {
        // Null or empty gives "". Otherwise each code is cast to a char, sorted and deduplicated;
        // for example, {66, 65} gives "A,B".
        if (set == null || set.size() == 0) return "";
        else {
            Set<Character> results = new TreeSet<>();
            for (int t : set) {
                results.add((char) t);
            }
            return StringUtil.join(results, ",");
        }
    }


    /**
     * "x#7" gives "7" and "a#b#c" gives "b". A uuid with no '#' leaves no s[1], and a null uuid
     * throws on split; both are caught and give "0".
     */
    private static String extractUuidSuffix(String uuid) {
        String result = "0";
        try {
            // the part after '#' is the question number
            String[] s = uuid.split("#");
            result = s[1];
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the answer picture list from a practice JSON file. The LinkedHashSet drops duplicates
     * and keeps first-seen order, and an unreadable file gives an empty set.
     */
    public static Set<String> parseAnswerPics(String path) {
        Set<String> fastLianXiSets;
        try {
            StringBuffer json = new StringBuffer();   // save file contents
            readFileInto(json, path);
            FastLianXiParentModel fastLianXiParentModel = new Gson().fromJson(json.toString(), FastLianXiParentModel.class);
            fastLianXiSets = new LinkedHashSet<>(fastLianXiParentModel.getAnswerPics());
        } catch (IOException e) {
            e.printStackTrace();
            fastLianXiSets = new HashSet<>();
        }
        return fastLianXiSets;
    }

    /**
     * Appends each line to json followed by "\n", including the last line. The reader uses the
     * platform default charset.
     */
    public static void readFileInto(StringBuffer json, String path) throws IOException {
        InputStream is = new FileInputStream(path);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line = reader.readLine(); // read the first line
        while (line != null) {      // continue to read the lines
            json.append(line);
            json.append("\n");
            line = reader.readLine();    // read the next lines
        }

        reader.close();
        is.close();
    }


    /**
     * Starts an upload for every file at once through flatMap, so URLs arrive in the order uploads
     * finish, not in array order. A null or missing file emits "". Any failed upload ends the
     * whole Flowable with an error.
     */
    public static Flowable<String> uploadFiles(final Context contents, File[] files) {
        return Flowable.fromArray(files).flatMap(new Function<File, Publisher<String>>() {
            @Override
            public Publisher<String> apply(final File file) {
                return Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final FlowableEmitter<String> e) {
                        System.gc();

                        // Emitting "" keeps one result for each input file even when there is
                        // nothing to upload.
                        if (file == null || !file.exists()) {
                            e.onNext("");
                            e.onComplete();
                            return;
                        }

                        HttpRequestFactory
                                .createUploadRequest(contents).file(file.toString())
                                .build().upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                            @Override
                            public void onSuccess(BaseModel<UploadFileModel> result) {
                                handleUpload(result);
                            }

                            @Override
                            public void onFail(ws_ret ret) {
                                e.onError(new Exception(ret.getMsg()));
                            }

                            public void handleUpload(BaseModel<UploadFileModel> result) {
                                // Statuses 403 and 407 both post Integer 403 on the default
                                // EventBus and fail with a fixed message. Any other status except
                                // 200 fails with the server's message.
                                if (result.getStatus() == 403 || result.getStatus() == 407) {
                                    EventBus.getDefault().post(new Integer(403));
                                    e.onError(new Exception("\u767b\u5f55\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55"));
                                } else if (result.getStatus() == 200) {
                                    LogUtil.logVerbose("upload file success: filename:" + file.toString() + " result:" + result.getData().toString());
                                    // On success the file's URL is emitted and that file's inner
                                    // Flowable completes.
                                    e.onNext(result.getData().getUrl());
                                    e.onComplete();
                                } else {
                                    e.onError(new Exception(result.getMsg()));
                                }
                            }
                        });
                    }

                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
