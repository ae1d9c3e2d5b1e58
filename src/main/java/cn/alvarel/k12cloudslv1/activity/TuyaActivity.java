/*
 * Shows a local image so the user can annotate it with freehand pen strokes or rectangles, and
 * mirrors each action to a remote device as socket packets: a SocketHead followed by a UTF-8 JSON
 * body or a file name. initViews reads the intent extras, derives the path, optionally announces
 * or uploads the file, and loads the bitmap. After the first layout it applies the edit mode and
 * starts reporting the visible image region whenever the zoom or pan matrix changes. Tool clicks
 * update the shared drawMode, currentTool and previousTool state that the draw callbacks and
 * highlight helpers read. Back, destroy and resume send the closing or re-announce packets, chosen
 * by fromSource and sendFlag.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseTuyaActivity;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SerialExecutor;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.ColorPickerView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.canvasview.PinchZoomCanvasView;

import java.io.UnsupportedEncodingException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 涂鸦 Activity
 */
@EActivity(R.layout.activity_tuya)
public class TuyaActivity extends BaseTuyaActivity {

    /**
     * 当前颜色
     */
    private int selectedColor;

    @ViewById(R.id.root_layout)
    RelativeLayout rootLayout;

    @ViewById(R.id.canvas_view)
    PinchZoomCanvasView canvasView;

    @ViewById(R.id.edit_layout)
    LinearLayout editLayout;

    @ViewById(R.id.icon_reset)
    BadgeView resetIcon;

    @ViewById(R.id.icon_undo)
    BadgeView undoIcon;

    @ViewById(R.id.icon_rectangle)
    BadgeView rectangleIcon;

    @ViewById(R.id.icon_pen)
    BadgeView penIcon;

    @ViewById(R.id.icon_color)
    BadgeView colorIcon;

    @ViewById(R.id.icon_move)
    BadgeView moveIcon;

    @ViewById(R.id.icon_edit)
    BadgeView editIcon;

    @ViewById(R.id.close)
    TextView closeView;

    @ViewById(R.id.icon_rotation)
    BadgeView rotationIcon;

    @ViewById(R.id.icon_more_task)
    IconTextView moreTaskIcon;


    // 默认不能编辑
    private boolean canDraw = false;

    /**
     * 当前功能栏所处的位置
     */
    private int currentTool = 0;
    /**
     * Tool that was highlighted last. resetToolBackground greys this one out and then sets it to
     * currentTool, so the two are equal again once a switch finishes.
     */
    private int previousTool = 0;

    /**
     * 画笔模式
     */
    private int drawMode = -1;
    /**
     * 旋转角度
     */
    private float rotation = 0.0f;

    /**
     * 图片路径（本地）
     */
    private String photoPath;
    /**
     * Result of Utils.fileUriToPath on the intent URI. It is the name sent in the "15" and "16"
     * packets, compared against incoming "25" messages, and stored as the application's
     * openFilePath.
     */
    private String fileName;

    /**
     * 是否上传文件
     */
    private boolean postFile;

    /**
     * 是否发送文件名
     */
    private boolean postFileName;

    /**
     * 图片路径（Uri）
     */
    private String fileUri;

    /**
     * 资源类型
     */
    private int resourceType;

    /**
     * 地位固件标识
     */
    private int sendFlag;

    /**
     * 跳轉源標識
     */
    private int fromSource;

    /**
     * 当前颜色索引，用于颜色元素失去焦点时将状态重置
     */
    private int selectedColorIndex = 4;

    /**
     * 用于存储view的坐标
     */
    private int[] location = new int[2];

    /**
     * 左上角点坐标，原本是(0, 0)
     */
    private float[] viewPoints = {0, 0};
    /**
     * 映射后获得的points
     */
    private float[] mappedPoints = new float[2];

    /**
     * 屏幕的长宽
     */
    private float[] screenSize;
    /**
     * 屏幕右下角映射后的坐标
     */
    private float[] mappedScreen = new float[2];

    /**
     * Set just before MoreTaskActivity starts. onResume then sees it and re-sends the file name
     * once.
     */
    public boolean returningFromMoreTask = false;

