/*
 * Lets the user pick one of two question types from a list and send a one-question quiz through
 * the socket sender. It then opens TimelyStatistActivity_ with the class id and the chosen type
 * and closes itself. The class id comes from the start intent in onCreate, and the list is built
 * in initViews once the views are bound. The selection lives in selectedIndex and questionType,
 * which the list's click handler updates together and sendQuestions reads.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.response.PadToServerModel;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_timely_select_type)
public class TimelySelectTypeActivity extends BaseActivity {

    @ViewById(R.id.normal_topbar_back) IconTextView backButton;
    @ViewById(R.id.normal_topbar_title) TextView titleView;
    @ViewById(R.id.rlvQuestionType) RecyclerView questionList;

    /**
     * Read from the "class_id" extra and forwarded unchanged to the statistics screen.
     */
    private int classId;
    private List<String> questionTypes = new ArrayList<>();
    /**
     * Holds 0 or 1, the position of the chosen row. It starts at the first row, matching
     * selectedIndex.
     */
    private int questionType = 0;
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the starting intent to carry extras. getInt returns 0 when "class_id" is absent.
        Bundle extras = getIntent().getExtras();
        classId = extras.getInt("class_id");
    }

    @AfterViews
    void initViews() {
        // Row positions follow this insertion order, so positions 0 and 1 are the values stored in
        // questionType and sent as the question's type.
        questionTypes.add("单选题");
        questionTypes.add("多选题");

        backButton.setText("关闭");
        backButton.setTextColor(ContextCompat.getColor(this, R.color._ff3b30));
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText("即时答题");

        initQuestionList();
    }

    private void initQuestionList() {
        // Rows are drawn from questionTypes. The selected row gets the red colour and a visible
        // check icon; the others get the grey colour with the icon hidden.
        questionList.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                holder.
                        setText(R.id.tvName, questionTypes.get(position)).
                        setTextColor(R.id.tvName, selectedIndex == position ?
                                ContextCompat.getColor(TimelySelectTypeActivity.this, R.color._ff3b30) :
                                ContextCompat.getColor(TimelySelectTypeActivity.this, R.color._4a4a4a)).
                        setVisibility(R.id.icon_selected, selectedIndex == position ? View.VISIBLE : View.GONE);
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_quetion_select;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return questionTypes.size();
            }

            @Override
            public void onItemClick(View view, int position) {
                // Tapping the row that is already selected does nothing. Example: with row 0
                // selected, tapping row 1 sets selectedIndex and questionType to 1, and
                // notifyDataSetChanged rebinds both rows, so row 1 turns red with its icon and row
                // 0 turns grey.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    questionType = position;
                    notifyDataSetChanged();
                }
            }
        });
        questionList.setLayoutManager(new LinearLayoutManager(TimelySelectTypeActivity.this, LinearLayoutManager.VERTICAL, false));
    }

    @Click(R.id.sendQuestion)
    void onSendClick(View v) {
        switch (v.getId()) {
            case R.id.sendQuestion: {
                sendQuestions(false);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * With notitleFlag false, as when called from onSendClick, cmd is 0; true gives 6. The body
     * holds a single question numbered "1" with empty content and the selected type.
     */
    private void sendQuestions(boolean notitleFlag) {
        PadToServerModel padToServerModel = new PadToServerModel();
        if (notitleFlag) {
            padToServerModel.setCmd(6);
        } else {
            padToServerModel.setCmd(0);
        }
        padToServerModel.setName("及时答题");
        padToServerModel.setCheck(0);

        padToServerModel.setUFlag(0);
        List<PadToServerModel.QuestionsBean> questionsBeen = new ArrayList<>();

        PadToServerModel.QuestionsBean item = new PadToServerModel.QuestionsBean();
        item.setContent("");
        item.setNumber("1");
        item.setType(questionType);
        questionsBeen.add(item);
        padToServerModel.setQuestions(questionsBeen);
        String bodyString = Utils.getGson().toJson(padToServerModel);
        LogUtil.logVerbose("bodyString = " + bodyString);
        try {
            // The header's length is the UTF-8 byte count of the JSON, not bodyString.length(). A
            // character outside ASCII takes two to four bytes in UTF-8, so the two counts differ
            // whenever the body contains such text.
            SocketHead head = new SocketHead("14", 1, bodyString.getBytes("UTF-8").length, 1);
            //传送数据
            new SocketChunkSender(TimelySelectTypeActivity.this, head, bodyString).send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // The finally block opens the statistics screen and finishes this one even when
            // encoding throws, so the user leaves this screen either way. FLAG_ACTIVITY_CLEAR_TOP
            // removes any activities above an existing instance of the target from the task.
            TimelyStatistActivity_
                    .intent(TimelySelectTypeActivity.this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .extra("class_id", classId)
                    .extra("q_type", questionType)
                    .start();
            finish();
        }
    }
}
