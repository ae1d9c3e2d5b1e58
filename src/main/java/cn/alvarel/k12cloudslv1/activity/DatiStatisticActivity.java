/*
 * Shows per-question answer rates as coloured tiles and sends the rate statistics to a PC over the
 * app socket. Extras are read into fields first; once the views are bound, initViews takes the
 * question list from SessionCache and builds the tiles in the TagFlowLayout. The two type buttons
 * filter the list by question type and send it as a JSON message behind a SocketHead. The shared
 * statisticSent flag makes every later send, and leaving the screen, first send a clearing
 * message. Tapping a tile caches that question and opens a detail screen chosen by moduleId.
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
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.QuestionConverter;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.flowlayout.FlowLayout;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagAdapter;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_dati_statistic)
public class DatiStatisticActivity extends BaseSocketActivity {
    @ViewById(R.id.normal_topbar_title)
    TextView titleView;
    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;
    @ViewById(R.id.flowlayout)
    TagFlowLayout flowLayout;

    /**
     * The same list object as SessionCache.questionTypes; the adapter, filterQuestions and
     * ItemClickListener all read it, so changes to the cached list show up here.
     */
    private List<QuesionTypeModel> questions;
    /**
     * Keeps "1" when the intent has no ketang_uuid, because readExtras passes "1" as the default.
     */
    private String ketangUuid = "1";
    private String ketangName;

    /**
     * Decides what a tile tap does: 13 does nothing, 1 opens TabScreenActivity_, and any other
     * value opens KeTangOneQuestionActivity_.
     */
    private int moduleId;
    private int bookId;
    private int classId;
    private int courseId;
    private int pressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies the intent extras into fields, which ItemClickListener later passes on unchanged;
     * absent int extras read as 0.
     */
    @AfterExtras
    void readExtras() {
        ketangName = getIntent().getExtras().getString("ketang_name");
        ketangUuid = getIntent().getExtras().getString("ketang_uuid", "1");
        classId = getIntent().getExtras().getInt("class_id");
        moduleId = getIntent().getExtras().getInt("module_id");
        courseId = getIntent().getExtras().getInt("course_id");
        pressId = getIntent().getExtras().getInt("press_id");
        bookId = getIntent().getExtras().getInt("book_id");
    }

    @AfterViews
    void initViews() {

        // The back arrow goes through onBackPressed, so it also sends the clearing message when
        // statistics were sent.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatiStatisticActivity.this.onBackPressed();
            }
        });
        titleView.setText("答题统计");
        titleView.setVisibility(View.VISIBLE);

        // Takes the list by reference rather than copying it, so a later populateFlowLayout call
        // shows whatever the cache now holds.
        questions = SessionCache.questionTypes;
        populateFlowLayout();
    }

    /**
     * Returns without setting an adapter when there are no questions, so the layout stays empty.
     * On later calls it only refreshes the existing adapter instead of building a new one.
     */
    private void populateFlowLayout() {
        if (questions == null || questions.isEmpty()) {
            return;
        }

        if (this.flowLayout.getAdapter() != null) {
            this.flowLayout.getAdapter().notifyDataChanged();
        } else {
            this.flowLayout.setAdapter(new TagAdapter<QuesionTypeModel>(questions) {

                @Override
                public View getView(FlowLayout parent, int position, QuesionTypeModel model) {
                    View view = LayoutInflater.from(DatiStatisticActivity.this).inflate(R.layout.item_answer_statistics, flowLayout, false);
                    LinearLayout itemBg = (LinearLayout) view.findViewById(R.id.item_bg);
                    TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
                    TextView tvRate = (TextView) view.findViewById(R.id.tvRate);
                    tvNumber.setText(model.getNumber() + "、");
                    // sRate becomes the displayed text and sRate1 the plain number. For "75%",
                    // sRate stays "75%" and sRate1 becomes "75". For "75", sRate becomes "75%" and
                    // sRate1 stays "75". For an empty rate, sRate becomes "--" and sRate1 stays
                    // empty.
                    String sRate = questions.get(position).getRate();
                    String sRate1 = questions.get(position).getRate();
                    if (!TextUtils.isEmpty(sRate1)){
                        if (sRate1.contains("%")){
                            sRate1 = sRate1.replace("%","");
                        }else {
                            sRate += "%";
                        }
                    } else{
                        sRate="--";
                    }

                    int rateId;
                    int textColor;
                    // With no rate the tile gets the _f1f1f1 background and _4a4a4a text; with a
                    // rate the text is _ffffff and the background is picked by band.
                    if (TextUtils.isEmpty(sRate1)) {
                        rateId = R.color._f1f1f1;
                        textColor = R.color._4a4a4a;
                    } else {
                        // Bands are below 60, 60 up to below 80, 80 up to below 90, and 90 or
                        // more. For example, "85%" parses to 85 and takes the _D8F2FE background,
                        // and exactly 90 falls to the last branch.
                        double rate = Double.parseDouble(sRate1);
                        if (rate < 60) {
                            rateId = R.color._FFD0CE;
                        } else if (rate < 80 && rate >= 60) {
                            rateId = R.color._FFE6C2;
                        } else if (rate < 90 && rate >= 80) {
                            rateId = R.color._D8F2FE;
                        } else {
                            rateId = R.color._D4F6DA;
                        }
                        textColor = R.color._ffffff;
                    }
                    tvRate.setText(sRate);
                    tvNumber.setTextColor(ContextCompat.getColor(DatiStatisticActivity.this, textColor));
                    tvRate.setTextColor(ContextCompat.getColor(DatiStatisticActivity.this, textColor));
                    itemBg.setBackgroundColor(ContextCompat.getColor(DatiStatisticActivity.this, rateId));
                    // Each tile gets its own listener holding its position, which indexes back
                    // into questions.
                    view.setOnClickListener(new ItemClickListener(position));
                    return view;
                }
            });
        }
    }

    /**
     * Needs a connected socket. It clears any earlier statistics on the PC before sending the
     * filtered list, and shows a toast instead when the filter finds nothing.
     */
    @Click({R.id.tvKeguan, R.id.tvZhuguan})
    void onTypeClick(View v) {
        if (!isSocketConnected()) {
            showToast("PC服务器未连接，请稍后再试！");
            return;
        }
        List<QuesionTypeModel> resultKekuan;
        List<QuesionTypeModel> resultZhuguan;
        switch (v.getId()) {
            case R.id.tvKeguan:
                resultKekuan = filterQuestions(true);
                if (!resultKekuan.isEmpty()) {
                    // A clearing message goes out only if something was sent before; the flag is
                    // then set so the next send clears this one first.
                    if (statisticSent) {
                        sendClearStatistics();
                    }
                    statisticSent = true;
                    sendStatistics(resultKekuan);
                } else {
                    showToast("没有客观题");
                }
                break;
            case R.id.tvZhuguan:
                resultZhuguan = filterQuestions(false);
                if (!resultZhuguan.isEmpty()) {
                    if (statisticSent) {
                        sendClearStatistics();
                    }
                    statisticSent = true;
                    sendStatistics(resultZhuguan);
                } else {
                    showToast("没有主观题");
                }
                break;
        }
    }

    /**
     * With true, keeps questions whose type is 1 or 2; with false, keeps all others. It always
     * returns a new list, which is empty when questions is null or empty.
     */
    private List<QuesionTypeModel> filterQuestions(boolean filterKenguan) {
        List<QuesionTypeModel> result;
        if (questions == null || questions.isEmpty()) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>();
            for (QuesionTypeModel model : questions) {
                if (filterKenguan) {
                    if (model.getType() == 1 || model.getType() == 2) {
                        result.add(model);
                    }
                } else {
                    if (model.getType() != 1 && model.getType() != 2) {
                        result.add(model);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds one entry per question with QNumber as a string and Accur as a fraction, then sends
     * it with Flag "1". JSON and encoding errors are only printed, so nothing is sent on failure.
     */
    private void sendStatistics(List<QuesionTypeModel> statisticQuesions) {
        try {
            if (!statisticQuesions.isEmpty()) {

                JSONObject statistics = new JSONObject();
                JSONArray questionAccuracy = new JSONArray();
                for (QuesionTypeModel question : statisticQuesions) {
                    JSONObject questionModel = new JSONObject();
                    questionModel.put("QNumber", "" + question.getNumber());
                    // Strips "%" and divides by 100: "75%" becomes 0.75, and an empty rate becomes
                    // 0.
                    String rate = question.getRate();
                    if (!TextUtils.isEmpty(rate) && rate.contains("%")) {
                        rate = rate.replace("%", "");
                    }
                    double accur;
                    if (TextUtils.isEmpty(rate)) {
                        accur = 0;
                    } else {
                        accur = Double.parseDouble(rate) / 100;
                    }
                    questionModel.put("Accur", accur);
                    questionAccuracy.put(questionModel);
                }
                statistics.put("QuestionAccuracy", questionAccuracy);
                statistics.put("Flag", "1");
                statistics.put("Type", "1");
                statistics.put("QuestionName", "");

                // The head carries the UTF-8 byte length of the JSON body, not its character
                // count, so non-ASCII text still gets the right length.
                byte[] head = new SocketHead("26", 1, statistics.toString()
                        .getBytes("UTF-8").length, 1).getHeadByte();

                // The message is the head bytes followed directly by the body bytes.
                byte[] result = Utils.concatBytes(new byte[][]{head, statistics.toString().getBytes("UTF-8")});
                LogUtil.logDebug("result = " + new String(result));

                SocketSender.getInstance().sendBytes(result);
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
     * Sends the same message shape as sendStatistics, but with an empty QuestionAccuracy array and
     * Flag "0".
     */
    private void sendClearStatistics() {
        try {
            JSONObject statistics = new JSONObject();
            statistics.put("QuestionAccuracy", new JSONArray());
            statistics.put("Flag", "0");
            statistics.put("Type", "1");
            statistics.put("QuestionName", "");

            byte[] head = new SocketHead("26", 1, statistics.toString()
                    .getBytes("UTF-8").length, 1).getHeadByte();
            byte[] result = Utils.concatBytes(new byte[][]{head, statistics.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only to true in this class, so once statistics have been sent, every later send and
     * every back press first sends a clearing message.
     */
    private boolean statisticSent = false;

    @Override
    public void onBackPressed() {
        // The clearing message must go out before super.onBackPressed finishes the screen.
        if (statisticSent) {
            sendClearStatistics();
        }
        super.onBackPressed();
    }

    /**
     * Keeps the tile position so onClick can get the tapped question from questions.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (moduleId != 13) {
                // Hands the whole list to QuestionConverter and stores the tapped question under
                // "intent_question_key" before the next screen starts. Both target screens receive
                // the same seven extras this one got.
                QuestionConverter.setQuestionList(questions);
                SessionCache.saveValue(DatiStatisticActivity.this, questions.get(position), "intent_question_key");
                if (moduleId == 1) {
                    TabScreenActivity_.intentBuilder_(DatiStatisticActivity.this)
                            .extra("class_id", classId)
                            .extra("module_id", moduleId)
                            .extra("course_id", courseId)
                            .extra("book_id", bookId)
                            .extra("press_id", pressId)
                            .extra("ketang_name", ketangName)
                            .extra("ketang_uuid", ketangUuid)
                            .start();
                } else {
                    KeTangOneQuestionActivity_.intentBuilder(DatiStatisticActivity.this)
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
