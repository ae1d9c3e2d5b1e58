/*
 * Reports whether the device manufacturer string equals either of two fixed names, ignoring case;
 * any exception while reading or comparing it yields false.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.os.Build;

public class DeviceChecker {
    /**
     * 作为课堂教学特殊设备中的标示属性判断
     */
    public static boolean isSpecialDevice(){
        boolean flag = false;
        try {
            if(Build.MANUFACTURER.equalsIgnoreCase("mid") || Build.MANUFACTURER.equalsIgnoreCase("hra")){
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }
}
