/*
 * Shared constants: tab labels, option letters A to H, and a parser that turns a string into a 0/1
 * flag.
 */
package cn.alvarel.k12cloudslv1.common;

/**
 * 常量与标识
 */
public class Flags {

    public static class LabelTable {
        public static String[] labels = new String[]{"下载", "继续", "打开", "更新", "云端预览", "删除", "错误", "上传"};
    }

    //********************学情分析************************//
    public static final String[] letters = new String[]{"A","B","C","D","E","F","G","H"};

    /**
     * 解析boolean值，支持解析true/Y/y/1
     * @param value boolean值
     * @return False 0  True 1
     */
    public static int parseFlag(String value) {
        // The check ignores case, so "Y" or "TRUE" give 1, anything else such as "yes" gives 0,
        // and null throws.
        int flag = 0;
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("y"))
            flag = 1;
        return flag;
    }
}
