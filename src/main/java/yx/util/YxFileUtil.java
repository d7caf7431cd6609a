/*
 * Builds an ACTION_VIEW intent for a local file, with the MIME type looked up from its extension.
 */
package yx.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 本地文件工具
 */
public class YxFileUtil {
    /**
     * 按扩展名用系统中的程序打开文件
     */
    public static Intent getOpenFileIntent(String localPath) {
        // A path with no dot gives index -1, so the whole path is used as the extension; "A.PDF"
        // gives "pdf".
        String ext = localPath.substring(localPath.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(localPath)), type == null ? "*/*" : type);
        return intent;
    }
}