    /**
     * The no-arg Handler binds to the Looper of the thread that builds the activity, so upload
     * callbacks that post here run their dialog and toast work on that thread.
     */
    private Handler handler = new Handler() {

        // Only what 0 (upload started) and what 2 (upload error) do anything. Every other value
        // reaches the default branch and returns without action.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showWaitingDialog();
                    break;
                case 2:
                    dismissProgressDialog();
                    showToast(getString(R.string.post_file_fail));
                default:
                    break;
            }
        }

        ;
    };
    /**
     * The four swatches live inside the colour popup's inflated layout, not the activity layout.
     * initColorPicker looks them up there.
     */
    private ColorPickerView redColorPicker;
    private ColorPickerView blueColorPicker;
    private ColorPickerView blackColorPicker;
    private ColorPickerView yellowColorPicker;
    /**
     * Built once in initColorPicker. The colour tool click toggles it between shown and dismissed,
     * and each swatch click dismisses it.
     */
    private PopupWindow colorPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so the no-title and
        // fullscreen flags are applied right after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @AfterViews
    void initViews() {

        // Starting highlight colour for the selected tool button. Each swatch click replaces it
        // with that swatch's colour, so the highlight follows the pen colour.
        selectedColor = getResources().getColor(R.color._ff3b30);

        // "files" must be a non-null URI string. A null value makes the substring call below throw
        // a NullPointerException.
        fileUri = getIntent().getStringExtra("files");
        resourceType = getIntent().getIntExtra("resource_type", 0);
        postFile = getIntent().getBooleanExtra("post_file", false);
        postFileName = getIntent().getBooleanExtra("post_file_name", false);
        // can_draw decides whether updateEditMode opens the drawing toolbar or starts in view-only
        // mode. It defaults to false.
        canDraw = getIntent().getBooleanExtra("can_draw", false);

        // fromSource defaults to -1 when absent. Later checks look at 3, 4, 5 and 6 to pick which
        // packets are sent on back and destroy.
        fromSource = getIntent().getIntExtra("from", -1);

        photoPath = fileUri.substring("file://".length());
        fileName = Utils.fileUriToPath(fileUri);

        // Publishes the open file name on the application singleton, where other screens can read
        // it.
        K12Application.getInstance().openFilePath = fileName;

        setupIcons();

        // Full display size in pixels. The matrix listener maps it back through the inverse
        // display matrix to get the lower-right corner of the viewport.
        screenSize = getScreenSize();

        // Only source 4 combined with resource type 1 hides move and rotation and sets sendFlag to
        // 1. That flag is carried in every "24" draw and edit packet and changes what back and
        // resume send.
        if (4 == fromSource && resourceType == 1) {
            moveIcon.setVisibility(View.GONE);
            rotationIcon.setVisibility(View.GONE);
            sendFlag = 1;
        } else {
            sendFlag = 0;
        }

        // The file name packet goes out before any upload starts, because both happen in this
        // order during initViews.
        if (postFileName) {
            postFileName();
        }

        if (postFile) {
            uploadFile();
        }

        // The image is decoded at full ARGB_8888 quality. A file that cannot be decoded gives a
        // null bitmap, and that null is passed straight to the canvas.
        if (!TextUtils.isEmpty(photoPath)) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap toTuyaBitmap = BitmapFactory.decodeFile(photoPath, bitmapOptions);
            canvasView.setImageBitmap(toTuyaBitmap);
            canvasView.setMaximumScale(5);
            canvasView.setNeedKeepMatrix(true);

            // 布局完成的时候进行控件显示和隐藏的状态控制
            canvasView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Runs in the first global layout, when the views have real sizes.
                            // Toolbar visibility and pen mode are then applied to a laid-out
                            // canvas.
                            updateEditMode();
                            canvasView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {

                                @Override
                                public void onMatrixChanged(RectF rect) {
                                    // Inverting the display matrix turns view coordinates into
                                    // image coordinates. Example: with scale 2 and translation
                                    // (-100, -50), the view origin maps to (50, 25) and a
                                    // 1920x1080 corner maps to (1010, 565).
                                    Matrix displayMatrix = new Matrix();
                                    canvasView.getDisplayMatrix().invert(displayMatrix);
                                    // 获得当前点在原图中的真实坐标
                                    displayMatrix.mapPoints(mappedPoints, viewPoints);
                                    displayMatrix.mapPoints(mappedScreen, screenSize);
                                    // Command 6 is sent on every matrix change, so each zoom or
                                    // pan step produces one viewport packet. The two shared arrays
                                    // are overwritten each time.
                                    sendViewport(6, mappedPoints, mappedScreen);
                                }
                            });
                            // Removing the listener keeps updateEditMode and the matrix listener
                            // registration from repeating on every later layout pass.
                            canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

            // The canvas reports strokes in pieces, a line segment or a single point. Each piece
            // becomes its own "24" packet.
            canvasView.setOnDrawPointsListener(new PinchZoomCanvasView.OnDrawPointsListener() {

                @Override
                public void onDrawLine(float startPointX, float startPointY, float endPointX,
                                       float endPointY) {
                    // A line packet carries a two-element points array, start then end. A point
                    // packet carries one element.
                    JSONObject pointObj = new JSONObject();
                    JSONObject startPointObj = new JSONObject();
                    JSONObject endPointObj = new JSONObject();
                    JSONArray pointsArray = new JSONArray();
                    try {
                        startPointObj.put("x", startPointX);
                        startPointObj.put("y", startPointY);

                        endPointObj.put("x", endPointX);
                        endPointObj.put("y", endPointY);

                        pointsArray.put(startPointObj);
                        pointsArray.put(endPointObj);
                        // sendDrawPoints fills cmd, id, flag and color into the same pointObj, so
                        // the caller passes in an empty object.
                        sendDrawPoints(pointObj, pointsArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDrawPoint(float pointX, float pointY) {
                    JSONObject pointObj = new JSONObject();
                    try {
                        JSONObject xyPoint = new JSONObject();
                        JSONArray pointsArray = new JSONArray();
                        xyPoint.put("x", pointX);
                        xyPoint.put("y", pointY);

                        pointsArray.put(xyPoint);
                        sendDrawPoints(pointObj, pointsArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        initColorPicker();

    }

    private void setupIcons() {
        // Font glyphs make up the icons. Each BadgeView gets the fontello typeface and then a
        // string resource whose character selects its glyph.
        Typeface iconTypeFace = Typeface.createFromAsset(getAssets(),
                "iconfont/fontello.ttf");
        // set icon
        editIcon.setTypeface(iconTypeFace);
        editIcon.setText(getResources().getString(R.string.icon_pizhu));
        rotationIcon.setTypeface(iconTypeFace);
        rotationIcon.setText(getResources().getString(R.string.icon_rotation));
        moveIcon.setTypeface(iconTypeFace);
        moveIcon.setText(getResources().getString(R.string.icon_move));
        undoIcon.setTypeface(iconTypeFace);
        undoIcon.setText(getResources().getString(R.string.icon_undo));
        resetIcon.setTypeface(iconTypeFace);
        resetIcon.setText(getResources().getString(R.string.icon_reset));
        rectangleIcon.setTypeface(iconTypeFace);
        rectangleIcon.setText(getResources().getString(R.string.icon_rectangle));
        penIcon.setTypeface(iconTypeFace);
        penIcon.setText(getResources().getString(R.string.icon_edit));
        colorIcon.setTypeface(iconTypeFace);
        colorIcon.setText(getResources().getString(R.string.icon_color));
    }

    /**
     * 向固件发送可视区域
     *
     * @param cmd      命令
     * @param ulPoints 左上角坐标
     * @param lrPoints 右下角坐标
     */
    private void sendViewport(int cmd, float[] ulPoints, float[] lrPoints) {
        // Fields ulX/ulY and lrX/lrY are image-space coordinates of the viewport corners, as
        // computed in the matrix listener.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", cmd);
            object.put("ulX", ulPoints[0]);
            object.put("ulY", ulPoints[1]);
            object.put("lrX", lrPoints[0]);
            object.put("lrY", lrPoints[1]);

            // The head records the body length in UTF-8 bytes, not in characters. For example,
            // five Chinese characters count as 15 bytes, so the receiver reads the exact body
            // size.
            SocketHead head = new SocketHead("17", 1, object.toString()
                    .getBytes("UTF-8").length, 1);
            // The head plus body is built once for the debug log, then built again from the same
            // parts for sending.
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(),
                    object.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(
                    Utils.concatBytes(new byte[][]{head.getHeadByte(), object.toString().getBytes("UTF-8")}));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a "17" packet holding only a cmd number. Command 2 also carries the rotation step,
     * and command 4 is sent on back.
     */
    private void sendCommand(int cmd) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", cmd);
            if (cmd == 2) {
                // Rotation is in degrees and changes in steps of -90. Example: -90 % 360 / 90 = -1
                // gives 1; -360 gives -0.0, whose abs is 0; -450 gives -90 % 360 = -90, which
                // again gives 1.
                object.put("rotate", Math.abs(rotation % 360 / 90));
            }
            SocketHead head = new SocketHead("17", 1, object.toString()
                    .getBytes("UTF-8").length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(),
                    object.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(
                    Utils.concatBytes(new byte[][]{head.getHeadByte(), object.toString().getBytes("UTF-8")}));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent under head "24", the same type sendEditCommand uses. The cmd field is drawMode (0 pen,
     * 1 rectangle, 5 move, or -1 before any tool is set).
     */
    private void sendDrawPoints(JSONObject pointObj, JSONArray pointsArray) throws JSONException {

        pointObj.put("cmd", drawMode);
        // The id is whatever canvasView.getSize() returns when the points are reported. Undo sends
        // the same getSize value, so both sides can refer to one shape by it.
        pointObj.put("id", canvasView.getSize());
        pointObj.put("points", pointsArray);
        pointObj.put("flag", sendFlag);
        pointObj.put("color", canvasView.getPenColor());

        try {
            SocketHead head = new SocketHead("24", 1, pointObj.toString()
                    .getBytes("UTF-8").length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(),
                    pointObj.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(
                    Utils.concatBytes(new byte[][]{head.getHeadByte(), pointObj.toString().getBytes("UTF-8")}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void uploadFile() {
        // A new SerialExecutor is made for each call and runs the FileSender task. Progress is
        // reported through the listener below.
        SerialExecutor executor = new SerialExecutor();
        LogUtil.logDebug("filename = " + fileName + " photoPath = " + photoPath);
        FileSender fileSender = new FileSender(this, new FileTransferInfo(fileName, photoPath));
        executor.execute(fileSender);

        // Each callback only posts a message number to the handler, keeping dialog and toast work
        // off the listener's calling thread.
        fileSender.setListener(new FileSender.FileSenderListener() {

            @Override
            public void onStart() {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(long count, long current) {

            }

            @Override
            public void onFinish(FileTransferInfo fileInfo) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Throwable ex, FileTransferInfo fileInfo) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * 发送文件名至数据通道
     */
    private void postFileName() {
        // 是否发送过文件名
        postFileName = true;
        // Sends the raw file name bytes under head "15". The length in the head is the UTF-8 byte
        // count, the same way the JSON packets are sized.
        try {
            SocketHead head = new SocketHead("15", 1, fileName.getBytes(
                    "UTF-8").length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(), fileName.getBytes("UTF-8")});
            LogUtil.logDebug("postFileName result = " + new String(result));
            SocketSender.getInstance().sendBytes(
                    Utils.concatBytes(new byte[][]{head.getHeadByte(), fileName.getBytes("UTF-8")}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // The progress dialog is dismissed in finally, so it closes even when encoding fails.
            dismissProgressDialog();
        }
    }

    @Override
    protected void onSocketMessage(SocketHead head, String body) {
        // Only type "25" messages are handled. Their body must be JSON; a parse error is caught
        // and only printed.
        if ("25".equals(head.getCommdType())) {
            try {
                JSONObject mainObj = new JSONObject(body);
                String openedFileName = mainObj.optString("FileName");
                // When the remote side reports this same file as opened, the URI is queued in
                // pendingKeys and the file name is sent again. Other names are ignored.
                if (fileName.equals(openedFileName)) {
                    K12Application.getInstance().pendingKeys.add(fileUri);
                    postFileName();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSocketResponse(byte[] data) {
        // Adds nothing to the base class handling.
        super.onSocketResponse(data);
    }

    @Click({R.id.close, R.id.icon_reset, R.id.icon_undo, R.id.icon_rectangle,
            R.id.icon_pen, R.id.icon_color, R.id.icon_move, R.id.icon_edit,
            R.id.icon_rotation, R.id.icon_more_task})
    void onToolClick(View v) {
        // A single handler covers all toolbar buttons plus close. The branches change drawMode,
        // currentTool and the canvas mode, and some also send a packet.
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.icon_reset:
                // 重置
                if (canvasView.getSize() > 0) {
                    showResetDialog();
                }
                break;
            case R.id.icon_undo:
                // The undo packet is sent before canvas.undo(), so its id is the size while the
                // last shape still exists.
                if (canvasView.getSize() > 0) {
                    sendEditCommand(2);
                    canvasView.undo();
                }
                break;
            case R.id.icon_rectangle:
                // drawMode 1 becomes the cmd of later point packets, and currentTool 1 picks the
                // rectangle button for highlighting.
                drawMode = 1;
                currentTool = 1;
                // 矩形画笔
                canvasView.setPenMode(PinchZoomCanvasView.MODE_RECTANGLE);
                updateToolBackground(currentTool);
                break;
            case R.id.icon_pen:
                drawMode = 0;
                currentTool = 0;
                // 自由画笔
                canvasView.setPenMode(PinchZoomCanvasView.MODE_PEN);
                updateToolBackground(currentTool);
                break;
            case R.id.icon_color:
                if (colorPopup != null) {
                    if (colorPopup.isShowing()) {
                        colorPopup.dismiss();
                    } else {
                        colorIcon.getLocationOnScreen(location);
                        // 获得浮窗的位置
                        colorPopup.showAtLocation(colorIcon, Gravity.NO_GRAVITY,
                                location[0] - colorPopup.getWidth(), location[1]);
                    }
                }
                break;
            case R.id.icon_move:
                drawMode = 5;
                // drawMode is set to 5 on every tap. The canvas mode and the highlight change only
                // when move is not already the previous tool.
                if (previousTool != 5) {
                    currentTool = 5;
                    // 移动模式
                    canvasView.setInteractionMode(PinchZoomCanvasView.MODE_MOVE);
                    updateToolBackground(currentTool);
                }
                break;
            case R.id.icon_edit:
                // Edit can only switch drawing on. Nothing here sets canDraw back to false.
                if (!canDraw) {
                    canDraw = true;
                    updateEditMode();
                }
                break;
            case R.id.icon_rotation:
                // Each tap rotates a further 90 degrees the other way. The move mode is set
                // before the base rotation changes.
                rotation += -90;
                canvasView.setInteractionMode(PinchZoomCanvasView.MODE_MOVE);
                // 发送旋转命令
                sendCommand(2);
                canvasView.setBaseRotation(rotation);
                // 根据当前画笔模式重新设置
                if (currentTool == 0) {
                    canvasView.setPenMode(PinchZoomCanvasView.MODE_PEN);
                } else if (currentTool == 1) {
                    canvasView.setPenMode(PinchZoomCanvasView.MODE_RECTANGLE);
                }
                break;
            case R.id.icon_more_task:
                // The flag is set before starting MoreTaskActivity so that onResume can tell a
                // return from that screen apart from any other resume.
                returningFromMoreTask = true;
                MoreTaskActivity_.intentBuilder(this).start();
                break;
            default:
                break;
        }

    }

    private void showResetDialog() {
        // The clear runs only on confirm: it sends edit command 3 and then empties the canvas.
        // Cancel just closes the dialog.
        new AlertDialog.Builder(this).setTitle("重置批注")
                .setMessage("重置后，所有批注将清空")
                .setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendEditCommand(3);
                                canvasView.clear();
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), null)
                .create().show();
    }

    /**
     * Three cases in priority order. Resource type 2 hides all editing, whatever canDraw is.
     * Otherwise canDraw opens the toolbar in pen mode, and when false the canvas is cleared and
     * set to view mode.
     */
    private void updateEditMode() {
        if (resourceType == 2) {
            editLayout.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
        } else if (canDraw) {
            editLayout.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            moreTaskIcon.setVisibility(View.GONE);
            drawMode = 0;
            currentTool = 0;
            canvasView.setPenMode(PinchZoomCanvasView.MODE_PEN);
            updateToolBackground(currentTool);
        } else {
            // The canvas is cleared before switching to view mode, so no earlier annotation stays
            // on screen.
            canvasView.clear();
            editLayout.setVisibility(View.GONE);
            editIcon.setVisibility(View.VISIBLE);
            moreTaskIcon.setVisibility(View.VISIBLE);
            canvasView.setInteractionMode(PinchZoomCanvasView.MODE_VIEW);
            currentTool = 0;
            updateToolBackground(currentTool);
        }
    }

    @Override
    protected void onDestroy() {
        // Sources 3, 5 and 6 send the close packet. Source 3 also sends a "18" request after it,
        // so that order is fixed.
        if (fromSource == 5 || fromSource == 3 ||
                fromSource == 6) {
            sendCloseFile();
        }
        if (fromSource == 3) {
            sendFileRequest();
        }

        // The decoded bitmap is recycled before super.onDestroy. This only happens when the
        // drawable is a BitmapDrawable holding a non-null bitmap.
        if (canvasView != null && canvasView.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) canvasView.getDrawable()).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
                System.gc();
            }
        }

        super.onDestroy();
    }

    /**
     * 重置文件
     */
    private void sendFileRequest() {
        // Skipped when fileName is empty. The JSON is sent through SocketChunkSender, unlike the
        // other packets here, which use SocketSender.
        try {
            if (!TextUtils.isEmpty(fileName)) {
                JSONObject object = new JSONObject();
                object.put("cmd", 0);
                object.put("name", fileName);
                object.put("move", 300);
                SocketHead head = new SocketHead("18", 1, object.toString()
                        .getBytes("UTF-8").length, 1);
                // The head is sized from the same UTF-8 bytes that the chunk sender is given as a
                // string.
                new SocketChunkSender(this, head, object.toString()).send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭当前文件
     */
    private void sendCloseFile() {
        // Like postFileName, but with head "16" and no dialog handling. fileName must be non-null,
        // or getBytes throws.
        try {

            SocketHead head = new SocketHead("16", 1, fileName
                    .getBytes("UTF-8").length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(), fileName.getBytes("UTF-8")});
            LogUtil.logDebug("closeFile result = " + new String(result));
            SocketSender.getInstance().sendBytes(
                    Utils.concatBytes(new byte[][]{head.getHeadByte(), fileName.getBytes("UTF-8")}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片编辑命令，清屏或撤销一步
     */
    private void sendEditCommand(int cmd) {
        // Command 2 (undo) adds the canvas size as id. Command 3 (clear) sends only cmd and flag.
        // Both go out under head "24", the same type as the draw packets.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", cmd);
            if (cmd == 2) {
                object.put("id", canvasView.getSize());
            }
            object.put("flag", sendFlag);

            SocketHead head = new SocketHead("24", 1, object.toString()
                    .getBytes("UTF-8").length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(),
                    object.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(
                    Utils.concatBytes(new byte[][]{head.getHeadByte(), object.toString().getBytes("UTF-8")}));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the new tool with selectedColor, then greys the previous one if it differs.
     * Example: pen (0) to rectangle (1) turns the rectangle coloured and the pen grey, and
     * previousTool becomes 1.
     */
    private void updateToolBackground(int toolMode) {
        switch (toolMode) {
            case 0:
                // 画笔
                penIcon.setBackground(selectedColor);
                break;
            case 1:
                // 矩形
                rectangleIcon.setBackground(selectedColor);
                break;
            case 5:
                moveIcon.setBackground(selectedColor);
                break;
            default:
                break;
        }
        // 重置原来的状态
        if (previousTool != currentTool) {
            resetToolBackground(previousTool);
        }
    }

    /**
     * Only tools 0, 1 and 5 have buttons. Any other value skips the grey-out but still updates
     * previousTool.
     */
    private void resetToolBackground(int toolMode) {
        switch (toolMode) {
            case 0:
                // 画笔
                penIcon.setBackground(getResources().getColor(R.color._4a4a4a));
                break;
            case 1:
                // 矩形
                rectangleIcon.setBackground(getResources().getColor(R.color._4a4a4a));
                break;
            case 5:
                moveIcon.setBackground(getResources().getColor(R.color._4a4a4a));
                break;
            default:
                break;
        }
        // Called only when the tool changed. A colour change with the same tool skips it, so the
        // current button keeps its new colour.
        previousTool = currentTool;
    }

    @Override
    public void onBackPressed() {
        // Sources 5 and 6 leave without a packet. All other sources first send the exit command
        // that matches sendFlag.
        if (fromSource == 5 || fromSource == 6) {
            super.onBackPressed();
        } else {
            // 发送退出涂鸦模式
            if (sendFlag == 1) {
                // When sendFlag is 1, the exit is a clear edit command (3) on the "24" channel.
                // Otherwise it is command 4 on "17".
                sendEditCommand(3);
            } else {
                sendCommand(4);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With sendFlag 1, nothing is resent. Otherwise a return from MoreTaskActivity
        // re-announces the file once and clears the flag.
        if (sendFlag == 1) {

        } else if (!TextUtils.isEmpty(fileName)) {
            if (returningFromMoreTask) {
                postFileName();
                returningFromMoreTask = false;
            }

        }

    }

    /**
     * 初始化调色版
     */
    private void initColorPicker() {
        // Inflated with no parent, so there are no layout params. Measuring with UNSPECIFIED gives
        // the natural size that the PopupWindow is built with.
        final View view = LayoutInflater.from(this).inflate(R.layout.pop_color_picker, null);
        // 如果外面没有viewgroup来指定宽高，则需要调用measure()来主动测量宽高
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        blueColorPicker = (ColorPickerView) view.findViewById(R.id.blue);
        redColorPicker = (ColorPickerView) view.findViewById(R.id.red);
        blackColorPicker = (ColorPickerView) view.findViewById(R.id.balck);
        yellowColorPicker = (ColorPickerView) view.findViewById(R.id.yellow);

        // 使用测量的宽高
        colorPopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        // 设置窗口焦点
        colorPopup.setTouchable(true);
        // Focusable together with a non-null background drawable lets a touch outside the popup
        // dismiss it.
        colorPopup.setFocusable(true);
        // 空白背景
        colorPopup.setBackgroundDrawable(new BitmapDrawable());

        // 默认选中红色
        redColorPicker.setChecked(true);
        // Red starts checked and selectedColorIndex starts at 4. The first swatch change therefore
        // unchecks red.
        canvasView.setPenColor(redColorPicker.getColor());

        redColorPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the swatch that is already checked only closes the popup. Otherwise the
                // swatch is checked first, the old index is unchecked, and then the index is
                // updated.
                if (!redColorPicker.getChecked()) {
                    redColorPicker.setChecked(true);
                    selectedColor = redColorPicker.getColor();
                    clearColorSelection();
                    selectedColorIndex = 4;
                    // 设置颜色
                    canvasView.setPenColor(redColorPicker.getColor());
                    updateToolBackground(currentTool);
                }
                colorPopup.dismiss();
            }
        });

        blueColorPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!blueColorPicker.getChecked()) {
                    blueColorPicker.setChecked(true);
                    selectedColor = blueColorPicker.getColor();
                    clearColorSelection();
                    selectedColorIndex = 3;
                    // 设置颜色
                    canvasView.setPenColor(blueColorPicker.getColor());
                    updateToolBackground(currentTool);
                }
                colorPopup.dismiss();
            }
        });

        blackColorPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!blackColorPicker.getChecked()) {
                    blackColorPicker.setChecked(true);
                    selectedColor = blackColorPicker.getColor();
                    clearColorSelection();
                    selectedColorIndex = 1;
                    // 设置颜色
                    canvasView.setPenColor(blackColorPicker.getColor());
                    updateToolBackground(currentTool);
                }
                colorPopup.dismiss();
            }
        });

        yellowColorPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!yellowColorPicker.getChecked()) {
                    yellowColorPicker.setChecked(true);
                    selectedColor = yellowColorPicker.getColor();
                    clearColorSelection();
                    selectedColorIndex = 2;
                    // 设置颜色
                    canvasView.setPenColor(yellowColorPicker.getColor());
                    updateToolBackground(currentTool);
                }
                colorPopup.dismiss();
            }
        });
    }

    /**
     * Unchecks the swatch recorded in selectedColorIndex (1 black, 2 yellow, 3 blue, 4 red). It
     * must run before the index is overwritten with the new choice.
     */
    private void clearColorSelection() {
        switch (selectedColorIndex) {
            case 1:
                blackColorPicker.setChecked(false);
                break;
            case 2:
                yellowColorPicker.setChecked(false);
                break;
            case 3:
                blueColorPicker.setChecked(false);
                break;
            case 4:
                redColorPicker.setChecked(false);
                break;
            default:
                break;
        }
    }

    /**
     * 获取屏幕大小
     */
    private float[] getScreenSize() {
        // Uses the default display's size in pixels. The result is only read once, in initViews.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        float width = wm.getDefaultDisplay().getWidth();
        float height = wm.getDefaultDisplay().getHeight();
        return new float[]{width, height};
    }

}
