/*
 * Lists knowledge-base documents, each with a thumbnail, name, date, a shortened note and a button
 * that either opens a local copy or downloads it. The local path is the download directory plus
 * the row's filename. isInsideDir checks that path before the file is shown as openable or written
 * to. On tap, the button opens an existing file through YxFileUtil, or downloads it with xUtils
 * HttpUtils while showing progress on the row's bar, and then opens the file once the download
 * succeeds.
 */
package yx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import yx.util.DisplayUtil;
import yx.util.NetFileUtil;
import yx.util.ViewHolder;
import yx.util.YxFileUtil;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class KnowledgeDocAdapter extends BaseAdapter {
    private List<Map<String, Object>> listData;
    private LayoutInflater mInflater;

    public KnowledgeDocAdapter(Context context, List<Map<String, Object>> listData) {
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int i) {
        return listData.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Resolves both paths canonically so that ".." segments cannot carry the path outside baseDir.
     * The separator is appended so that a sibling such as /down2/x does not pass as inside /down.
     * Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null)
            view = mInflater.inflate(R.layout.knowlege_doc_list_item, null);

        //访问控件
        SimpleDraweeView file_image = (SimpleDraweeView) ViewHolder.get(view, R.id.file_image);

        TextView file_shortname = (TextView) ViewHolder.get(view, R.id.file_shortname);
        String shortname = (String) listData.get(i).get("shortname");
        file_shortname.setText(shortname);

        TextView file_zdrq = (TextView) ViewHolder.get(view, R.id.file_zdrq);
        String zdrq = (String) listData.get(i).get("zdrq");
        file_zdrq.setText(zdrq);

        TextView file_comment = (TextView) ViewHolder.get(view, R.id.file_comment);
        String comment = (String) listData.get(i).get("comment");
        // Notes longer than 12 characters are cut to their first 12, so a 30-character note shows
        // only 12; a null comment throws NullPointerException.
        if (comment.length() > 12) {
            file_comment.setText("说明:" + comment.substring(0, 12));
        } else {
            file_comment.setText("说明:" + comment);
        }

        final String fullname = (String) listData.get(i).get("filename");
        // Document thumbnails are drawn at 60 by 60.
        DisplayUtil.displayFile(view.getContext(), file_image, fullname, 60, 60);

        final ProgressBar file_down_bar = (ProgressBar) ViewHolder.get(view, R.id.file_down_bar);
        final Button cb_download = (Button) ViewHolder.get(view, R.id.cb_download);
        final String localFilename = YxGlobal.downDir+ "/" + fullname;
        // Computed once per bind and captured by the listener, so the click handler reuses this
        // result instead of resolving the path again.
        final boolean insideDownDir = isInsideDir(YxGlobal.downDir + "/", localFilename);
        File f = new File(localFilename);
        // The button shows the open label only for an existing file inside the download directory;
        // every other case shows the download label.
        if (insideDownDir && f.exists()) {
            cb_download.setText("阅读");
        } else {
            cb_download.setText("下载");
        }

        cb_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A filename that resolves outside the download directory is ignored, so nothing
                // is opened or written.
                if (!insideDownDir) {
                    return;
                }
                // Existence is checked again at click time because the file may have been
                // downloaded since the row was bound.
                File f = new File(localFilename);
                if (f.exists()) {
                    Intent intent = YxFileUtil.getOpenFileIntent(localFilename);
                    view.getContext().startActivity(intent);
                }else{
                    //把特殊字符转成URL编码
                    String path = YxGlobal.aliyunpath_msg + YxGlobal.getGsdm() + '/' + NetFileUtil.urlEncode(fullname);
                    HttpUtils http = new HttpUtils();
                    // Downloads straight to localFilename; the callbacks below drive this row's
                    // progress bar and button label.
                    http.download(path, localFilename, true, true, new RequestCallBack<File>() {
                        @Override
                        public void onStart() {
                            file_down_bar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            // total is the bar maximum, so the bar fills as current approaches
                            // total.
                            file_down_bar.setMax((int) total);
                            file_down_bar.setProgress((int) current);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {

                            file_down_bar.setVisibility(View.GONE);

                            // Opens the path reported by the response rather than localFilename.
                            Intent intent = YxFileUtil.getOpenFileIntent(responseInfo.result.getPath());
                            view.getContext().startActivity(intent);
                            cb_download.setText("阅读");
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A partly written file would read as downloaded on the next tap
                            new File(localFilename).delete();
                            file_down_bar.setVisibility(View.GONE);
                            // Shows the library's failure message as a short toast.
                            Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        return view;
    }
}
