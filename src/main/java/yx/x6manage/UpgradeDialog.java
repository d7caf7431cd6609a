/*
 * Downloads a package from the URL given to the constructor and installs it, showing progress in a
 * title-less dialog. Nothing is fetched until show() runs. show() then saves the file into the app
 * cache folder and drives the progress bar from the download callbacks. On success the dialog
 * closes, the "isfirst" preference is set to "Y" and the file is passed to
 * GlobFunction.installApp. On failure the error message is toasted and the dialog closes.
 */
package yx.x6manage;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import yx.util.GlobFunction;

public class UpgradeDialog extends Dialog {
    private String url = "";
    private ProgressBar file_down_bar = null;
    private Context context;

    public UpgradeDialog(Context context, String url) {
        super(context);
        this.context = context;
        this.url = url;

        // 加载布局文件
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.upgrade_dialog,null);
        // requestWindowFeature has to come before setContentView on the next lines, because
        // Android throws if a window feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        file_down_bar = (ProgressBar)mView.findViewById(R.id.file_down_bar);

        super.setContentView(mView);
    }

    @Override
    public void show() {
        super.show();


        //安装包的本地保存路径
        // The app's own cache folder: no other app can write there, so the installer gets the
        // package as it was downloaded.
        String appname = "x6app.apk";
        final String localFilename = context.getCacheDir() + "/" + appname;

        File file = new File(localFilename);
        // An older copy at the same path is removed first, so that the HttpUtils download started
        // below begins with no old file at the target.
        if(file.exists()) {
            file.delete();
        }

        HttpUtils http = new HttpUtils();
        http.download(url, localFilename, true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                file_down_bar.setProgress(0);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The byte counts are cast to int, so the bar holds exact values only while the
                // total stays within Integer.MAX_VALUE, roughly 2 GB.
                file_down_bar.setMax((int)total);
                file_down_bar.setProgress((int)current);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The dialog is dismissed before the installer is launched, so it does not stay on
                // screen behind the install prompt.
                UpgradeDialog.this.dismiss();

                //重置 "isfirst" 标记
                SharedPreferences spf = context.getSharedPreferences("x6pt_manage", Context.MODE_PRIVATE);
                // commit() writes the preference synchronously, so the flag is stored before
                // installApp runs on the next line.
                spf.edit().putString("isfirst", "Y").commit();

                //安装新版本应用
                GlobFunction.installApp(context, localFilename);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                // On failure the flag is left unchanged and nothing is installed.
                UpgradeDialog.this.dismiss();
            }
        });
    }
}
