/*
 * Shows a shared document as page images, with a large main image and a horizontal thumbnail
 * strip, and keeps the page shown in step with a peer over the shared socket connection. fileType
 * 3 is treated as PPT and the other types as word/pdf. On start it either sends the file with
 * FileSender and waits for pages to arrive through onSocketPic or onSocketFile, or it loads the
 * images already in socketFolderPath. Button presses, thumbnail taps and incoming "05" page
 * messages all update currentPosition, the checked flag in imageModels, the main image,
 * currentImagePath and the application's countMap entry for uuid. Each outgoing command is a
 * SocketHead followed by a UTF-8 JSON body that names FileName. Leaving goes through
 * closeAndFinish, which sends a close command and clears the shared application fields.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.response.FileImageModel;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.IntStore;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SendingFileManager;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_image_navigation)
public class ImageNaviActivity extends BaseSocketActivity{

    @ViewById(R.id.image_navi_topbar)RelativeLayout topBar;
    @ViewById(R.id.image_navi_dv)SimpleDraweeView naviImage;
    /**
     * Shows the annotate icon as a glyph, because initViews gives it the icon font from assets.
     */
    @ViewById(R.id.icon_edit_tv)BadgeView editBadge;
    /**
     * Thumbnail strip; setupThumbnailList gives it a horizontal LinearLayoutManager and the
     * adapter the first time it runs.
     */
    @ViewById(R.id.image_navi_rv)RecyclerView thumbnailList;
    @ViewById(R.id.img_back_btn)Button backButton;
    @ViewById(R.id.img_advace_btn)Button advanceButton;
    @ViewById(R.id.normal_topbar_back)IconTextView titleBackIcon;
    @ViewById(R.id.imagenavi_action_bar)IconTextView actionBarIcon;
    @ViewById(R.id.normal_topbar_title)TextView titleText;
    /**
     * For PPT this shows "received/total" page counts, set in initViews and in onSocketPic.
     */
    @ViewById(R.id.normal_topbar_righttext)TextView rightText;
    @ViewById(R.id.up_down_tv)IconTextView upDownIcon;

    /**
     * Folder holding the page images. When it is empty on start, the file must be sent first;
     * onSocketFile fills it in later.
     */
    private String socketFolderPath;

    /**
     * Local path of the file that FileSender sends when the page images are not yet available.
     */
    private String clickedFilePath;

    /**
     * Sorted listing of socketFolderPath, so index i is page i + 1.
     */
    private List<String> picturePaths;

    private List<FileImageModel> imageModels = new ArrayList<>();

    /**
     * Created lazily by setupThumbnailList and null until refreshCurrentImage first runs.
     */
    private BaseAdapter thumbnailAdapter;

    /**
     * Zero-based page index; every value sent to the peer is this plus one.
     */
    private int currentPosition;//首次获取的展示图目录索引

    private String fileTitle;//文件标题

    private String currentImagePath = "";

    /**
     * 1 means the thumbnails and top bar are visible, 2 means both are hidden.
     */
    private int topBarState = 1;

    /**
     * Set by a "BeginShow" message or by a "12" reply whose IsCanClose is "true". For PPT it gates
     * navigation, annotation and leaving.
     */
    private boolean pptOpened = false;

    private String fileName;

    private int fileType;

    private Uri placeholderUri;

    /**
     * Built once in the back-key handler and reused; a "95" message replaces it with the error
     * dialog.
     */
    private AlertDialog exitDialog;

    /**
     * Key shared by SendingFileManager, IntStore, countMap and the incoming picture and file
     * callbacks.
     */
    private String uuid;

    /**
     * Starts at creation time, so button presses in the first 300 ms after that are ignored as
     * well.
     */
    private long lastNavTime = System.currentTimeMillis();//记录上下翻页时间

    /**
     * Sent as IsSendImage in the PPT open command. It is 1 while the file is being sent, or when
     * the stored page count differs from the images on disk.
     */
    private int sendImageFlag = 0;//新文件/非新文件标志

    /**
     * For PPT, MoreTaskActivity opens only once this is true. It is set when all pictures have
     * arrived, when the counts match, or when a page message is accepted.
     */
    private boolean pageSynced = false;//页码是否同步

    /**
     * The first non-BeginShow "05" message is swallowed while this is 0; closeAndFinish resets it.
     */
    private int messageCount = 0;

    /**
     * Source of the last page change: 1 for the back button, 2 for advance, 0 for a thumbnail tap.
     */
    private int navDirection;

    private boolean initialPage = true;//判断第一张图逻辑

    /**
     * The first picture from onSocketPic builds the full list of placeholder models; later
     * pictures only fill in paths.
     */
    private boolean firstLoad = true;

    /**
     * Runs after view injection. It reads the intent, publishes session fields to K12Application,
     * then either starts sending the file or loads pages already on disk.
     */
    @AfterViews void initViews(){
        placeholderUri = Uri.parse("res://" + this.getPackageName() + "/2131492914");
        K12Application.getInstance().lastUrl = "image";//记录上个页面进入的是image
        // The badge text is a private-use icon string, so it shows as a glyph only with this font.
        Typeface iconTypeFace = Typeface.createFromAsset(getAssets(),"iconfont/fontello.ttf");
        editBadge.setTypeface(iconTypeFace);
        editBadge.setText(getResources().getString(R.string.icon_pizhu));
        if (fileType == 3) {
            rightText.setTextSize(16);
            rightText.setTextColor(ContextCompat.getColor(this, R.color._ff3b30));
            rightText.setBackgroundColor(ContextCompat.getColor(this, R.color._ffffff));
        }
        // The main image is sized to the full screen width and height.
        int w = DisplayUtil.getScreenSize(this)[0];
        int h = DisplayUtil.getScreenSize(this)[1];

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) naviImage.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = w;
        naviImage.setLayoutParams(layoutParams);

        clickedFilePath = getIntent().getStringExtra("click_file_path");//初始化点击item的文件路径
        socketFolderPath = getIntent().getStringExtra("socket_file");
        fileName = getIntent().getStringExtra("file_name");
        fileType = getIntent().getIntExtra("file_type", -1);
        uuid = getIntent().getStringExtra("uuid");
        currentPosition = getIntent().getIntExtra("position", 0);//点击item的索引
        // Records the starting index for this uuid so other screens can read the last page viewed.
        K12Application.getInstance().countMap.put(uuid, currentPosition);
        fileTitle = getIntent().getStringExtra("name");//获取展示图名字
        titleText.setText(fileTitle);
        // These three application fields describe the open session; closeAndFinish sets them back
        // to "", -1 and "".
        K12Application.getInstance().sessionId = fileName;
        K12Application.getInstance().selectedIndex = fileType;
        K12Application.getInstance().mediaTaskKey = uuid;
        LogUtil.logVerbose("ImageNaviActivity folderpath = " + socketFolderPath);

        // An empty folder path means no page images are available yet, so the file goes through
        // FileSender and the progress dialog waits for pictures.
        if(TextUtils.isEmpty(socketFolderPath)){//socketFolderPath为空,则共享该文件,分为发过和没发过两种情况
            sendImageFlag = 1;
            // The dialog stays up until onSocketPic, onSocketFile or a send error dismisses it.
            showProgress("", "文件传输中...");//显示传输进度对话框
            // Handles back while the progress dialog is showing. PPT cannot leave here, and other
            // types must confirm. Returning false leaves the key unconsumed, so the dialog's own
            // handling still runs.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Checking a repeat count of 0 makes a held key act once.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        if (fileType == 3) {
                            showToast("PPT正在传输或者转换,无法退出,请稍等");
                        } else {
                                // The confirm dialog is created on the first press and reused on
                                // later presses.
                                if (exitDialog == null) {
                                    exitDialog = new AlertDialog.Builder(ImageNaviActivity.this).setTitle("退出")
                                            .setMessage("文件正在传输中,确定要退出吗?")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Both dialogs are dismissed before closeAndFinish
                                                    // sends the close command and ends the activity.
                                                    dialog.dismiss();
                                                    dismissProgressDialog();
                                                    closeAndFinish();

                                                }
                                            }).setNegativeButton("取消", null).create();
                                    exitDialog.setCanceledOnTouchOutside(true);
                                }
                                exitDialog.show();
                            }
                    }
                    return false;
                }
            });
            // Three cases. A uuid already marked as succeeded sends nothing and only waits for
            // pictures. A pending uuid not yet marked gets sent. A uuid in neither set goes to the
            // else branch and is sent.
            if (SendingFileManager.getInstance().containsSuccessFile(uuid) || SendingFileManager.getInstance()//判断是否发过
                    .isPendingFile(uuid)) {
                if (!SendingFileManager.getInstance().containsSuccessFile(uuid)) {//若未发送成功,则发送
                    // Bundles the send name, local path, uuid and title for FileSender.
                    FileTransferInfo fileTransferInfo = new FileTransferInfo(fileName, clickedFilePath, uuid, fileTitle);
                    final FileSender fileSender = new FileSender(this, fileTransferInfo);
                    sendImageFlag = 1;
                    // The uuid is marked as succeeded before the sending thread starts, and
                    // unmarked if the send fails.
                    SendingFileManager.getInstance().addSuccessFile(uuid);
                    // Only onError acts: it clears the success mark so a later visit sends again,
                    // closes the progress dialog and shows the error text.
                    fileSender.setListener(new FileSender.FileSenderListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(long current, long total) {

                        }

                        @Override
                        public void onFinish(FileTransferInfo fileTransferInfo) {

                        }

                        @Override
                        public void onError(Throwable throwable, FileTransferInfo fileTransferInfo) {
                            SendingFileManager.getInstance().removeSuccessFile(uuid);
                            dismissProgressDialog();
                            showToast(throwable.getMessage());
                        }
                    });
                    // The send runs on its own thread so the UI thread is not blocked during the
                    // transfer.
                    new Thread(fileSender).start();
                }
            } else {//若没发过,则发送
                LogUtil.logVerbose("ImageNaviActivity 空空空");
                // Same send as above, for a uuid that was never sent or queued.
                FileTransferInfo fileTransferInfo = new FileTransferInfo(fileName, clickedFilePath, uuid, fileTitle);
                final FileSender fileSender = new FileSender(this, fileTransferInfo);
                sendImageFlag = 1;
                SendingFileManager.getInstance().addSuccessFile(uuid);
                fileSender.setListener(new FileSender.FileSenderListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onFinish(FileTransferInfo fileTransferInfo) {

                    }

                    @Override
                    public void onError(Throwable throwable, FileTransferInfo fileTransferInfo) {
                        SendingFileManager.getInstance().removeSuccessFile(uuid);
                        dismissProgressDialog();
                        showToast(throwable.getMessage());
                    }
                });
                new Thread(fileSender).start();
            }
        }else{//存在socketFolderPath,即已经加载过文件或者在传递图片过程发送展示图命令
            if (fileType == 3) {
                // Compares the page count stored for this uuid with the image files present. For
                // example, 12 stored and 8 files shows "8/12" and sets IsSendImage to 1; 12 and 12
                // marks pageSynced.
                int pageCount = IntStore.getInstance().get(uuid);
                int imageCount = Utils.listFilesSorted(socketFolderPath).size();
                if (imageCount != pageCount) {
                    sendImageFlag = 1;
                } else {
                    pageSynced = true;
                }
                rightText.setText(String.format("%1$s/%2$s", "" + imageCount, "" + pageCount));
            }
            loadImages();
        }
    }

    /**
     * Builds one model per file in sorted order, checks the one at currentPosition, records its
     * path and shows it. Models are appended to imageModels.
     */
    private void loadImages() {
        picturePaths = Utils.listFilesSorted(socketFolderPath);
        try {
            // Asks the peer to open the file at currentPosition before the local list is built. A
            // failed send is only logged, so the images still load.
            sendPageNavigation(fileType, currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(currentPosition == 0){
            if (picturePaths != null && picturePaths.size() > 0) {
                for (int i = 0; i < picturePaths.size(); i++) {//遍历图片路径集合
                    if (i == 0) {
                        imageModels.add(new FileImageModel("file://" +
                                picturePaths.get(i), true));//存好每张图的路径和checked情况,默认第一张被选中
                        currentImagePath = "file://" + picturePaths.get(i);//获得当前浏览的文件路径
                    } else {
                        imageModels.add(new FileImageModel("file://" +
                                picturePaths.get(i), false));
                    }
                }
                refreshCurrentImage();
            }
        }else{
            if (picturePaths != null && picturePaths.size() > 0) {
                for (int i = 0; i < picturePaths.size(); i++) {//遍历图片路径集合
                    if (i == currentPosition) {
                        imageModels.add(new FileImageModel("file://" +
                                picturePaths.get(i), true));//存好每张图的路径和checked情况,当前索引被选中
                        currentImagePath = "file://" + picturePaths.get(i);//获得当前浏览的文件路径
                    } else {
                        imageModels.add(new FileImageModel("file://" +
                                picturePaths.get(i), false));
                    }
                }
                refreshCurrentImage();
                // For word/pdf opened at a later page, the 1-based page number is sent again;
                // index 4 sends NumImage 5.
                if (fileType != 3) {
                    try {
                        sendNumImage(currentPosition+1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One handler for six views, dispatched on the clicked view id.
     */
    @Click({R.id.img_back_btn,
            R.id.img_advace_btn,R.id.icon_edit_tv,
            R.id.up_down_tv,R.id.normal_topbar_back,
            R.id.imagenavi_action_bar}) void onViewClicked(View v){
        switch (v.getId()){
            case R.id.imagenavi_action_bar:
                //打开更多操作页面
                if (fileType == 3 && !pageSynced) {
                    showToast("PPT正在操作,请稍等");
                    return;
                }
                MoreTaskActivity_.intentBuilder(this)
                        .extra("UUID",uuid)
                        .extra("type","image")
                        .start();
                break;
            case R.id.normal_topbar_back:
                onBackPressed();
                break;
            case R.id.icon_edit_tv:
                //点击批注按钮
                //准备批注的文件的路径
                LogUtil.logVerbose("checkimagepath = "+currentImagePath);
                // PPT pages cannot be annotated until the peer reports the show has begun.
                if(fileType == 3 && !pptOpened){
                    showToast("PPT正在打开,请稍等");
                    break;
                }
                if(TextUtils.isEmpty(currentImagePath)||currentImagePath.length()==7){
                    showToast("暂无图片可以批注");
                }else{
                    // Both branches open TuyaActivity with from 4 and drawing enabled;
                    // resource_type is 1 for PPT and 0 otherwise.
                    if(fileType == 3){
                        TuyaActivity_.intentBuilder(this)
                                .extra("files",currentImagePath)
                                .extra("from",4)
                                .extra("resource_type",1)
                                .extra("can_draw", true)
                                .start();
                    }else{
                        TuyaActivity_.intentBuilder(this)
                                .extra("files",currentImagePath)
                                .extra("from",4)
                                .extra("resource_type",0)
                                .extra("can_draw", true)
                                .start();
                    }
                }
                break;
            case R.id.img_back_btn:
                //图片浏览界面点击图片向左滑动切换点击事件
                if (!pptOpened && fileType == 3) {
                    showToast("PPT正在打开,请稍等");
                    break;
                }
                // Debounce: presses less than 300 ms after the last accepted one are dropped. The
                // time is updated only on acceptance, so presses at 200 ms and then 350 ms drop
                // the first and take the second.
                if (System.currentTimeMillis() - lastNavTime < 300) {
                    break;
                }
                try {
                    navDirection = 1;
                    lastNavTime = System.currentTimeMillis();

                    // For PPT this only asks the peer for the previous page. The local page moves
                    // when the peer's "05" reply arrives in onSocketMessage.
                    if (fileType == 3) {
                        sendPageChange(1, 0, 0);
                    } else {
                        // For word/pdf the page moves locally. Back stops at the first page by
                        // returning, while advance wraps around.
                        imageModels.get(currentPosition).setChecked(false);
                        if (currentPosition != 0) {
                            currentPosition--;
                        } else return;
                        imageModels.get(currentPosition).setChecked(true);
                        thumbnailAdapter.notifyDataSetChanged();
                        Utils.loadImageAuto(naviImage, imageModels.get(currentPosition).getFilePath());
                        currentImagePath = imageModels.get(currentPosition).getFilePath();
                        thumbnailList.scrollToPosition(currentPosition);
                        // Sends the new 1-based page so the peer follows.
                        sendNumImage(currentPosition + 1);
                        K12Application.getInstance().countMap.put(uuid, currentPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img_advace_btn:
                //图片浏览界面点击图片向右滑动切换点击事件
                if (!pptOpened && fileType == 3) {
                    showToast("PPT正在打开,请稍等");
                    break;
                }
                if (System.currentTimeMillis() - lastNavTime < 300) {
                    break;
                }
                try {
                    lastNavTime = System.currentTimeMillis();
                    navDirection = 2;
                    if (fileType == 3) {
                        // For PPT, asks the peer for the next page and waits for its reply.
                        sendPageChange(0, 1, 0);
                    } else {
                        imageModels.get(currentPosition).setChecked(false);
                        // Advance wraps from the last page to the first: with 5 pages, index 4
                        // goes to 0 and sends NumImage 1.
                        if (currentPosition != imageModels.size() - 1) {
                            currentPosition++;
                        } else {currentPosition = 0;}

                        imageModels.get(currentPosition).setChecked(true);
                        thumbnailAdapter.notifyDataSetChanged();
                        Utils.loadImageAuto(naviImage, imageModels.get(currentPosition).getFilePath());
                        currentImagePath = imageModels.get(currentPosition).getFilePath();
                        thumbnailList.scrollToPosition(currentPosition);
                        sendNumImage(currentPosition + 1);
                        K12Application.getInstance().countMap.put(uuid, currentPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.up_down_tv:
                //点击小图显示/隐藏小图按钮事件
                if(topBarState == 1){
                    topBarState = 2;
                    thumbnailList.setVisibility(View.GONE);
                    topBar.setVisibility(View.GONE);
                    upDownIcon.setText(getResources().getString(R.string.icon_up));
                }else{
                    topBarState = 1;
                    thumbnailList.setVisibility(View.VISIBLE);
                    upDownIcon.setText(getResources().getString(R.string.icon_down));
                    topBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Without a socket connection it leaves at once. A PPT that has not opened asks the peer with
     * a "12" query, and onSocketMessage closes when the reply allows it.
     */
    @Override
    public void onBackPressed() {
        if (!SocketSender.getInstance().isConnected()) {
            closeAndFinish();
        } else if (fileType == 3) {
            if (pptOpened) {//PPT已打开
                closeAndFinish();
            } else {
                try {
                    showToast("PPT正在打开,无法退出");
                    sendCanCloseQuery();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {//不是PPT,直接退出
            closeAndFinish();
        }
    }

    /**
     * Sends the close command that matches the type, saves the page index, clears the session
     * fields and finishes. A failed send is only logged, so the activity still finishes.
     */
    public void closeAndFinish() {
        messageCount = 0;
        try {
            if(fileType == 3){
                sendClosePptCommand();
            }else{
                sendCloseWordPdfCommand();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the last viewed index under uuid after the screen is gone.
        K12Application.getInstance().countMap.put(uuid, currentPosition);
        K12Application.getInstance().sessionId = "";
        K12Application.getInstance().selectedIndex = -1;
        K12Application.getInstance().mediaTaskKey = "";
        finish();
    }

    /*询问是否可以关闭PPT*/
    private void sendCanCloseQuery() throws UnsupportedEncodingException,JSONException{
        JSONObject sendJson = new JSONObject();
        sendJson.put("FileName",fileName);
        // The length is the UTF-8 byte count, not the character count; a two-character Chinese
        // file name adds 6 bytes, not 2.
        SocketHead socketHead = new SocketHead("12", 1, sendJson.toString().getBytes("utf-8").length, 1);
        SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), sendJson.toString().getBytes("utf-8")}));
    }

    //关闭PPT
    private void sendClosePptCommand() throws UnsupportedEncodingException,JSONException{
        //状态命令关闭文件
        LogUtil.logVerbose("imagenaviactivity closePPTFileCommd filename = " + fileName);
        JSONObject closeJson = new JSONObject();
        closeJson.put("FileName", fileName);//文件名
        // OnOff -1 closes the file; the same "05" head type carries PPT page changes.
        closeJson.put("OnOff", -1);
        LogUtil.logVerbose("ImageNaviActivity"+closeJson.toString());
        SocketHead socketHead = new SocketHead("05", 1, closeJson.toString().getBytes("utf-8").length, 1);
        SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(),closeJson.toString().getBytes("utf-8")}));
    }

    //关闭word pdf
    private void sendCloseWordPdfCommand() throws UnsupportedEncodingException,JSONException{
        //状态命令关闭文件
        LogUtil.logVerbose("imagenaviactivity closeWordPdfFileCommd filename = " + fileName);
        JSONObject closeJson = new JSONObject();
        closeJson.put("FileName",fileName);//文件名
        // Word/pdf close uses the "06" head with OnOff -1, the same type that sendNumImage uses
        // for page numbers.
        closeJson.put("OnOff",-1);
        LogUtil.logVerbose("ImageNaviActivity"+"closeWordPdfFileCommd"+closeJson.toString());
        SocketHead socketHead = new SocketHead("06", 1, closeJson.toString().getBytes("utf-8").length, 1);
        SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(),closeJson.toString().getBytes("utf-8")}));
    }

    /**
     * Puts exactly one key in PageChange: previous wins over next, and otherwise NumberPage is
     * used. For example, (0, 0, 3) gives {"FileName":..., "PageChange":{"NumberPage":3}}.
     */
    private void sendPageChange(int previous, int next, int numberPage) throws UnsupportedEncodingException,JSONException{
        //同步翻页
        LogUtil.logVerbose("imagenaviactivity filename = " + fileName);
        JSONObject pageJson = new JSONObject();
        pageJson.put("FileName", fileName);
        JSONObject PageChange = new JSONObject();
        if(previous == 1){
            PageChange.put("PptPreviousPage", 1);//上一页
        }else if(next == 1){
            PageChange.put("PptNextPage", 1);
        }else{
            PageChange.put("NumberPage", numberPage);
        }
        pageJson.putOpt("PageChange", PageChange);
        LogUtil.logVerbose("ImageNaviActivity" + pageJson.toString());
        SocketHead socketHead = new SocketHead("05", 1, pageJson.toString().getBytes("utf-8").length, 1);
        SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), pageJson.toString().getBytes("utf-8")}));
    }

    //同步word/pdf页码
    private void sendNumImage(int numImage) throws UnsupportedEncodingException,JSONException{
        LogUtil.logVerbose("imagenaviactivity filename = " + fileName);
        JSONObject numimageJson = new JSONObject();
        numimageJson.put("FileName", fileName);//文件名
        numimageJson.put("OnOff", 1);
        numimageJson.put("NumImage", numImage);
        LogUtil.logVerbose("ImageNaviActivity commdWordCommd" + numimageJson.toString());
        SocketHead socketHead = new SocketHead("06", 1, numimageJson.toString().getBytes("utf-8").length, 1);
        SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(),numimageJson.toString().getBytes("utf-8")}));
    }

    void refreshCurrentImage() {
        if (currentImagePath.length() > 7) {
            Utils.loadImageAuto(naviImage, currentImagePath);
        }
        setupThumbnailList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the adapter and layout manager on the first call; later calls only ask the list to
     * rebind.
     */
    void setupThumbnailList(){
        if (thumbnailAdapter == null) {
            thumbnailAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    // Checked and unchecked items use different layouts, so the image view id
                    // differs; both show the 1-based page number.
                    if (imageModels.get(position).isChecked()) {//若被选中
                        SimpleDraweeView normalImg = (SimpleDraweeView) holder.findView(R.id.checked_img_navi_dv);//判断选中后的展示图状态
                        TextView positionTv = (TextView) holder.findView(R.id.tvPosition);
                        positionTv.setText("" + (position + 1));
                        if(fileType != 3){
                            Utils.loadImageAuto(normalImg,imageModels.get(position).getFilePath());
                        }else{
                            // A PPT page not yet received still has the 7-character placeholder
                            // path, so it shows placeholderUri instead.
                            if(imageModels.get(position).getFilePath().length() > 7){
                                Utils.loadImageAuto(normalImg,imageModels.get(position).getFilePath());
                            }else{
                                normalImg.setImageURI(placeholderUri);
                            }
                        }
                    } else {
                        SimpleDraweeView normalImg = (SimpleDraweeView) holder.findView(R.id.normal_img_navi_dv);
                        TextView positionTv = (TextView) holder.findView(R.id.tvPosition);
                        positionTv.setText("" + (position + 1));
                        if(fileType != 3){
                            Utils.loadImageAuto(normalImg,imageModels.get(position).getFilePath());
                        }else{
                            if(imageModels.get(position).getFilePath().length() > 7){
                                Utils.loadImageAuto(normalImg,imageModels.get(position).getFilePath());
                            }else{
                                normalImg.setImageURI(placeholderUri);
                            }
                        }
                    }
                }

                @Override
                public int getViewType(int position) {
                    // The view type is the layout id, so changing the checked flag and notifying
                    // switches an item's layout.
                    if (imageModels.get(position).isChecked()){
                        return R.layout.item_checked_imag_navi_rv;
                    }else{return R.layout.item_image_navi_rv;}
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return imageModels.size();
                }

                @Override
                public void onItemClick(View clickedView, int clickedPosition) {
                    if(!pptOpened && fileType == 3){
                        showToast("PPT正在打开,请稍等");
                        return;
                    }
                    if (currentPosition != clickedPosition) {//若点击位置和当前浏览位置不同
                        imageModels.get(currentPosition).setChecked(false);//设置当前浏览位置的default状态
                        imageModels.get(clickedPosition).setChecked(true);//设置点击位置的选中状态
                        currentPosition = clickedPosition;//更新当前浏览位置
                        Utils.loadImageAuto(naviImage, imageModels.get(clickedPosition).getFilePath());

                        if (fileType == 3) {
                            try {
                                // Sends the tapped page as 1-based; tapping the third thumbnail,
                                // position 2, sends NumberPage 3.
                                sendPageChange(0, 0, clickedPosition + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                sendNumImage(clickedPosition + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        currentImagePath = imageModels.get(clickedPosition).getFilePath();
                        notifyDataSetChanged();//展示图列表加载新数据
                        navDirection = 0;
                        K12Application.getInstance().countMap.put(uuid, currentPosition);
                    }
                }
            };
            LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            thumbnailList.setLayoutManager(lm);
            thumbnailList.setAdapter(thumbnailAdapter);
        } else {
            thumbnailAdapter.notifyDataSetChanged();
        }
    }

    //收到其他类型的socket消息，传递给活动具体的类
    @Override
    protected void onSocketMessage(SocketHead socketHead, String body) {
        // Dispatches on the head's command type; each type not handled below is left to the base
        // class.
        super.onSocketMessage(socketHead, body);
        LogUtil.logVerbose("ImageNaviActivity body = " + new String(body));
        String commdType = socketHead.getCommdType();
        if ("05".equals(commdType)) {
            // "BeginShow" marks the PPT open and sends the current page, so the peer starts on the
            // page shown here.
            if ("BeginShow".equals(body)) {
                pptOpened = true;
                if (fileType == 3) {//转换完毕后同步页码
                    try {
                        sendPageChange(0, 0, currentPosition + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {//根据页码指令来改变当前浏览位置
                if (currentPosition > 0) {
                    if (initialPage) {
                        initialPage = false;
                    }
                }

                // The first page message after entering, or after closeAndFinish resets the count,
                // is dropped. Later messages mark pageSynced and move the page.
                if (messageCount == 0) {//阻止初次进入时收到页码默认为1的ppt指令
                    messageCount += 1;
                } else {
                    pageSynced = true;
                    JSONObject statusJson;
                    try {
                        statusJson = new JSONObject(body);
                        // CurrentPageNumber is 1-based and currentPosition is 0-based, so a
                        // reported page 3 selects index 2. A body that is not JSON ends in the
                        // catch below, and a page outside imageModels is ignored.
                        int newPosition = statusJson.optInt("CurrentPageNumber") - 1;
                        if (newPosition < 0 || newPosition >= imageModels.size()) return;
                        imageModels.get(currentPosition).setChecked(false);
                        currentPosition = newPosition;
                        imageModels.get(currentPosition).setChecked(true);
                        thumbnailAdapter.notifyDataSetChanged();
                        Utils.loadImageAuto(naviImage, imageModels.get(currentPosition).getFilePath());
                        currentImagePath = imageModels.get(currentPosition).getFilePath();
                        thumbnailList.scrollToPosition(currentPosition);
                        K12Application.getInstance().countMap.put(uuid, currentPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } else if ("25".equals(commdType)) {
            // A "25" message for this uuid sends the open command again at page 1. The local
            // variable named uuid shadows the field, hence this.uuid.
            try {
                JSONObject headerJson = new JSONObject(body);
                String uuid = headerJson.optString("UUID");
                if (uuid.equals(this.uuid)) {
                    sendPageNavigation(fileType, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("11".equals(commdType)) {
            // "11" reuses the progress dialog to tell the user the file has too many pages; the
            // dialog then stays up.
            showProgress("提示", "很抱歉，由于您的文件页数过多，我们暂不支持打开此文件。请点击返回退出该页面");
        } else if ("12".equals(commdType)) {
            // Reply to sendCanCloseQuery, used only when FileName matches. Here optString turns a
            // JSON boolean true into "true" as well.
            try {
                JSONObject close = new JSONObject(body);
                String name = close.optString("FileName");
                if (fileName.equals(name)) {
                    if("true".equals(close.optString("IsCanClose"))){
                        pptOpened = true;
                        closeAndFinish();
                    } else {
                        pptOpened = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("95".equals(commdType)) {
            // "95" shows an error dialog that outside touches cannot cancel; confirming it closes
            // the file and leaves.
            exitDialog = new AlertDialog.Builder(ImageNaviActivity.this).setTitle("异常提示").setMessage("PC处理文件异常，接收文件失败，"
                    + "\\n" + "请稍后再试～")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dismissProgressDialog();
                            closeAndFinish();

                        }
                    }).create();
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        }
    }

    //socket传输图片
    @Override
    protected void onSocketPic(String picPath, String receivedUUID, int picTotalCount,int picCurrentCount) {
        // The progress dialog is dismissed for any picture, even one whose uuid does not match.
        dismissProgressDialog();
        LogUtil.logVerbose("ImageNaviActivitypicpath = " + picPath + " picCurrentCount = " + picCurrentCount);
        if (receivedUUID.equals(uuid)) {
            // Pages are in sync once the latest picture number equals the total, for example 10 of
            // 10.
            if (picCurrentCount == picTotalCount) {//页码同步
                pageSynced = true;
            }
            rightText.setText(String.format("%1$s/%2$s","" + picCurrentCount,""+picTotalCount));
            if(firstLoad){
                firstLoad = false;
                // The first picture builds picTotalCount placeholder models with page 1 checked,
                // so the strip shows every page before it arrives. For example, a total of 10
                // gives 10 models.
                for(int i = 0; i < picTotalCount; i++){
                    if(i == 0){
                        imageModels.add(new FileImageModel("file://",true));
                    }else{
                        imageModels.add(new FileImageModel("file://",false));
                    }
                }
                // picCurrentCount is 1-based, so picture 3 fills model index 2.
                imageModels.get(picCurrentCount - 1).setFilePath("file://" + picPath);
                if(picCurrentCount - 1 == 0){
                    currentImagePath = "file://" + picPath;
                    LogUtil.logVerbose("ImageNaviActivity checkImagePath = " + currentImagePath);
                }
                refreshCurrentImage();
            }else{
                // A later picture only fills its slot; if that slot is the page on screen, the
                // main image switches to it.
                boolean isChecked = imageModels.get(picCurrentCount - 1).isChecked();
                imageModels.get(picCurrentCount - 1).setFilePath("file://" + picPath);
                if(isChecked){
                    currentImagePath = "file://" + picPath;
                    LogUtil.logVerbose("ImageNaviActivity checkImagePath = " + currentImagePath);
                }
                refreshCurrentImage();
            }
        }
    }

    @Override
    protected void onSocketFile(String path, String receivedUUID) {
        // The whole folder is ready; it is cached under its uuid in cacheMap and loaded like a
        // folder passed in the intent.
        dismissProgressDialog();
        if (uuid.equals(receivedUUID)) {
            socketFolderPath = path;
            K12Application.getInstance().cacheMap.put(receivedUUID, path);
            loadImages();
        }
    }

    /**
     * Types 1 and 2 send an "06" command with NumImage; type 3 sends a "05" command with
     * IsSendImage and a NumberPage change; other types send nothing. For example, type 3, index 0
     * and a flag of 1 give IsSendImage 1 and NumberPage 1.
     */
    private void sendPageNavigation(int fileType, int pagePosition) throws UnsupportedEncodingException, JSONException{
        if (fileType == 1 || fileType == 2) {
            JSONObject pdfJsonObject = new JSONObject();
            pdfJsonObject.put("FileName", fileName);//文件名
            pdfJsonObject.put("NumImage", pagePosition + 1);//页码
            pdfJsonObject.put("OnOff", 1);
            LogUtil.logVerbose("ketang mai fragment word pdf commd json = " + pdfJsonObject.toString());
            SocketHead socketHead = new SocketHead("06", 1, pdfJsonObject.toString().getBytes("utf-8").length, 1);
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), pdfJsonObject.toString().getBytes("utf-8")}));
        } else if (fileType == 3) {
            JSONObject pptJsonObject = new JSONObject();
            pptJsonObject.put("FileName", fileName);//文件名
            pptJsonObject.put("OnOff", 1);
            pptJsonObject.put("CellNumber", 0);
            pptJsonObject.put("IsSendImage", sendImageFlag);
            JSONObject pageChange = new JSONObject();
            pageChange.put("NumberPage", pagePosition + 1);
            pptJsonObject.putOpt("PageChange", pageChange);
            LogUtil.logVerbose("ketang mai fragment ppt commd json = " + pptJsonObject.toString());
            SocketHead socketHead = new SocketHead("05", 1, pptJsonObject.toString().getBytes("utf-8").length, 1);
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), pptJsonObject.toString().getBytes("utf-8")}));
        }
    }
}
