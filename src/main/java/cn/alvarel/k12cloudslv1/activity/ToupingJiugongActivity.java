/*
 * Shows the chosen images in a full-screen grid of up to nine cells and projects them to a
 * computer. initViews reads the "files" paths and queues an upload for each path not already in
 * pendingKeys. It then sizes the grid from the image count and builds the adapter. Each "25" reply
 * naming a file bumps receiveCount and records the path. Once every queued upload is acknowledged,
 * or when none was needed, the file names joined by "|" go out under command "15". onDestroy sends
 * the names under "16", and tapping an image opens TuyaPagerActivity_ when drawing is allowed.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SerialExecutor;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * View binding and the call to initViews come from the generated ToupingJiugongActivity_ subclass.
 */
@EActivity(R.layout.activity_touping_jiugong)
public class ToupingJiugongActivity extends BaseSocketActivity {
    @ViewById(R.id.touping_recycle)
    RecyclerView recyclerView;
    @ViewById(R.id.touping_close)
    TextView closeButton;

    private ArrayList<String> filePaths;      //完整路径文件名集合
    private BaseAdapter adapter;
    /**
     * Defaults to true when the "can_draw" extra is missing.
     */
    private boolean canDraw;             //是否可以涂鸦

    private int spanCount;      //每行显示的图片数量
    private int screenHeight;   //屏幕高度
    private int screenWidth;    //屏幕宽度

    /**
     * Gets "name|" per file; sendFileNames drops the trailing bar, e.g. "a.jpg|b.jpg|" becomes
     * "a.jpg|b.jpg".
     */
    private StringBuilder fileNames;   //投屏照片列表
    private int needPostCount = 0;     //需要传输的文件个数（之前已经传输的，不需要再次传输）
    private int receiveCount = 0;      //Socket返回的文件传输成功的个数

    //照片显示排版相关
    private int itemWidth = 0;  //RecyclerView中每个Item的宽度
    private int itemHeight = 0; //RecyclerView中每个Item的高度
    private int verticalGap = 0;    //竖直方向的间隙
    private int horizontalGap = 0;  //水平方向的间隙

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes after super.onCreate but before the layout is set, because the generated
        // subclass calls setContentView only after this method returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);                      //隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  //隐藏状态栏

