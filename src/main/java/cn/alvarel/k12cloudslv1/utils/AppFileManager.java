/*
 * Lazily created singleton that hands out the app's working directories and deletes files or
 * folders. Every directory getter delegates to the shared FileStorage instance. Per-user folders
 * go through getUserFile with the context and a sub-path. The external photo and file folders are
 * resolved under getAppRoot and need no context. Path resolution and recursive deletion are also
 * passed through to FileStorage.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Description: 文件管理类 -- 只针对App
 * 主要包括一些文件夹的获取和删除
 * AppFileManager 是单例模式设计
 */
public class AppFileManager {

    private static FileStorage storage;

    private static AppFileManager instance;

    public static AppFileManager getInstance() {

        // The null check runs inside the class lock, so concurrent first calls create only one
        // instance.
        synchronized (AppFileManager.class) {
            if (instance == null) {
                instance = new AppFileManager();
            }
        }
        return instance;
    }


    private AppFileManager() {
        getStorage();
    }

    /**
     * Fetches FileStorage once into the static field and reuses it afterwards; each directory
     * method calls this rather than reading the field directly.
     */
    private FileStorage getStorage() {
        if (null == storage) {
            synchronized (AppFileManager.class) {
                storage = FileStorage.getInstance();
            }

        }
        return storage;
    }

    /**
     * 获取图片目录
     */
    public File getImageDir(Context context) {

        return getStorage().getUserFile(context, "/image/");
    }

    public File getExternalPhotoDir() {
        return getStorage().getFile(getStorage().getAppRoot(), "/photo/");
    }

    /**
     * 获取习题库目录
     */
    public File getXitikuDir(Context context) {
        return getStorage().getUserFile(context, "/xitiku/");
    }

    public File getWenjuanDir(Context context) {
        return getStorage().getUserFile(context, "/wenjuan/");
    }


    /**
     * 获取 record 目录
     */
    public File getRecordDir(Context context) {
        return getStorage().getUserFile(context, "/record/");
    }

    /**
     * 通用文件目录
     */
    public File getFileDir(Context context) {
        return getStorage().getUserFile(context, "/file/");
    }

    public File getDaoxueDir(Context context) {
        return getStorage().getUserFile(context, "/daoxue/");
    }

    public File getLianxiDir(Context context) {
        return getStorage().getUserFile(context, "/lianxi/");
    }

    public File getKaoshiDir(Context context) {
        return getStorage().getUserFile(context, "/kaoshi/");
    }

    public File getYuejuanDir(Context context) {
        return getStorage().getUserFile(context, "/yuejuan/");
    }

    public File getExternalFileDir() {
        return getStorage().getFile(getStorage().getAppRoot(), "/file/");
    }

    public File getLogDir(Context context) {
        return getStorage().getUserFile(context, "/log_path");
    }

    public File getQuestionsDir(Context context) {
        return getStorage().getUserFile(context, "/questions/");
    }

    public String resolvePath(String file) {
        return getStorage().getAppSubPath(file);
    }

    public File getTemplateDir(Context context) {
        return getStorage().getUserFile(context, "/template/");
    }


    /**
     * Null or empty paths are ignored and nothing is deleted; otherwise the whole tree under the
     * path is handed to FileStorage for deletion.
     */
    public void clearPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            getStorage().deleteRecursive(path);
        }
    }

    /**
     * Returns true only when the file existed and File.delete succeeded. A missing path gives
     * false, and so does a non-empty directory, because File.delete removes only empty
     * directories. A null path makes the File constructor throw NullPointerException.
     */
    public boolean deleteFile(String path) {
        File targetFile = new File(path);
        if (targetFile.exists()) {
            return targetFile.delete();
        }
        return false;
    }

}
