/*
 * Builds storage paths under the external storage root for one app folder, optionally scoped by
 * teacher id, creates directories on demand and deletes file trees. Every path is the external
 * root, "/", appFolderName and a suffix, and the root comes from Environment only while media is
 * mounted. getUserFile and getFile hand their path to ensureDirectory, which creates any missing
 * directories and returns the File. The class is reached through a lazily created singleton.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件存储管理
 */
class FileStorage {

    private static FileStorage instance = null;

    private static String appFolderName = "ExampleApp"; // App文件夹名

    private FileStorage() {
    }

    /**
     * Locking on the class object makes the check and the creation one step, so concurrent first
     * callers share one instance.
     */
    public static FileStorage getInstance() {
        synchronized (FileStorage.class) {
            if (instance == null) {
                instance = new FileStorage();
            }
        }
        return instance;
    }

    /**
     * 检查外部存储并获取存储路径
     */
    private String getExternalRoot() {
        // Gives null when external storage is not mounted, and the path builders below concatenate
        // this result unchanged.
        if (isExternalMounted()) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return null;
        }
    }

    /**
     * 检查外部存储是否可用
     *
     * @return 是否可用
     */
    public static boolean isExternalMounted() {
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 创建文件夹
     *
     * @param path        路径
     * @param containFile 是否包含文件
     * @return 文件夹
     */
    private File ensureDirectory(String path, boolean containFile) {
        File file = null;
        try {
            // mkdirs treats the whole path, last segment included, as directories; an existing
            // path is returned as is, and any exception yields null.
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs(); // 创建文件夹
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * 获取用户的根目录
     */
    public String getUserRoot(Context context) {
        // Gives root/ExampleApp/<teacher key>, for example root/ExampleApp/42 for teacher id 42,
        // or root/ExampleApp/common when no id can be read.
        return getExternalRoot() + "/" + appFolderName + "/" + getTeacherKey(context);
    }

    /**
     * 获取app的子目录
     */
    public String getAppSubPath(String subPath) {
        return getExternalRoot() + "/" + appFolderName + "/" + subPath;
    }

    /**
     * App存储管理
     */
    public String getAppRoot() {
        return getExternalRoot() + "/" + appFolderName;
    }

    /**
     * 用户文件
     */
    public File getUserFile(Context context, String path) {
        return ensureDirectory(getUserRoot(context) + path, true);
    }

    /**
     * 通用文件
     */
    public File getFile(String path, String fileName) {
        return ensureDirectory(path + fileName, false);
    }

    /**
     * 获取教师的key，用于文件存储的隔离，如果获取不到用户key，默认用common
     */
    private String getTeacherKey(Context context) {
        String teacherKey = "common";
        try {
            // Any exception while reading the user info leaves the fallback "common"; prefixing ""
            // turns the numeric id into a string.
            teacherKey = "" + UserAccountManager.getInstance().getUserInfo(context).getTeacher_id();
        } catch (Exception e) {
        }
        return teacherKey;
    }

    public void deleteRecursive(String fileOrDirectory) {
        File file = new File(fileOrDirectory);
        if(file.exists() && file.isFile()) {
            file.delete();
        }
        // Children are removed depth first before the directory itself, because File.delete does
        // not remove a directory that still has entries; an empty or unreadable listing goes
        // straight to delete.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (File child : files) {
                    deleteRecursive(child.toString());
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }
}