        fileNames = new StringBuilder();
    }

    @AfterViews
    void initViews() {
        // The "files" extra must be present; every later step iterates this list.
        filePaths = getIntent().getStringArrayListExtra("files");
        canDraw = getIntent().getBooleanExtra("can_draw", true);

        //Fixme getHeight()、getWidth方法过时，需要修改值
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // computeGridSize must run before initRecycler, whose GridLayoutManager takes spanCount.
        uploadFiles();          //传输文件
        computeGridSize();      //计算GridLayout相关数据
        initRecycler();
    }

    /**
     * 传输文件
     */
    private void uploadFiles() {
        SerialExecutor executor = new SerialExecutor();
        for (int i = 0; i < filePaths.size(); i++) {
            final String path = filePaths.get(i);
            String filename = Utils.getFileName(path);
            LogUtil.logVerbose(" filename = " + filename);
            fileNames.append(filename).append("|");
            // Paths acknowledged earlier are not sent again but still appear in fileNames.
            if (!K12Application.getInstance().pendingKeys.contains(path)) {
                needPostCount++;
                FileTransferInfo info = new FileTransferInfo(filename, path.substring("file://".length()));
                FileSender sender = new FileSender(ToupingJiugongActivity.this, info);
                executor.execute(sender);
                sender.setListener(new FileSender.FileSenderListener() {
                    @Override
                    public void onStart() {
                        // Events go through the activity's handler so dialog work runs on its main
                        // thread; 0 shows the waiting dialog and 2 reports a failure.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onProgress(long bytesSent, long total) {
                    }

                    @Override
                    public void onFinish(FileTransferInfo info) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Throwable throwable, FileTransferInfo info) {
                        handler.sendEmptyMessage(2);
                    }
                });
            }
        }
        // Nothing to wait for, so the names go out at once; otherwise onSocketMessage sends them
        // after the last acknowledgement.
        if (needPostCount == 0) {
            sendFileNames();
        }
    }

    /**
     * 发送Socket，告诉服务器传输的文件名称等数据
     */
    private void sendFileNames() {
        // Needs at least one file; on an empty builder deleteCharAt(-1) throws.
        fileNames.deleteCharAt(fileNames.length() - 1);
        try {
            //长度以“字节”为单位
            SocketHead head = new SocketHead("15", 1,
                    fileNames.toString().getBytes("UTF-8").length, 1);
            // Header plus UTF-8 body is built once for the debug log and again for the actual
            // send.
            byte[] bytes = Utils.concatBytes(new byte[][]{head.getHeadByte(), fileNames.toString().getBytes("UTF-8")});
            LogUtil.logDebug("postFileName result = " + new String(bytes));
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{
                    head.getHeadByte(), fileNames.toString().getBytes("UTF-8")}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // The progress dialog is dismissed even when encoding fails.
            dismissProgressDialog();
        }
    }

    /**
     * Sends the same list under "16". If sendFileNames never ran, the trailing bar is still there,
     * e.g. "a.jpg|b.jpg|".
     */
    private void sendCloseFile() {
        try {
            //长度以“字节”为单位
            SocketHead head = new SocketHead("16", 1,
                    fileNames.toString().getBytes("UTF-8").length, 1);
            byte[] bytes = Utils.concatBytes(new byte[][]{head.getHeadByte(), fileNames.toString().getBytes("UTF-8")});
            LogUtil.logDebug("closeFile result = " + new String(bytes));
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{
                    head.getHeadByte(), fileNames.toString().getBytes("UTF-8")}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The close notice goes out before the base teardown.
        sendCloseFile();
        super.onDestroy();
        System.gc();
    }

    private void initRecycler() {
        // computeGridSize sets spanCount only for 1 to 9 files; for any other count it stays 0,
        // which GridLayoutManager does not accept.
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.setHasFixedSize(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        adapter = new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                SimpleDraweeView photo = (SimpleDraweeView) holder.findView(R.id.item_touping_photo);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) photo.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;

                // For the span counts 1 to 3 that computeGridSize sets, one of these tests holds
                // for every position. So each item gets a right gap, and a top gap past the first
                // row; e.g. span 3, position 4: 4/3 = 1, so topMargin = verticalGap.
                if (position % spanCount == 0 || (position + 1) % spanCount == 0
                        || (position - 1) % spanCount == 0) {
                    params.topMargin = (position / spanCount) == 0 ? 0 : verticalGap;
                    params.rightMargin = horizontalGap;
                } else {
                    params.topMargin = 0;
                    params.rightMargin = 0;
                }
                photo.setLayoutParams(params);

                Utils.loadImageAuto(photo, filePaths.get(position));
            }

            @Override
            public int getViewType(int position) {
                // The layout id doubles as the view type.
                return R.layout.item_touping_photo;
            }

            @Override
            public int getItemCount() {
                return filePaths.size();
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                // Passes the whole list and the tapped index, so the pager can open at that image.
                if (canDraw) {
                    TuyaPagerActivity_.intentBuilder(ToupingJiugongActivity.this).extra("files", filePaths)
                            .extra("position", position).start();
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * 计算GridView相关数值
     */
    private void computeGridSize() {
        // A 5 dp gap converted to pixels is used in both directions.
        verticalGap = DisplayUtil.dpToPx(ToupingJiugongActivity.this, 5);
        horizontalGap = verticalGap;
        // Example: 5 images, screen 1920 x 1080, gap 10 px: span 3, height 1080/2 - 10 = 530,
        // width 1920/3 - 20 = 620.
        switch (filePaths.size()) {
            case 1:
                spanCount = 1;
                // A single image gets 80% of the screen height and 60% of its width.
                itemHeight = (int) (screenHeight * 0.8);
                itemWidth = (int) (screenWidth * 0.6);
                break;
            case 2:
            case 3:
            case 4:
                spanCount = 2;
                itemHeight = (screenHeight / 2) - verticalGap;
                itemWidth = (screenWidth / 2) - verticalGap;
                break;
            case 5:
            case 6:
                spanCount = 3;
                itemHeight = (screenHeight / 2) - verticalGap;
                itemWidth = (screenWidth / 3) - (2 * horizontalGap);
                break;
            case 7:
            case 8:
            case 9:
                spanCount = 3;
                itemHeight = (screenHeight / 3) - (2 * verticalGap);
                itemWidth = (screenWidth / 3) - (2 * horizontalGap);
                break;
        }
    }

    @Override
    protected void onSocketMessage(SocketHead head, String body) {
        String commdType = head.getCommdType();
        // The JSON body is parsed for each list entry. Every entry whose file name equals the
        // reply's FileName is counted and added to pendingKeys. Example: with three new files, the
        // third matching reply triggers sendFileNames.
        if ("25".equals(commdType)) {
            for (int i = 0; i < filePaths.size(); i++) {
                String filename = Utils.getFileName(filePaths.get(i));
                try {
                    JSONObject object = new JSONObject(body);
                    if (filename.equals(object.optString("FileName"))) {
                        receiveCount++;
                        LogUtil.logVerbose("path = " + filePaths.get(i) + "needpostcount = " +
                                needPostCount + " receivecount = " + receiveCount + "filename = " + filename);
                        K12Application.getInstance().pendingKeys.add(filePaths.get(i));
                        if (receiveCount > 0 && needPostCount > 0 && receiveCount == needPostCount) {
                            sendFileNames();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Created with the activity, so messages run on its thread: 0 shows the waiting dialog when an
     * upload starts, and 2 dismisses it and shows post_file_fail.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showWaitingDialog();
                    break;
                case 2:
                    dismissProgressDialog();
                    showToast(getString(R.string.post_file_fail));
                    break;
            }
        }
    };
}
