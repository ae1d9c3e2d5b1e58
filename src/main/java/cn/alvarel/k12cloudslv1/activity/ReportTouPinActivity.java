/*
 * Shows a list of captured report images full screen and mirrors the chosen one to a peer over a
 * socket. The intent extras supply the image paths and a page type, and the page type decides
 * which right-hand menu entries are built; each menu position selects the path at the same
 * position. Picking an entry decodes and shows that image and, when the socket is connected,
 * either uploads the file or, if it was uploaded before, sends only its name; a type "25" reply
 * naming the current file also triggers that name send. Zoom and pan changes on the canvas become
 * view-rectangle commands, and going back sends a close-file command and frees the bitmap.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.BaseTuyaActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SerialExecutor;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.canvasview.PinchZoomCanvasView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

@EActivity(R.layout.activity_report_tou_pin)
public class ReportTouPinActivity extends BaseTuyaActivity {

    @ViewById(R.id.rlvRightMenu)
    RecyclerView rightMenuView;

    @ViewById(R.id.canvas_view)
    PinchZoomCanvasView canvasView;

    /**
     * A value of 1 builds the three-entry menu; any other value, including 0 when the extra is
     * missing, builds the five-entry menu.
     */
    private int pageType;
    /**
     * Read by the position of the selected menu entry, so position n in the menu shows the nth
     * path.
     */
    private List<String> capturePaths;
    /**
     * Width and height in pixels; used both as the height limit for decoding and as the
     * lower-right screen corner mapped into image coordinates.
     */
    private float[] screenSize;
    private List<ReportMenuItem> menuItems = new ArrayList<>();
    /**
     * Starts at 0 to match the first showCapture(0) call.
     */
    private int selectedIndex = 0;
    /**
     * Both set in openMenuItem and then used for upload, the name and close commands, and for
     * matching type "25" replies.
     */
    private String currentPath;
    private String currentFileName;
    /**
     * The top-left screen corner, mapped together with screenSize on every matrix change;
     * mappedOrigin and mappedScreenSize are output buffers reused on each change.
     */
    private float[] originPoint = {0, 0};
    private float[] mappedOrigin = new float[2];
    private float[] mappedScreenSize = new float[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect if called before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @AfterExtras
    void readExtras() {
        // Assumes the extras bundle exists; getInt returns 0 when "type" is absent.
        capturePaths = getIntent().getExtras().getStringArrayList("capture_path");
        pageType = getIntent().getExtras().getInt("type");
    }

    @AfterViews
    void initViews() {
        // Order matters: the menu must exist before the adapter reads its size, and screenSize
        // must be set before showCapture, because displayImage divides by screenSize[1].
        initMenuItems();
        initRecyclerView();
        screenSize = getScreenSize();
        showCapture(0);
    }

    private float[] getScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return new float[]{wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight()};
    }

    private void initMenuItems() {
        // The first entry is shared by both page types; page type 1 adds two more entries, any
        // other type adds four.
        menuItems.add(new ReportMenuItem("\u7edf\u8ba1",
                R.mipmap.report_ic_statistics_normal, R.mipmap.report_ic_statistics_pressed, false));
        if (pageType == 1) {
            menuItems.add(new ReportMenuItem("S-P",
                    R.mipmap.report_ic_rank_normal, R.mipmap.report_ic_rank_pressed, false));
            menuItems.add(new ReportMenuItem("\u5206\u6790",
                    R.mipmap.report_ic_result_normal, R.mipmap.report_ic_result_pressed, false));
        } else {
            menuItems.add(new ReportMenuItem("\u6392\u540d",
                    R.mipmap.report_ic_rank_normal, R.mipmap.report_ic_rank_pressed, false));
            menuItems.add(new ReportMenuItem("\u5206\u6bb5",
                    R.mipmap.report_ic_segmentation_normal, R.mipmap.report_ic_segmentation_pressed, false));
            menuItems.add(new ReportMenuItem("\u6210\u7ee9\u8868",
                    R.mipmap.report_ic_scores_normal, R.mipmap.report_ic_scores_pressed, false));
            menuItems.add(new ReportMenuItem("\u5377\u9762",
                    R.mipmap.report_ic_result_normal, R.mipmap.report_ic_result_pressed, false));
        }
    }

    private void initRecyclerView() {
        // The adapter reads menuItems and selectedIndex directly, so notifyDataSetChanged is
        // enough to move the highlight.
        rightMenuView.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                holder.setText(R.id.item_title, menuItems.get(position).getTitle());
                ImageView iconView = (ImageView) holder.findView(R.id.item_icon);
                // The highlight follows selectedIndex only; ReportMenuItem.selected is a separate
                // flag for whether the file was already uploaded.
                if (selectedIndex == position) {
                    iconView.setBackgroundResource(menuItems.get(position).getPressedIconRes());
                } else {
                    iconView.setBackgroundResource(menuItems.get(position).getNormalIconRes());
                }
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_analy_tight_menu;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return menuItems.size();
            }

            @Override
            public void onItemClick(View view, int position) {
                // Tapping the entry already shown does nothing, so the image is not decoded again
                // and nothing is resent.
                if (selectedIndex == position) {
                    return;
                }
                selectedIndex = position;
                notifyDataSetChanged();
                showCapture(selectedIndex);
            }
        });
        rightMenuView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }
    
    private void showCapture(int index) {
        // With no paths the canvas is left as it is and nothing is sent.
        if (capturePaths == null || capturePaths.isEmpty()) {
            return;
        }
        displayImage(capturePaths.get(index));
        // openMenuItem reads selectedIndex rather than index; both are equal in every call here.
        if (isSocketConnected()) {
            openMenuItem();
        }
    }

    private void displayImage(String path) {
        recycleBitmap();
        canvasView.clear();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null when the file cannot be decoded, and that case shares the
        // too-large branch. getHeight() is an int divided by a float, so on a 1920-px-high screen
        // a 19200-px image gives 10.0 and is refused, while 19199 px gives about 9.9995 and is
        // shown.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // 当图片高度超过屏幕高度十倍时，提示用户在pc上查看
        if (bitmap == null || bitmap.getHeight() / screenSize[1] >= 10) {
            showToast("\u56fe\u7247\u8fc7\u5927\uff0c\u8bf7\u5728pc\u67e5\u770b");
            canvasView.setImageBitmap(null);
        } else {
            canvasView.setImageBitmap(bitmap);
        }

        canvasView.setMaximumScale(5);
        // A new one-shot layout listener is added for each image; it registers the matrix listener
        // once the view has been laid out and then removes itself.
        canvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                canvasView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                    @Override
                    public void onMatrixChanged(RectF rect) {
                        // Inverting the display matrix maps screen points back to image points, so
                        // the screen corners become the visible image rectangle; at scale 2 with
                        // no translation, a 1080x1920 screen maps to (0,0) and (540,960).
                        Matrix tempMatrix = new Matrix();
                        canvasView.getDisplayMatrix().invert(tempMatrix);
                        tempMatrix.mapPoints(mappedOrigin, originPoint);
                        tempMatrix.mapPoints(mappedScreenSize, screenSize);
                        sendMatrixCommand(6, mappedOrigin, mappedScreenSize);
                    }
                });
                canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Runs after setup so the peer is told to reset for each newly shown image.
        resetView();
    }

    private void recycleBitmap() {
        // The drawable must be a BitmapDrawable for this cast. After recycle the bitmap can no
        // longer be drawn, so the view lets go of it first.
        if (canvasView != null && canvasView.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable)canvasView.getDrawable()).getBitmap();
            canvasView.setImageDrawable(null);
            if (bitmap != null) {
                bitmap.recycle();
                // System.gc() only requests a collection; the recycle call is what releases the
                // pixels.
                System.gc();
            }
        }
    }

    @Override
    protected void onSocketMessage(SocketHead socketHead, String result) {
        // Only command type "25" is handled; a reply whose FileName matches the current file leads
        // to the name send, and parse errors are printed and dropped.
        if ("25".equals(socketHead.getCommdType())) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (currentFileName.equals(jsonObject.optString("FileName"))) {
                    postFileName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created as a field of the activity, so its messages run on the main thread even when
     * FileSender reports from another thread. Code 1 leaves the waiting dialog up; postFileName
     * dismisses it later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showWaitingDialog();
                    break;
                case 1:
                    break;
                case 2:
                    dismissProgressDialog();
                    showToast(getString(R.string.post_file_fail));
                    break;
            }
        }
    };

    private void uploadFile() {
        // A new executor is created on every upload. The listener callbacks only post message
        // codes, keeping dialog and toast work on the main thread; progress is ignored.
        SerialExecutor serialExecutor = new SerialExecutor();
        FileSender fileSender = new FileSender(this, new FileTransferInfo(currentFileName, currentPath));
        serialExecutor.execute(fileSender);
        fileSender.setListener(new FileSender.FileSenderListener() {
            @Override
            public void onStart() {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(long transferredBytes, long totalSize) {

            }

            @Override
            public void onFinish(final FileTransferInfo fileInfo) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(final Throwable e, final FileTransferInfo fileInfo) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * 发送当前图片文件名称
     */
    private void postFileName() {
        // Marks the entry as uploaded, so later visits to it send only the name.
        menuItems.get(selectedIndex).setSelected(true);
        try {
            // The header carries type "15" and the body length as the UTF-8 byte count of the
            // name; the body follows it in the same array. The bytes sent are the same as those
            // logged.
            SocketHead head = new SocketHead("15", 1, currentFileName.getBytes("UTF-8").length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(), currentFileName.getBytes("UTF-8")});
            LogUtil.logDebug("postFileName result = " + new String(result));
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), currentFileName.getBytes("UTF-8")}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Dismisses the waiting dialog whether or not the send threw.
            dismissProgressDialog();
        }
    }

    /**
     * 重置视图
     */
    private void resetView() {
        // Returns the canvas to move mode, then sends command 5, which sendPointCommand turns into
        // a reset.
        canvasView.setInteractionMode(PinchZoomCanvasView.MODE_MOVE);
        sendPointCommand(5, 0, 0);
    }

    /**
     * 设置显示范围
     */
    private void sendMatrixCommand(int cmd, float[] ws, float[] dimenWH) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            json.put("ulX", ws[0]);
            json.put("ulY", ws[1]);
            json.put("lrX", dimenWH[0]);
            json.put("lrY", dimenWH[1]);
            // Type "17" is shared with sendPointCommand; the peer tells them apart by the cmd
            // field. ulX/ulY take the mapped top-left corner and lrX/lrY the mapped lower-right
            // corner.
            SocketHead head = new SocketHead("17", 1, json.toString().getBytes("UTF-8").length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(), json.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), json.toString().getBytes("UTF-8")}));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送坐标与缩放倍数命令
     */
    private void sendPointCommand(int cmd, float x, float y) {
        JSONObject json = new JSONObject();
        try {
            // 命令 5 表示重置：以命令 0、倍数 1 发送
            if (cmd == 5) {
                json.put("cmd", 0);
                json.put("multiple", 1);
            } else {
                json.put("cmd", cmd);
                json.put("multiple", canvasView.getScale());
            }
            json.put("x", x);
            json.put("y", y);
            SocketHead head = new SocketHead("17", 1, json.toString().getBytes("UTF-8").length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(), json.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), json.toString().getBytes("UTF-8")}));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传当前图片，已上传过则只发送文件名称
     */
    private void openMenuItem() {
        currentPath = capturePaths.get(selectedIndex);
        // The file name is derived from the path through Utils.fileUriToPath.
        currentFileName = Utils.fileUriToPath(currentPath);
        // The first visit to an entry uploads its file; later visits send only the name.
        if (!menuItems.get(selectedIndex).isSelected()) {
            uploadFile();
        } else {
            postFileName();
        }
    }

    @Click(R.id.ivRight)
    void onBackClick(View v) {
        switch (v.getId()) {
            case R.id.ivRight:
                onBackPressed();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closing happens first so the peer is told before the local bitmap is freed.
        closeFile();
        recycleBitmap();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 关闭文件
     */
    private void closeFile() {
        // Nothing is sent when no file was opened, for example when the socket was never
        // connected.
        if (!TextUtils.isEmpty(currentFileName)) {
            try {
                SocketHead head = new SocketHead("16", 1, currentFileName.getBytes("UTF-8").length, 1);
                byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(), currentFileName.getBytes("UTF-8")});
                LogUtil.logDebug("closeFile result = " + new String(result));
                SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), currentFileName.getBytes("UTF-8")}));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * One right-menu entry: a title, the icons for its normal and highlighted states, and a flag
     * set once its file has been uploaded. setSelected returns the item so calls can be chained.
     */
    private class ReportMenuItem {
        private String title;
        private int normalIconRes;
        private int pressedIconRes;
        private boolean selected;

        public ReportMenuItem(String title, int normalIconRes, int pressedIconRes, boolean selected) {
            this.title = title;
            this.normalIconRes = normalIconRes;
            this.pressedIconRes = pressedIconRes;
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public ReportMenuItem setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public int getNormalIconRes() {
            return normalIconRes;
        }

        public int getPressedIconRes() {
            return pressedIconRes;
        }
    }
}
