/*
 * Returns the path of a Camera folder under the public DCIM directory of external storage.
 */
package yx.util;

import android.os.Environment;

/**
 * 存储卡目录
 */
public class SdCardUtils {
    /**
     * 相册（相机）目录
     */
    public static String getGoodCameraDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera";
    }
}
