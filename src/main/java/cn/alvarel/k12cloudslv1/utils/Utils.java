/*
 * Static helpers for an Android client: building server file URLs, classifying the active network,
 * saving views or base64 images as PNG files, reading a 14-byte socket header, emptying and
 * unzipping folders, sorting folder listings by the digits in file names, and mapping subject,
 * file-type, grade and question codes to resources or numbers. Most methods are independent and
 * keep no state. The shared state is the subjectIcons table, filled once by the static
 * initializer, and the lazily built Gson. clearDirectory and deleteRecursively call each other to
 * empty and remove folder trees, and unzipFile calls deleteRecursively and checkEntryInsideFolder
 * before it writes any entry. clearUserData resets application-wide singletons on logout.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.ActivityStackManager;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.common.primitives.Bytes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Holds only static members. The static block below runs when the class is first used, so any
 * method that reads subjectIcons already sees the filled table.
 */
public class Utils {

    /**
     * Maps a subject id to a string resource id. It is public, static and non-final, so any code
     * can change or replace it, and getSubjectName reads it with 0 as the "missing" value.
     */
    public static SparseIntArray subjectIcons = new SparseIntArray();

    static {
        // Runs once at class load, before getSubjectName can be called, so the first lookup
        // already finds all entries.
        initSubjectIcons();
    }

    private static void initSubjectIcons() {

        // Clearing first removes any pairs that other code added to the public table. After this
        // method runs, exactly the 15 pairs listed below remain, whatever the table held before.
        subjectIcons.clear();

        // 美术
        subjectIcons.put(11, R.string.icon_art);

        // 生物
        subjectIcons.put(9, R.string.icon_biological);

        // 化学
        subjectIcons.put(8, R.string.icon_chemistry);

        // 语文
        subjectIcons.put(1, R.string.icon_chinese);

        // 英语
        subjectIcons.put(3, R.string.icon_english);

        // 地理
        subjectIcons.put(6, R.string.icon_geography);

        // 历史
        subjectIcons.put(5, R.string.icon_history);

        // 信息技术
        subjectIcons.put(13, R.string.icon_info);

        // 数学
        subjectIcons.put(2, R.string.icon_math);

        // 道德与法治
        subjectIcons.put(12, R.string.icon_moral);

        // 音乐
        subjectIcons.put(15, R.string.icon_music);

        // 其它
        subjectIcons.put(14, R.string.icon_other);

        // 体育
        subjectIcons.put(10, R.string.icon_pe);

        // 物理
        subjectIcons.put(7, R.string.icon_physical);

        // 政治
        subjectIcons.put(4, R.string.icon_political);

    }

    // 如果是资源路径的话，拼补成为可下载的完整URL路径
    public static String resolveUrl(Context context, String url) {
        // A null or empty url becomes a fixed placeholder, so the result is never null or empty
        // and callers can pass it straight to loaders.
        if (TextUtils.isEmpty(url)) {
            url = "http://error";
        } else if (!url.startsWith("http") && !url.startsWith("file://")) {
            url = HttpRequestFactory.getFileUrl(context) + url;
        }
        return url;
    }

    public static void clearSessionState() {
        // Only finishes the activities tracked by ActivityStackManager. Stored user data is not
        // reset here, unlike clearUserData.
        ActivityStackManager.getInstance().finishAllQuietly(null);
    }

    /**
     * G_4 is returned only for a mobile connection whose extra info equals "cmnet" in any letter
     * case. Every other mobile connection is reported as G_2.
     */
    public enum NetWork_Type {
        NO, // 无网络
        WIFI, // WIFI
        G_2, // 2G
        G_4, // 4G
        WIFI_NO_NET // WIFI连接但无网络
    }

    /**
     * Starts from NO and upgrades according to the active NetworkInfo. A WIFI result is then
     * passed through hasNetworkAccess, which can downgrade it to WIFI_NO_NET.
     */
    public static NetWork_Type getNetworkType(Context context) {
        NetWork_Type netWork_type = NetWork_Type.NO;

        // 获取ConnectivityManager
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and that case is reported
        // as NO.
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo == null) {
            netWork_type = NetWork_Type.NO;
        } else {
            // Network types other than mobile and Wi-Fi, such as Ethernet, match neither branch,
            // so the result stays NO.
            int nType = networkInfo.getType();

            if (nType == ConnectivityManager.TYPE_MOBILE) {
                // The null check comes first so a mobile network without extra info falls to G_2
                // instead of throwing on toLowerCase.
                if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
                    netWork_type = NetWork_Type.G_4;
                } else {
                    netWork_type = NetWork_Type.G_2;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netWork_type = NetWork_Type.WIFI;
            }
        }

        // 如果返回的是 WIFI，再判断 WIFI 是否真实可用
        if (netWork_type == NetWork_Type.WIFI) {
            // Only WIFI results are checked again. Mobile results are returned without any
            // reachability check.
            if (!hasNetworkAccess()) {
                netWork_type = NetWork_Type.WIFI_NO_NET;
            }
        }

