/*
 * Shows the correct rate of each question in a lesson as colored tiles and sends statistics,
 * answers and page commands over the socket. readExtras loads the question list from SessionCache
 * and the lesson ids from the intent. initViews then calls loadRates, which looks up each
 * question's rate in the database on an IO thread and builds the tile grid on the main thread.
 * Tapping a tile stores that question and opens a detail screen chosen by moduleId. The
 * isProjecting and shouldSubmit flags are set by the buttons and read again in onBackPressed to
 * close projection and send final statistics.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.socketsender.MessageSplitter;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.QuestionConverter;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.flowlayout.FlowLayout;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagAdapter;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_multi_answer_statistic)
public class MultiAnswerStatisticActivity
        extends BaseSocketActivity {

    @ViewById(R.id.flowlayout)
    TagFlowLayout flowLayout;
    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;
    @ViewById(R.id.normal_topbar_title)
    TextView titleView;
    @ViewById(R.id.daan_touping)
    LinearLayout answerLayout;
    @ViewById(R.id.iconAnswer)
    IconTextView answerIcon;
    @ViewById(R.id.textAnswer)
    TextView answerText;
    @ViewById(R.id.fanyeView)
    View pagerView;
    /**
     * Shared list: loadRates writes each item's rate on the IO thread, and the tile adapter,
     * findQuestion and sendStatistics read it on the main thread.
     */
    private List<QuesionTypeModel> questions;
    private int classId;
    private int moduleId;
    private int courseId;
    private int pressId;
    private int bookId;
    /**
     * readExtras overwrites this default with getString, which gives null when the extra is
     * absent.
     */
    private String ketangUuid = "1";
    private String ketangName;
    private String createTime;

    /**
     * Toggled by the daan_touping button; while true, a back press first sends command 3.
     */
    private boolean isProjecting;
    /**
     * Set when statistics are sent with the tvTouping button and cleared after the back press
     * sends them once more.
     */
    private boolean shouldSubmit;
    /**
     * Both defaults are replaced in readExtras by stored values, or 0 when nothing is stored.
     */
    private int screenWidth = 1920;
    private int screenHeight = 2080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterExtras
    void readExtras() {
        // The list is read from the session cache under this key; if nothing is stored, the loop
        // in loadRates throws, and that error reaches the toast in onError.
        questions = (List<QuesionTypeModel>) SessionCache.loadValue(this, "multi_question_key_1");
        // The intent must carry extras; each getInt gives 0 when its key is missing.
        classId = getIntent().getExtras().getInt("class_id");
        moduleId = getIntent().getExtras().getInt("module_id");
        courseId = getIntent().getExtras().getInt("course_id");
        pressId = getIntent().getExtras().getInt("press_id");
        bookId = getIntent().getExtras().getInt("book_id");
        ketangUuid = getIntent().getExtras().getString("ketang_uuid");
        ketangName = getIntent().getExtras().getString("ketang_name");
        // createTime is derived from moduleId and is one of the keys in every rate query.
        createTime = Utils.resolveDateParam(moduleId);

        screenWidth = SharedPrefUtils.getInt(this, "screen_width", 0);
        screenHeight = SharedPrefUtils.getInt(this, "screen_height", 0);
        // Only the width goes through DisplayUtil.pxToDp; the height keeps its stored value.
        screenWidth = DisplayUtil.pxToDp(this, screenWidth);
    }

    @AfterViews
    void initViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView.setText("答题统计");
        titleView.setVisibility(View.VISIBLE);
        // loadRates runs after the views are bound because its callback builds tiles into
        // flowLayout.
        loadRates();
    }

    /**
     * 异步加载正确率
     */
    private void loadRates() {
        // Each question gets one database query on the IO scheduler; the rates are written into
        // the list items in place, so the main thread only has to render them.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                try {
                    for (QuesionTypeModel model : questions) {
                        model.setRate(queryRightRate(model.getUuid()));
                    }
                    // Always emits true; any query failure skips this line and goes to onError
                    // instead.
                    emitter.onSuccess(true);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        onRatesLoaded(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast shows the exception message, which can be null.
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * A row counts only if all eight keys match; when no row matches, unique() returns null and
     * the rate becomes the empty string.
     */
    private String queryRightRate(String questionUuid) {
        QuestionCollectModel model = (QuestionCollectModel) DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                .where(QuestionCollectModelDao.Properties.Create_time.eq(createTime))
                .where(QuestionCollectModelDao.Properties.Uuid.eq(questionUuid))
                .unique();
        return model == null ? "" : model.getRight_rate();
    }

    /**
     * The flag is not read; on success the list is always shown.
     */
    private void onRatesLoaded(boolean all) {
        showAnswerList();
    }

    private void showAnswerList() {
        // A null or empty list leaves the layout untouched.
        if (null != questions && !questions.isEmpty()) {
            // When an adapter already exists, notifyDataChanged redraws the tiles from the updated
            // rates in the same list objects.
            if (flowLayout.getAdapter() != null) {
                flowLayout.getAdapter().notifyDataChanged();
            } else {
                TagAdapter<QuesionTypeModel> mAdapter = new TagAdapter<QuesionTypeModel>(questions) {
                    @Override
                    public View getView(FlowLayout parent, int position, QuesionTypeModel model) {
                        View rootView = LayoutInflater
                                .from(MultiAnswerStatisticActivity.this)
                                .inflate(R.layout.item_answer_statistics, flowLayout, false);
                        LinearLayout itemBg = (LinearLayout) rootView.findViewById(R.id.item_bg);
                        TextView numberView = (TextView) rootView.findViewById(R.id.tvNumber);
                        TextView rateView = (TextView) rootView.findViewById(R.id.tvRate);

                        numberView.setText(model.getNumber() + "、");
                        // rate is the displayed text, rateValue the bare number used for the colors
                        String rate = questions.get(position).getRate();
                        String rateValue = questions.get(position).getRate();

                        int colorId;
                        // Examples: "85%" gives rateValue "85" and shows "85%"; "85" stays "85"
                        // and shows "85%"; "" shows "--" with the gray colors.
                        if (!TextUtils.isEmpty(rateValue)) {
                            if (rateValue.contains("%")) {
                                rateValue = rateValue.replace("%", "");
                            } else {
                                rate = rate + "%";
                            }
                        } else {
                            rate = "--";
                        }

                        int bgColorId;
                        if (TextUtils.isEmpty(rateValue)) {
                            bgColorId = R.color._f1f1f1;
                            colorId = R.color._4a4a4a;
                        } else {
                            // rateValue must parse as a number. The bands are below 60, 60 to
                            // under 80, 80 to under 90, and 90 and up; for example, "72.5" falls
                            // in the second band.
                            if (Double.parseDouble(rateValue) < 60) {
                                bgColorId = R.color._FFD0CE;
                                colorId = R.color._ffffff;
                            } else if (Double.parseDouble(rateValue) < 80 && Double.parseDouble(rateValue) >= 60) {
                                bgColorId = R.color._FFE6C2;
                                colorId = R.color._ffffff;
                            } else if (Double.parseDouble(rateValue) < 90 && Double.parseDouble(rateValue) >= 80) {
                                bgColorId = R.color._D8F2FE;
                                colorId = R.color._ffffff;
                            } else {
                                bgColorId = R.color._D4F6DA;
                                colorId = R.color._ffffff;
                            }
                        }
                        rateView.setText(rate);
                        itemBg.setBackgroundColor(ContextCompat.getColor(MultiAnswerStatisticActivity.this, bgColorId));
                        numberView.setTextColor(ContextCompat.getColor(MultiAnswerStatisticActivity.this, colorId));
                        rateView.setTextColor(ContextCompat.getColor(MultiAnswerStatisticActivity.this, colorId));
                        // Each tile keeps its own position so the listener can find the same
                        // question on a tap.
                        rootView.setOnClickListener(new AnswerClickListener(position));
                        return rootView;
                    }
                };
                flowLayout.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Returns the first question with this number, or null if none has it.
     */
    private QuesionTypeModel findQuestion(int number) {
        for (QuesionTypeModel o : questions) {
            if (o.getNumber() == number) {
                return o;
            }
        }
        return null;
    }

    /**
     * Sends one record per question: QNumber as a string and Accur as a fraction, so "75%" and
     * "75" both become 0.75 and an empty rate becomes 0. Flag is "0" for the back-press send and
     * "1" for the button send.
     */
    private void sendStatistics(boolean isVoice) {
        try {
            if (!questions.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                JSONArray array = new JSONArray();
                for (QuesionTypeModel questionTypeModel : questions) {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("QNumber", questionTypeModel.getNumber() + "");
                    String accuString = questionTypeModel.getRate();
                    if (!TextUtils.isEmpty(accuString) && accuString.contains("%")) {
                        accuString = accuString.replace("%", "");
                    }
                    double accur = 0;
                    if (!TextUtils.isEmpty(accuString)) {
                        accur = Double.parseDouble(accuString) / 100;
                    }
                    itemObject.put("Accur", accur);
                    array.put(itemObject);
                }

                jsonObject.put("QuestionAccuracy", array);
                jsonObject.put("Flag", isVoice ? "0" : "1");
                jsonObject.put("Type", "1");
                jsonObject.put("QuestionName", "");
                // The header carries the UTF-8 byte length of the JSON, not its char count, so it
                // matches the bytes appended after it.
                byte[] source = new SocketHead("26", 1, jsonObject.toString().getBytes("UTF-8").length, 1).getHeadByte();
                String content = jsonObject.toString();
                byte[] allBytes = Utils.concatBytes(new byte[][]{
                        source,
                        content.getBytes("UTF-8")
                });

                LogUtil.logDebug("result = " + new String(allBytes));
                // Header and body go out in one sendBytes call, unlike commands, which go through
                // SocketChunkSender.
                SocketSender.getInstance().sendBytes(allBytes);
            } else {
                showToast("暂无答题统计数据");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * The command codes used here are 1 for page up, 2 for page down and 3 for closing projection;
     * content is always empty and move is 50.
     */
    private void sendCommand(int cmd) {
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", cmd);
            object.put("content", "");
            object.put("move", 50);
            new SocketChunkSender(this, new SocketHead("20", 1, object.toString().getBytes("UTF-8").length, 1), object.toString()).send();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty content only shows a toast. Otherwise a cmd 0 message carrying the answer goes through
     * MessageSplitter under head "20".
     */
    private void sendAnswer(String content) {
        if (TextUtils.isEmpty(content)) {
            showToast("暂无答案");
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("cmd", 0);
                object.put("content", content);
                object.put("move", 50);
                MessageSplitter.create(
                        object.toString(),
                        "20",
                        this
                ).split();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order on back: close projection, then send the statistics again with Flag "0" if they were
     * sent before, then finish.
     */
    @Override
    public void onBackPressed() {
        if (isProjecting) {
            sendCommand(3);
        }
        if (shouldSubmit) {
            sendStatistics(true);
            shouldSubmit = false;
        }
        super.onBackPressed();
    }

    @Click({R.id.tvTouping, R.id.linear_up, R.id.linear_down, R.id.daan_touping})
    void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.tvTouping: {
                // Marks that statistics were sent, so the back press sends them once more.
                shouldSubmit = true;
                sendStatistics(false);
                break;
            }
            //投屏
            case R.id.daan_touping: {
                // The branch reads the old state; the flag flips after it, even when sendAnswer
                // only showed the empty-answer toast.
                if (!isProjecting) {
                    answerText.setText("关闭投屏");
                    answerIcon.setTextColor(getResources().getColor(R.color._ff3b30));
                    answerText.setTextColor(getResources().getColor(R.color._ff3b30));
                    // The answer text comes from SessionCache.cachedKey; the page controls become
                    // visible only while projecting.
                    sendAnswer(SessionCache.cachedKey);
                    pagerView.setVisibility(View.VISIBLE);
                } else {
                    answerText.setText("答案投屏");
                    answerIcon.setTextColor(getResources().getColor(R.color._4a4a4a));
                    answerText.setTextColor(getResources().getColor(R.color._4a4a4a));
                    sendCommand(3);
                    pagerView.setVisibility(View.GONE);
                }
                isProjecting = !isProjecting;
                break;
            }
            //翻页
            case R.id.linear_up: {
                sendCommand(1);
                break;
            }
            case R.id.linear_down: {
                sendCommand(2);
                break;
            }
        }
    }

    /**
     * Holds a tile's position so a tap can save that question and open a detail screen.
     */
    private class AnswerClickListener implements View.OnClickListener {

        private int position;

        public AnswerClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The whole list goes to QuestionConverter, and the tapped question is saved under
            // intent_question_key for the next screen.
            QuestionConverter.setQuestionList(questions);
            SessionCache.saveValue(MultiAnswerStatisticActivity.this,
                    findQuestion(questions.get(position).getNumber()),
                    "intent_question_key");
            // With moduleId 13 the question is only saved and no screen opens; 1 opens
            // TabScreenActivity_, and any other value opens KeTangOneQuestionActivity_, both with
            // the same extras.
            if (moduleId != 13) {
                if (moduleId == 1) {
                    TabScreenActivity_.intentBuilder_(MultiAnswerStatisticActivity.this)
                            .extra("class_id", classId)
                            .extra("module_id", moduleId)
                            .extra("course_id", courseId)
                            .extra("book_id", bookId)
                            .extra("press_id", pressId)
                            .extra("ketang_name", ketangName)
                            .extra("ketang_uuid", ketangUuid)
                            .start();
                } else {
                    KeTangOneQuestionActivity_.intentBuilder(MultiAnswerStatisticActivity.this)
                            .extra("class_id", classId)
                            .extra("module_id", moduleId)
                            .extra("course_id", courseId)
                            .extra("book_id", bookId)
                            .extra("press_id", pressId)
                            .extra("ketang_name", ketangName)
                            .extra("ketang_uuid", ketangUuid)
                            .start();
                }
            }
        }
    }
}