        return netWork_type;
    }

    // 已废弃，始终返回 true
    @Deprecated
    public static boolean hasNetworkAccess() {
        return true;
    }

    /**
     * Draws the view into an ARGB_8888 bitmap that is as wide as the view and `height` pixels
     * tall, then saves it as a PNG in the app image directory and returns that path. The returned
     * path is an empty string if an IOException is thrown before the path is built.
     */
    public static String captureView(View v, int height) {
        String imageFilePath = "";
        try {
            // The file name is "view_capture" followed by the current time in milliseconds and
            // ".png", so files sort by capture time.
            String imageFileName = "view_capture" + String.valueOf(System.currentTimeMillis()) + ".png";
            Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), height, Bitmap.Config.ARGB_8888);
            // Filling with white first means transparent areas of the view come out white in the
            // PNG rather than transparent.
            returnedBitmap.eraseColor(Color.parseColor("#FFFFFF"));
            Canvas canvas = new Canvas(returnedBitmap);
            // When `height` is smaller than the view, the lower part is clipped. When it is
            // taller, the extra rows keep the white fill.
            v.draw(canvas);
            imageFilePath = AppFileManager.getInstance().getImageDir(v.getContext()) + "/" + imageFileName;
            FileOutputStream out = new FileOutputStream(imageFilePath);
            // PNG is lossless, so Android ignores the quality value of 100.
            returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return imageFilePath;
    }

    /**
     * Works like captureView, with two differences: the bitmap is not filled with white first, so
     * transparent pixels stay transparent, and the bitmap is recycled after it is written.
     */
    public static String captureWebView(WebView v, int height) {
        String imageFilePath = "";
        try {
            String imageFileName = "view_capture" + String.valueOf(System.currentTimeMillis()) + ".png";
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
            imageFilePath = AppFileManager.getInstance().getImageDir(v.getContext()) + "/" + imageFileName;
            FileOutputStream out = new FileOutputStream(imageFilePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // recycle frees the bitmap's pixel memory straight away instead of waiting for the
            // bitmap object to be collected. System.gc only asks for a collection.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return imageFilePath;
    }

    /**
     * Accepts either a data URL or plain base64 text. For example, "data:image/png;base64,AAAA"
     * decodes "AAAA". With no comma, indexOf gives -1, so +1 gives 0 and the whole string is
     * decoded.
     */
    public static String saveBase64Image(Context context, String base64Str) {
        String imageFilePath = "";
        try {
            String imageFileName = "view_capture" + String.valueOf(System.currentTimeMillis()) + ".png";
            // A flag value of 0 is Base64.DEFAULT.
            byte[] bitmapBytes = Base64.decode(base64Str.substring(base64Str.indexOf(",") + 1), 0);
            // Any failure in decoding or writing is caught by the broad catch below, so the method
            // logs it instead of throwing.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            imageFilePath = AppFileManager.getInstance().getImageDir(context) + "/" + imageFileName;
            FileOutputStream out = new FileOutputStream(imageFilePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return imageFilePath;
    }

    /**
     * With no fields, the check passes. Otherwise fields are checked in the order given, and only
     * the first empty one gets focus and the keyboard before false is returned. Later fields are
     * not inspected.
     */
    public static boolean requireFilled(EditText... fields) {
        if (fields == null || fields.length == 0) {

            return true;

        } else {
            // 验证必填项，并且获取焦点弹起软键盘
            for (int i = 0; i < fields.length; i++) {
                EditText ev = fields[i];
                String value = ev.getText().toString();

                if (TextUtils.isEmpty(value)) {

                    // requestFocus has no effect on a view that is not focusable, so both
                    // focusable flags are set first.
                    ev.setFocusable(true);
                    ev.setFocusableInTouchMode(true);
                    ev.requestFocus();

                    //设置软键盘自动弹出
                    InputMethodManager inputManager = (InputMethodManager) ev.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard so the user can start typing into the field that
                    // now has focus.
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Looks up the subject's string resource in subjectIcons. An unknown id falls back to
     * icon_art; for example, 2 gives icon_math and 99 gives icon_art. A null context returns an
     * empty string.
     */
    public static String getSubjectName(Context c, int subjectId) {


        String subject_name = "";
        if (c == null) return subject_name;

        int icon = subjectIcons.get(subjectId, 0);

        if (icon == 0) {
            icon = R.string.icon_art;
        }

        subject_name = c.getResources().getString(icon);

        return subject_name;

    }

    /**
     * Guava copies the arrays, in argument order, into one new array whose length is the sum of
     * their lengths.
     */
    public static byte[] concatBytes(byte[]... buffers) {

        return Bytes.concat(buffers);

    }

    // byte[] ==> byte[]
    public static byte[] copyBytes(int len, byte[] from) {
        // Copies the first len bytes. len must not exceed from.length, or the loop throws
        // ArrayIndexOutOfBoundsException.
        byte[] to = new byte[len];
        for (int i = 0; i < len; i++) {
            to[i] = from[i];
        }

        return to;
    }

    // 4 * byte ==> int
    public static int bytesToInt(byte[] buffer) {
        // Reads the first four bytes as a little-endian int: byte 0 is the lowest. For example,
        // {0x01, 0x02, 0, 0} gives 0x0201, which is 513. Masking with 0xFF stops a negative byte
        // from sign-extending, so byte -1 adds 0xFF instead of 0xFFFFFFFF.
        return buffer[0] & 0xFF | (buffer[1] & 0xFF) << 8 | (buffer[2] & 0xFF) << 16 | (buffer[3] & 0xFF) << 24;
    }

    // byte[] ==> SocketHead
    public static SocketHead parseSocketHead(byte[] buffer) {

        // The buffer must hold at least 14 bytes: 2 flag bytes, then the length, type and message
        // id as 4-byte little-endian ints.
        SocketHead socketHead = null;

        // 头部14个字节
        byte[] head = new byte[14];
        // This copy throws ArrayIndexOutOfBoundsException when the buffer is shorter than 14
        // bytes, so a short buffer fails here before any field is read.
        System.arraycopy(buffer, 0, head, 0, 14);

        // 前2个字节为校验位
        String flag = new String(buffer, 0, 2);

        // 2,3,4,5字节位为数据长度
        byte[] lenBuffer = new byte[4];
        // The flag above is decoded with the platform default charset. The length is read from
        // bytes 2 to 5.
        System.arraycopy(buffer, 2, lenBuffer, 0, 4);

        // 6,7,8,9字节为消息类型
        byte[] typeBuffer = new byte[4];
        System.arraycopy(buffer, 6, typeBuffer, 0, 4);

        // 10,11,12,13字节为消息ID
        byte[] messageIdBuffer = new byte[4];
        System.arraycopy(buffer, 10, messageIdBuffer, 0, 4);

        // The constructor takes type before length, which is not the order the two fields have in
        // the buffer, where length comes first.
        socketHead = new SocketHead(flag, bytesToInt(typeBuffer), bytesToInt(lenBuffer), bytesToInt(messageIdBuffer));

        return socketHead;
    }


    // 删除目录下所有文件(保留目录)
    public static boolean clearDirectory(String path) {
        // Returns false when the path is missing or is not a directory. Otherwise it returns true
        // only if at least one subdirectory was found, so a folder that held only files is emptied
        // but still returns false.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {// 判断是否待删除目录是否存在
            return flag;
        }

        String tempname = "";
        File temp = null;
        String[] tempList = file.list();
        for (int m = 0; m < tempList.length; m++) {
            // Joins the child name with a separator only when the path does not already end with
            // one.
            if (path.endsWith(File.separator)) {
                tempname = path + tempList[m];
            } else {
                tempname = path + File.separator + tempList[m];
            }
            temp = new File(tempname);
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // File.delete removes only empty directories, so the child is emptied first.
                // deleteRecursively empties it once more before deleting it, and that second pass
                // finds nothing left.
                clearDirectory(path + "/" + tempList[m]);// 先删除文件夹里面的文件
                deleteRecursively(path + "/" + tempList[m]);// 再删除空文件夹
                flag = true;
            }
        }

        return flag;
    }

    // 删除递归
    public static void deleteRecursively(String path) {
        // Empties the directory and then deletes it. For a plain file, clearDirectory returns
        // false at once and delete removes the file itself. The delete result is ignored, so a
        // failure goes unreported.
        try {
            clearDirectory(path);
            File dir = new File(path.toString());
            dir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String unzipFile(String filePath, String folderPath) throws IOException {
        // Keeps the zip file after extracting it.
        return unzipFile(filePath, folderPath, false);
    }

    // 解压zip资源
    public static String unzipFile(String filePath, String folderPath, boolean deleteZipFile) throws IOException {

        // Removes any earlier extraction, then writes every entry under folderPath after checking
        // that its path stays inside. It returns the name of the last directory entry met, or an
        // empty string when the archive has no directory entries.
        Log.i("unzipfile", "zip文件路径 = " + filePath + " 解压后的文件夹路径 = " + folderPath);

        // Takes the last path segment without its final four characters, which assumes a ".zip"
        // style suffix. For example, "/sdcard/res/lesson3.zip" gives "lesson3". folderPath must
        // end with a separator, because it is joined to this name directly.
        String folderName = (filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - 4));
        LogUtil.logVerbose("folderPath = " + folderPath + folderName);

        // 先删除文件夹
        deleteRecursively(folderPath + folderName);

        // Entry names are decoded as GBK, so archives whose names are stored in that encoding
        // extract with the correct file names.
        org.apache.tools.zip.ZipFile zipFile = new org.apache.tools.zip.ZipFile(filePath, "GBK");

        Enumeration<?> emu = zipFile.getEntries();

        String sub = "";

        while (emu.hasMoreElements()) {

            org.apache.tools.zip.ZipEntry entry = (org.apache.tools.zip.ZipEntry) emu.nextElement();
            // 生成的路径具体到文件而不是文件夹
            String path = entry.getName();
            String filename = folderPath + "/" + path;
            // The check runs before anything is written for the entry. A failing entry throws
            // IOException and ends extraction, and entries already written stay on disk.
            checkEntryInsideFolder(folderPath, path);

            System.out.println("path = " + filename);

            // 创建目录
            if (entry.isDirectory()) {

                System.out.println("正在创建解压目录 - " + path);
                File decompressDirFile = new File(filename);//获得文件

                if (!decompressDirFile.exists()) {

                    decompressDirFile.mkdirs();//创建文件

                }

                sub = path;

            } else {
                System.out.println("正在创建解压文件 - " + path);

                // Creates the parent folders as well, because a file entry can come before its
                // directory entry or the archive may have no directory entry for it. filename
                // always contains "/" because it is built with one.
                String str = filename.substring(0, filename.lastIndexOf("/"));// 得到文件目录

                File file = new File(str);

                if (!file.exists()) {

                    file.mkdirs();

                }

                // FileOutputStream truncates a file that already exists, so a re-extracted entry
                // replaces the old content.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(folderPath + "/" + path));

                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));

                // Copies 1 KB at a time until read returns -1 at the end of the entry.
                byte[] buffer = new byte[1024];
                int readCount = bis.read(buffer);

                while (readCount != -1) {

                    bos.write(buffer, 0, readCount);
                    readCount = bis.read(buffer);

                }

                // Closing the buffered stream flushes the last partial buffer. Without it, the end
                // of the file could be lost.
                bos.close();

            }

        }

        zipFile.close();

        if (deleteZipFile) {

            // 删除Zip文件
            new File(filePath).deleteOnExit();

        }

        return sub;
    }

    // 确认解压条目位于解压目录之内
    private static void checkEntryInsideFolder(String folderPath, String entryName) throws IOException {
        // Canonical paths resolve ".." and symbolic links. With folderPath "/data/out" and entry
        // "../x", the target is "/data/x", which lies outside, so the method throws.
        String base = new File(folderPath + "/").getCanonicalPath();
        String target = new File(folderPath + "/" + entryName).getCanonicalPath();
        // The trailing separator stops a sibling folder such as "/data/outside" from passing the
        // prefix test for the base "/data/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry is outside the target folder: " + entryName);
        }
    }

    // 写文件
    public static File writeBytesToFile(byte[] buffer, String filePath) {

        // Returns the File even when writing fails, so the returned object does not prove that the
        // file exists.
        BufferedOutputStream stream = null;
        File file = null;

        try {

            file = new File(filePath);

            if (file.exists()) {
                file.deleteOnExit();
            }

            // FileOutputStream truncates an existing file, so the buffer replaces the old content
            // instead of being appended to it.
            FileOutputStream fstream = new FileOutputStream(file);

            stream = new BufferedOutputStream(fstream);

            stream.write(buffer);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream is what writes its content to disk, and it runs even
            // when write throws.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }


    // 计算crc, crc校验出现转16进制位数不足8位的情况，在字符串前加0
    public static String crc32Hex(byte[] buffer) {
        // Long.toHexString drops leading zeros, so the result is padded on the left to 8 lowercase
        // hex digits. For example, a CRC of 0xABCDE gives "abcde", which becomes "000abcde".
        CRC32 crc32 = new CRC32();
        crc32.update(buffer);
        String hex = Long.toHexString(crc32.getValue());
        if (hex.length() < 8) {
            int addCount = 8 - hex.length();
            for (int i = 0; i < addCount; i++) {
                hex = "0" + hex;
            }

        }
        return hex;
    }

    // 返回文件夹下文件的绝对路径集合（按文件名排序）
    public static List listFilesSorted(String folderPath) {

        // Returns a raw List of path strings. A folder that is missing, unreadable or empty gives
        // an empty list, because listFiles then returns null or an empty array.
        List fileList = new ArrayList<String>();

        File folder = new File(folderPath);

        File[] templist = folder.listFiles();

        if (templist != null && templist.length != 0) {

            LogUtil.logVerbose("fileInFolder templist length = " + templist.length);

            // Arrays.asList is backed by templist, so sorting the list reorders the array itself,
            // and the loop below reads that sorted array.
            Collections.sort(Arrays.asList(templist), new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    File lhsFile = (File) lhs;
                    File rhsFile = (File) rhs;

                    return compareFiles(lhsFile, rhsFile);
                }

                public int compareFiles(File lhsFile, File rhsFile) {
                    // Directories come before files. Within the same kind, names are compared by
                    // their digits: "page2.png" comes before "page10.png" because 2 is less than
                    // 10, which plain string order would reverse. A name with no digits counts as
                    // 0 and sorts first.
                    if (lhsFile.isDirectory() && rhsFile.isFile()) {
                        return -1;
                    } else if (lhsFile.isFile() && rhsFile.isDirectory()) {
                        return 1;
                    }
                    return numberOrZero(lhsFile.getName())
                            .compareTo(numberOrZero(rhsFile.getName()));
                }
            });


            if (templist != null && templist.length > 0) {

                for (int i = 0; i < templist.length; i++) {

                    LogUtil.logVerbose("fileInFolder file path = " + templist[i].getPath());

                    // Paths containing "nomedia", such as ".nomedia" marker files, are skipped.
                    // This happens after sorting, so the order of the other paths is not affected.
                    if (!templist[i].getPath().contains("nomedia"))
                        fileList.add(templist[i].getPath());

                }
            }
        }

        return fileList;

    }

    // 排序用：无法解析编号时按 0 处理
    private static Long numberOrZero(String name) {
        try {
            return getNumberFromName(name);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // 获取文件名中的编号
    public static Long getNumberFromName(String name) {
        // Every digit in the name is concatenated, so "page12.png" gives 12 and "a1b2" also gives
        // 12. Character codes 48 to 57 are '0' to '9'. A name with no digits reaches
        // Long.parseLong("") and throws NumberFormatException; listFilesSorted sorts such names
        // as 0.
        name = name.trim();
        LogUtil.logVerbose("getNumberFromName = " + name);
        String digits = "";
        if (name != null && !"".equals(name)) {
            for (int i = 0; i < name.length(); i++) {
                // 获取一个字符
                if (name.charAt(i) >= 48 && name.charAt(i) <= 57) {
                    digits += name.charAt(i);
                }
            }
        }
        LogUtil.logVerbose("getNumberFromName digits = " + digits);
        // A null name never reaches here, because trim above already throws NullPointerException
        // for it.
        return Long.parseLong(digits);
    }

    // 获取文件后缀对应的图标
    public static int getFileIconRes(Integer fileType) {
        int fileIcon;

        switch (fileType) {
            case 1:
                fileIcon = R.mipmap.icon_doc;
                break;
            case 2:
                fileIcon = R.mipmap.icon_pdf;
                break;
            case 3:
                fileIcon = R.mipmap.icon_ppt;
                break;
            case 4:
                fileIcon = R.mipmap.icon_excel;
                break;
            case 5:
                fileIcon = R.mipmap.icon_img;
                break;
            case 6:
                fileIcon = R.mipmap.icon_video;
                break;
            case 7:
                fileIcon = R.mipmap.icon_audio;
                break;
            case 8:
                fileIcon = R.mipmap.icon_swf;
                break;
            case 0:
                fileIcon = R.mipmap.icon_xiti;
                break;
            default:
                fileIcon = R.mipmap.icon_other;
                break;
        }
        return fileIcon;
    }

    // 获取文件后缀对应的图标
    public static int getFileIconResByType(String fileType) {
        int fileIcon;

        // String switches are case-sensitive, so "PDF" falls to icon_other, and a null fileType
        // throws NullPointerException. The codes 1 to 8 match the numbering used by getFileIconRes
        // and getFileTypeCode.
        switch (fileType) {
            case "word":
                fileIcon = R.mipmap.icon_doc;
                break;
            case "pdf":
                fileIcon = R.mipmap.icon_pdf;
                break;
            case "ppt":
                fileIcon = R.mipmap.icon_ppt;
                break;
            case "excel":
                fileIcon = R.mipmap.icon_excel;
                break;
            case "picture":
                fileIcon = R.mipmap.icon_img;
                break;
            case "video":
                fileIcon = R.mipmap.icon_video;
                break;
            case "audio":
                fileIcon = R.mipmap.icon_audio;
                break;
            case "swf":
                fileIcon = R.mipmap.icon_swf;
                break;
            default:
                fileIcon = R.mipmap.icon_other;
                break;
        }
        return fileIcon;
    }

    // 获取文件后缀对应type
    public static int getFileTypeCode(String fileType) {
        int fileCode;

        // The eight names match the cases of getFileIconResByType, so getFileIconRes applied to a
        // code from here gives the same icon for those names.
        switch (fileType) {
            case "word":
                fileCode = 1;
                break;
            case "pdf":
                fileCode = 2;
                break;
            case "ppt":
                fileCode = 3;
                break;
            case "excel":
                fileCode = 4;
                break;
            case "picture":
                fileCode = 5;
                break;
            case "video":
                fileCode = 6;
                break;
            case "audio":
                fileCode = 7;
                break;
            case "swf":
                fileCode = 8;
                break;
            default:
                fileCode = R.mipmap.icon_other;
                break;
        }
        return fileCode;
    }


    /**
     * volatile makes the double-checked locking in getGson work: another thread cannot see a
     * non-null reference to a Gson that is only partly built.
     */
    private static volatile Gson gson = null;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (Utils.class) {
                if (gson == null) {
                    // Only fields annotated with @Expose are read or written, and null fields are
                    // written out as JSON null. Gson instances are thread-safe, so one shared
                    // instance is enough.
                    gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
                }
            }
        }
        return gson;
    }


    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. It returns an empty string only when the MD5 algorithm is unavailable.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(string.getBytes());
            hash = digest.digest();
            // BigInteger drops leading zero digits, so a digest starting with byte 0x0f gives 31
            // hex characters, and the loop adds one "0" in front.
            String md5 = new BigInteger(1, hash).toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    // score 中包含 grade 时返回 _A_ 颜色，否则返回 _ERROR 颜色
    public static int getStatusColor(Context context, String grade, String score) {
        // Commas are removed before the containment test, so "A,B" becomes "AB". Values that look
        // like true or false are checked on the original score and replaced by "A" or "B". For
        // example, grade "B" with score "0" gives "B", which contains "B", so the result is the
        // _A_ color.
        String scoreS = score.replace(",", "");
        if (score.equals("1") || score.equals("Y") || score.equals("true")) {
            scoreS = "A";
        } else if (score.equals("0") || score.equals("N") || score.equals("false")) {
            scoreS = "B";
        }
        return scoreS.contains(grade) ? ContextCompat.getColor(context, R.color._A_)
                : ContextCompat.getColor(context, R.color._ERROR);
    }

    /**
     * The result is _A_ when a true-like checked value comes with status "true", or a false-like
     * checked value comes with any other status. Otherwise it is _D_, which is also the answer for
     * an unrecognized checked value.
     */
    public static int getCheckColor(Context context, String checked, String status) {
        int color = ContextCompat.getColor(context, R.color._D_);
        if (checked.equals("1") || checked.equals("Y") || checked.equals("true") || checked.equals("A")) {
            if (
                    status.equals("true")
                    ) {
                color = ContextCompat.getColor(context, R.color._A_);
            } else {
                color = ContextCompat.getColor(context, R.color._D_);
            }
        } else if (checked.equals("0") || checked.equals("N") || checked.equals("false") || checked.equals("B")) {

            if ( status.equals("true")) {
                color = ContextCompat.getColor(context, R.color._D_);
            } else {
                color = ContextCompat.getColor(context, R.color._A_);
            }
        }
        return color;
    }

    //评估星级颜色
    public static int getColorByGrade(Context context, String grade) {
        // Only the single uppercase letters A to H have their own colors. Lowercase letters and
        // any other value get the _ffffff color, and a null grade throws NullPointerException.
        int color = 0;
        switch (grade) {
            case "A":
                color = ContextCompat.getColor(context, R.color._A_);
                break;
            case "B":
                color = ContextCompat.getColor(context, R.color._B_);
                break;
            case "C":
                color = ContextCompat.getColor(context, R.color._C_);
                break;
            case "D":
                color = ContextCompat.getColor(context, R.color._D_);
                break;
            case "E":
                color = ContextCompat.getColor(context, R.color._E_);
                break;
            case "F":
                color = ContextCompat.getColor(context, R.color._F_);
                break;
            case "G":
                color = ContextCompat.getColor(context, R.color._G_);
                break;
            case "H":
                color = ContextCompat.getColor(context, R.color._H_);
                break;
            default:
                color = ContextCompat.getColor(context, R.color._ffffff);
                break;
        }
        return color;
    }


    // 根据两个数计算百分比
    public static String formatPercent(long fenzi, long fenmu) {

        // If either number is zero, the result is "0%" rather than "0.0%".
        String pre = "0%";

        if (fenzi == 0 || fenmu == 0) return pre;

        // The % suffix makes DecimalFormat multiply by 100 and keep one decimal, rounding
        // half-even. For example, 2/3 gives "66.7%" and 1/8 gives "12.5%".
        DecimalFormat df = new DecimalFormat("##0.0%");

        double result = (fenzi * 1.0) / (fenmu * 1.0);

        pre = df.format(result);

        return pre;

    }

    // 根据两个数计算百分比（保留一位小数）
    public static String formatPercentDouble(double fenzi, double fenmu) {

        // Same as formatPercent but for double values. Only an exact 0.0 in either argument takes
        // the early "0%" return.
        String pre = "0%";

        if (fenzi == 0.0 || fenmu == 0.0) return pre;

        DecimalFormat df = new DecimalFormat("##0.0%");

        double result = fenzi / fenmu;

        pre = df.format(result);

        return pre;

    }

    // 两个数的商（一位小数）
    public static double divideToOneDecimal(double fenzi, double fenmu) {


        // Rounds the quotient to one decimal by formatting it and parsing the text back. With a
        // zero divisor and a nonzero dividend, the infinite quotient is formatted as "∞" and
        // parseDouble throws NumberFormatException.
        DecimalFormat df = new DecimalFormat("##0.0");

        double result = fenzi / fenmu;

        return Double.parseDouble(df.format(result));

    }

    //  获取一个数字的两位小数（向下取整）
    public static double roundDown2(double num) {

        // new BigDecimal(double) keeps the exact binary value, which for 0.29 is slightly below
        // 0.29. Rounding to 10 places first brings it back to 0.2900000000, so truncating to 2
        // places gives 0.29 rather than 0.28.
        BigDecimal bigDecimal = new BigDecimal(num).setScale(10, RoundingMode.HALF_UP);
        return bigDecimal.setScale(2, RoundingMode.DOWN).doubleValue();

    }

    //  获取一个数字的两位小数（四舍五入）
    public static double roundHalfUp2(double num) {

        BigDecimal bigDecimal = null;
        double value = 0.00;
        try {
            // valueOf goes through Double.toString, so 2.675 stays 2.675 and HALF_UP gives 2.68.
            // NaN or infinity makes valueOf throw; the exception is caught and 0.0 is returned.
            bigDecimal = BigDecimal.valueOf(num);
            value = bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    // 时间戳转日期
    public static String formatTimestamp(long timestamp, SimpleDateFormat sdf) {

        // Changes the time zone of the caller's formatter to UTC, and that change stays on the
        // formatter after the call.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        return sdf.format(new Date(timestamp));

    }

    // 获取系统当前日期
    public static String getCurrentDate() {

        // Gives the current date as yyyyMMdd in UTC, which can differ from the local calendar date
        // near midnight.
        return formatTimestamp(System.currentTimeMillis(), newDateFormat());
    }

    // 获取系统当前时间（毫秒）
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    // 日期转时间戳（秒）
    public static String dateToTimestamp(String date) {
        // Parses a yyyyMMdd date as midnight UTC and returns epoch seconds as a string. An empty
        // or null date means today's UTC date, and a parse failure returns "0".
        long timestamp = 0;

        try {
            if (TextUtils.isEmpty(date)) {
                date = getCurrentDate();
                timestamp = newDateFormat().parse(date).getTime();
            } else {
                timestamp = newDateFormat().parse(date).getTime();
            }

            // 取10位的数
            if (String.valueOf(timestamp).length() > 10) {
                timestamp = timestamp / 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(timestamp);
    }

    public static SimpleDateFormat newDateFormat() {

        // Each call builds a new formatter, so no SimpleDateFormat, which is not thread-safe, is
        // shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        return sdf;

    }


    // 阿拉伯数字转中文
    public static String toChineseNumber(int number) {

        // Handles only 1 to 100, and any other value gives an empty string. For example, 7 gives
        // "七", 15 gives "十五" (the leading one is dropped for the tens), 42 gives "四十二" and 100
        // gives "一百".
        String result = "";

        String[] chineseNumbers = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

        if (number <= 0 || number > 100) {
            return result;
        }


        int hundredCount = number / 100;
        if (hundredCount > 0) {
            result = result + chineseNumbers[hundredCount - 1] + "百";
        }


        int tenCount = number % 100 / 10;
        if (tenCount > 0) {
            result = result + (tenCount > 1 ? chineseNumbers[tenCount - 1] : "") + "十";
        }


        int singleCount = number % 10;
        if (singleCount != 0) {
            result = result + chineseNumbers[singleCount - 1];
        }


        return result;
    }


    public static String getVersionName(Context mContext) {

        // Builds "V", the version name, " (", the version code and ")". For example, versionName
        // "2.3" with code 23 gives "V2.3 (23)". A null or empty version name gives "V 1.0(1)".
        String ver = "V 1.0";
        int code = 0;
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            ver = pi.versionName;
            code = pi.versionCode;
            if (ver == null || ver.length() <= 0) {
                return "V 1.0(1)";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return "V" + ver + " (" + code + ")";

    }

    public static int getVersionCode(Context mContext) {

        // Returns 1 when the package information cannot be read.
        int code = 1;
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            code = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return code;

    }


    /**
     * 图片旋转
     *
     * @param imageDir 图片路径
     * @return
     */
    public static String rotateImage(String imageDir, String dirPath, String imageName) throws IOException {
        // Returns the original path unchanged when EXIF reports no rotation or the file cannot be
        // decoded. Otherwise it writes an upright JPEG at quality 70 to dirPath/imageName,
        // replacing any existing file there, and returns that new path.
        String reDir = imageDir;

        float degree = getExifRotation(imageDir);
        Bitmap bitmap = BitmapFactory.decodeFile(imageDir);

        if (degree == 0 || bitmap == null) {
            return reDir;
        } else {
            Matrix m = new Matrix();
            // Rotates about the centre. createBitmap with a matrix sizes the result to the rotated
            // bounds, so 90 and 270 degrees swap width and height, and filter=true smooths the
            // resampling.
            m.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            Bitmap bm2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // The original bitmap is recycled only after the rotated copy exists, which frees its
            // pixels before the JPEG is encoded.
            if (bitmap != null)
                bitmap.recycle();
            File f = new File(dirPath, imageName);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            bm2.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
            return dirPath + "/" + imageName;
        }
    }

    /**
     * 获取图片原始旋转角度
     *
     * @param imageDir 图片路径
     * @return 图片原始旋转角度
     */
    public static float getExifRotation(String imageDir) {
        // Only the three pure rotation orientations map to a degree value. Flipped or transposed
        // orientations, a missing tag and an unreadable file all give 0.
        float degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(imageDir);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * "select" and any unrecognized string both give 1. A null argument throws
     * NullPointerException.
     */
    public static int getQuestionType(String string) {
        int typeCode = 1;
        switch (string) {
            case "select"://选择
                break;
            case "judge"://判断
                typeCode = 2;
                break;
            case "blank"://填空
                typeCode = 3;
                break;
            case "solution"://解答
                typeCode = 4;
                break;
            case "mix"://综合
                typeCode = 5;
                break;
            case "composition"://作文
                typeCode = 6;
                break;
        }
        return typeCode;
    }

    /**
     * 去掉字母后解析为 int 数
     *
     * @param str
     * @return
     */
    public static int parseLeadingInt(String str) {
        // Removes every ASCII letter and parses the rest only if it is all digits. For example,
        // "A12" gives 12, "12a3" gives 123, "1.5B" gives 0, and a digit string beyond the int
        // range gives 0 through the caught exception.
        int answerCount = 0;
        str = str.replaceAll("[a-zA-Z]", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                if (isDigits(str)) {
                    answerCount = Integer.valueOf(str);
                }
            } catch (Exception e) {
            }
        }
        return answerCount;
    }

    /**
     * 验证是否全是数字
     *
     * @param string
     * @return
     */
    public static boolean isDigits(String string) {
        // "[0-9]*" with matches() also accepts an empty string and accepts only ASCII digits. No
        // sign or decimal point is allowed.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(string).matches();
    }

    /**
     * Creates a file name for the url eg. file:///sdcard/something.png ==>
     * _sdcard_something.png
     *
     * @param url Path of file.
     * @return name for the cached file.
     */
    public static String fileUriToPath(String url) {
        return url.substring("file://".length()).replace("/", "_");
    }

    public static void loadImage(SimpleDraweeView sv, String uri, int w, int h) {


        // Builds a Fresco request with default decode options, progressive rendering and EXIF
        // auto-rotation. It asks for a resize only when both dimensions are positive.
        ImageDecodeOptions config = ImageDecodeOptions.newBuilder().build();
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setImageDecodeOptions(config)
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true);
        if (w > 0 && h > 0) {
            requestBuilder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(w, h));
        }
        // Passing the view's current controller lets Fresco reuse it instead of creating a new one
        // on every load.
        sv.setController(
                com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setOldController(sv.getController())
                        .setImageRequest(requestBuilder.build())
                        .build());
    }

    public static void loadImageAuto(SimpleDraweeView sv, String uri) {
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so a view sized with either is
        // loaded without a resize. The view must already have layout params, or getLayoutParams
        // returns null and this line throws.
        loadImage(sv, uri, sv.getLayoutParams().width, sv.getLayoutParams().height);
    }


    // 退出登录,清除用户数据
    public static void clearUserData(Context context) {

        // Clears the per-user maps and fields held by the application singleton, then clears the
        // senders, IntStore and the file lists of SendingFileManager.
        K12Application.getInstance().extraMap.clear();
        K12Application.getInstance().countMap.clear();
        K12Application.getInstance().cacheMap.clear();
        K12Application.getInstance().questionTypeMap.clear();
        K12Application.getInstance().selectedIndex = -1;
        K12Application.getInstance().sessionId = "";
        K12Application.getInstance().mediaId = "";
        K12Application.getInstance().mediaName = "";
        K12Application.getInstance().mediaTaskKey = "";
        K12Application.getInstance().pendingKeys.clear();
        K12Application.getInstance().lastUrl = "";

        K12Application.getInstance().taskMap.clear();
        K12Application.getInstance().pendingKeys.clear();

        SocketSenderManager.getInstance().clearSenders();

        IntStore.getInstance().clear();
        SendingFileManager.getInstance().clearSuccessFiles();
        SendingFileManager.getInstance().getPendingFiles().clear();

        // 清除IP信息
        SocketService.manuallyStopped = true;
        SocketSender.getInstance().reconnect();
        SharedPrefUtils.remove(context, "ip_host");

        // 重置计时信息
        CountTimeUtils.getInstance().reset();
        CountTimeUtils.getInstance().setRunning(false);
        CountTimeUtils.getInstance().setPaused(false);
        CountTimeUtils.getInstance().setFinished(true);
    }

    /**
     * 比较 版本 1.1.1.1 与 1.1.0.9 的大小
     */
    public static boolean isVersionNewer(String localPcVersion, String newPcVersion) {
        boolean isNews = false;

        if (TextUtils.isEmpty(localPcVersion)) localPcVersion = "0.0";
        if (TextUtils.isEmpty(newPcVersion)) newPcVersion = "0.0";

        String[] localPcVersions = localPcVersion.split("\\.");
        String[] newPcVersions = newPcVersion.split("\\.");
        int length = localPcVersions.length > newPcVersions.length ? newPcVersions.length : localPcVersions.length;
        for (int i = 0; i < length; i++) {
            LogUtil.logVerbose("checkPcVersion " + i + " new = " + newPcVersions[i] + " old = " + localPcVersions[i]);
            if (Integer.parseInt(newPcVersions[i]) > Integer.parseInt(localPcVersions[i])) {
                isNews = true;
                break;
            } else if (Integer.parseInt(newPcVersions[i]) < Integer.parseInt(localPcVersions[i])) {
                isNews = false;
                break;
            }
        }
        return isNews;
    }


    /**
     * 比较 版本 1.1.1.1 与 1.1.0.9 的大小
     */
    public static Boolean compareVersion(String localPcVersion, String newPcVersion) {
        // Returns a three-way result: true when the local version is higher, false when the new
        // one is higher, and null when they are equal after zero-padding. This direction is the
        // reverse of isVersionNewer. For example, "1.2" against "1.2.0" gives null and "1.2"
        // against "1.2.1" gives false.
        Boolean result = null;

        if (TextUtils.isEmpty(localPcVersion)) localPcVersion = "0.0";
        if (TextUtils.isEmpty(newPcVersion)) newPcVersion = "0.0";

        String[] localPcVersions = localPcVersion.split("\\.");
        String[] newPcVersions = newPcVersion.split("\\.");
        int length = localPcVersions.length > newPcVersions.length ? localPcVersions.length : newPcVersions.length;
        for (int i = 0; i < length; i++) {
            // 位数不足的版本号按 0 补齐
            String localPart = i < localPcVersions.length ? localPcVersions[i] : "0";
            String newPart = i < newPcVersions.length ? newPcVersions[i] : "0";
            LogUtil.logVerbose("checkPcVersion " + i + " local = " + localPart + " pc = " + newPart);
            if (Integer.parseInt(localPart) > Integer.parseInt(newPart)) {
                result = true;
                break;
            } else if (Integer.parseInt(localPart) < Integer.parseInt(newPart)) {
                result = false;
                break;
            }
        }
        return result;
    }


    /**
     * 验证是否是IP
     *
     * @param check 字符串
     */
    public static boolean isIpAddress(String check) {
        // Strings shorter than 7 or longer than 15 characters are rejected before the regex runs,
        // and a null argument throws NullPointerException.
        if (check.length() < 7 || check.length() > 15 || "".equals(check)) {
            return false;
        }

        // Requires four dot-separated groups of one to three ASCII digits. The ^ and $ anchors
        // make find() match only the whole string.
        String regex = "^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$";
        Matcher matcher = Pattern.compile(regex).matcher(check);

        return matcher.find();
    }

    /**
     * 验证是否为0-65535 之间整数型
     *
     * @param check 字符串
     */
    public static boolean isValidPort(String check) {
        // Accepts 0 to 65535 inclusive, and parseInt also accepts a leading "+". Text that is not
        // a number logs a stack trace and gives false.
        try {
            int testPort = Integer.parseInt(check);
            if (testPort >= 0 && testPort <= 65535) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getLocalIpAddress(Context c) {
        WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        return formatIpv4(ipAddress);
    }

    private static String formatIpv4(int ipAddress) {
        return ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff)
                + "." + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff));
    }

    // byte 转 MB 一位小数
    public static float bytesToMegabytes(long bytes) {

        // Divides by 1024 twice and rounds to one decimal, half-even. For example, 1572864 bytes
        // gives 1.5.
        DecimalFormat df = new DecimalFormat("0.0");

        return Float.valueOf(df.format(bytes / 1024f / 1024f));

    }


    // 异步拷贝文件
    public static io.reactivex.Single<Boolean> copyFileAsync(final String sourcePath, final String targetPath) {

        // Nothing is copied until the Single is subscribed. The copy then runs on the io
        // scheduler, and the result arrives on the main thread: true on success, or onError with
        // any exception thrown while opening, reading or writing.
        return io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<Boolean>() {

            @Override
            public void subscribe(io.reactivex.SingleEmitter<Boolean> e) {

                try {

                    int byteread = 0;

                    InputStream inStream = new FileInputStream(sourcePath); //读入原文件
                    FileOutputStream fs = new FileOutputStream(targetPath);

                    byte[] buffer = new byte[1024];

                    // read returns -1 at the end of the file, which stops the loop. An existing
                    // target file is truncated and overwritten.
                    while ((byteread = inStream.read(buffer)) > 0) {

                        fs.write(buffer, 0, byteread);

                    }

                    inStream.close();

                    fs.close();

                    e.onSuccess(true);

                } catch (Exception ex) {

                    e.onError(ex);

                }

            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

    }

    public static String getFileName(String filePath) {

        // Returns the text after the last "/", or the whole string when there is no slash. A null
        // or empty path gives an empty string.
        return TextUtils.isEmpty(filePath) ? "" : filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());


    }

    // 1-语文，2-数学，3-英语，4-政治，5-历史，6-地理，7-物理，8-化学，9-生物，10-体育，11-美术，12-思
    // 思品 13-信息技术 14-其它 15-音乐
    public static int mapSubjectCode(int subject) {
        // Maps subject ids 1 to 9 to a different numbering, using the names in the comment above.
        // For example, math (2) gives 1 and physics (7) gives 8. Ids 10 and above, and any other
        // value, give 11.
        int code = 0;
        switch(subject) {
            case 1 : // 语文
                code = 2;
                break;
            case 2 : // 数学
                code = 1;
                break;
            case 3 : // 英语
                code = 3;
                break;
            case 4 : // 政治
                code = 4;
                break;
            case 5 : // 历史
                code = 5;
                break;
            case 6 : // 地理
                code = 6;
                break;
            case 7 : // 物理
                code = 8;
                break;
            case 8 : // 化学
                code = 9;
                break;
            case 9 : // 生物
                code = 7;
                break;
            default:
                code = 11;
                break;
        }

        return code;

    }

    public static int compareChoice(String right, String from) {

        String f = "";

        // "1", "true" and "A" become "Y", and "0", "false" and "B" become "N". Any other value
        // becomes an empty string, which matches only an empty `right`.
        if (from.equals("1") || from.equals("true") || from.equals("A")) {
            f = "Y";
        } else if (from.equals("0") || from.equals("false") || from.equals("B")) {
            f = "N";
        }

        return right.equals(f) ? 1 : 0;
    }

    // 解析日期传 0 或 1
    public static String resolveDateParam(int date) {
        // 1 gives today's UTC date as yyyyMMdd. Every other value gives the literal "1".
        return date == 1 ? getCurrentDate() : "1";
    }

    public static void setHardwareClosed(Context context, boolean isClosed) {
        SharedPrefUtils.putBoolean(context, "IS_CLOSE_HARDWARE", isClosed);
    }

    public static boolean isHardwareClosed(Context context) {
        boolean isClosed = false;
        try {
            // An absent key reads as true. If the read throws, the method returns false.
            isClosed = SharedPrefUtils.getBoolean(context, "IS_CLOSE_HARDWARE", true);
        } catch (Exception e) {}

        return isClosed;
    }

    public static String generateUuid() {

        // Returns 32 lowercase hex characters, because the four dashes of the standard UUID text
        // are removed.
        return UUID.randomUUID().toString().replace("-", "");

    }

    // 设置文字自适应单行
    public static void autoScaleText(final TextView textView) {

        // After every layout, the text size is scaled by the ratio of view width to measured text
        // width, so the text both shrinks and grows to fill one line. For example, a 200 px view
        // with text measuring 250 px at 20 px gets 16 px.
        textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                final float bodyWidth = v.getWidth();
                final float textWidth = textView.getPaint().measureText(textView.getText().toString());

                // Empty text measures 0 and is skipped here, which also avoids dividing by zero
                // below.
                if (textWidth == bodyWidth || textWidth == 0) return;

                float textSize = textView.getTextSize();

                if (textWidth != bodyWidth) {
                    textSize = (bodyWidth * textSize) / textWidth;
                }

                // The size is set in raw pixels because getTextSize also returns pixels. Setting
                // it in sp would scale the value again.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        });

    }

    /**
     * 根据集合元素长度, 分级几排显示名字
     *
     * @param classMenbers 集合大小
     * @return 几排显示名字
     */
    public static int classifyNameLength(List<StudentDbModel> classMenbers) {
        // 根据集合元素长度, 分级几排显示名字
        int columnCount = 0;
        // Counts names longer than 5 characters and compares their share, rounded to two decimals,
        // with 0.50. A share of at least half gives 4 and a lower share gives 8. For example, 5
        // long names out of 10 gives 4, and 4 out of 10 gives 8. A null or empty list gives 1.
        if (classMenbers != null && classMenbers.size() > 0) {
            int countSixWord = 0;
            for (int d = 0; d < classMenbers.size(); d++) {
                if (classMenbers.get(d).getName().length() > 5) {
                    countSixWord = countSixWord + 1;
                }
            }
            // The share is computed in float and then rounded to 2 places before comparing, so
            // float noise just beside 0.50 does not decide the result.
            BigDecimal longNameShare = new BigDecimal((float) countSixWord / classMenbers.size());
            BigDecimal half = new BigDecimal(0.50);
            int result = longNameShare.setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(half.setScale(2, BigDecimal.ROUND_HALF_UP));
            if (result == 0) { // 两数相同
                columnCount = 4;
            } else if (result == -1) { // 第一个值小于第二个值
                columnCount = 8;
            } else if (result == 1) { //第一个值大于第二个值
                columnCount = 4;
            }
        } else {
            columnCount = 1;
        }
        return columnCount;
    }
}
