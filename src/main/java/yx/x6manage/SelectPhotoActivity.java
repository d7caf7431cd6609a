/*
 * Walks the whole external storage tree for image files, sorts the collected maps with
 * FileModifyDateMapComparator and shows them in a grid. A tap opens HeaderPhotoDealwithActivity
 * with that file's path under request code CLIP. The Bitmap that screen returns in "clipdata" is
 * written to a PNG in the cache folder and passed to NetFileUtil.updateFile. On a non-error reply,
 * the server's file name from rows[0].name is stored in YxGlobal and in the "x6pt_manage"
 * preferences, and the screen closes.
 */
package yx.x6manage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.adapter.SelectPhotoAdapter;
import yx.comparator.FileModifyDateMapComparator;
import yx.util.DisplayUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.NetFileUtil;
import yx.util.YxGlobal;

/**
 * 修改头像：列出手机里的图片（最新的在前），点一张进入裁剪，裁剪后上传并设为本人头像
 */
public class SelectPhotoActivity extends AppCompatActivity {
    /**
     * Request code shared by the crop launch and the onActivityResult check.
     */
    private static final int CLIP = 1;

    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @ViewInject(R.id.photo_list)
    private GridView photo_list;

    /**
     * Holds one map per image with "path", "lastModified" and "selected". The grid adapter gets
     * this same list, so a grid position indexes it directly.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v) {
        finish();
    }

    @OnItemClick(R.id.photo_list)
    public void photo_list_on_item_click(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, HeaderPhotoDealwithActivity.class);
        intent.putExtra("filepath", dataList.get(position).get("path").toString());
        startActivityForResult(intent, CLIP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        ViewUtils.inject(this);
        // Runs synchronously in onCreate, so the whole tree is walked before the grid is shown.
        findPhoto(Environment.getExternalStorageDirectory());
        // Sorted once after the scan and not changed afterwards, which keeps grid positions and
        // dataList indexes in step.
        Collections.sort(dataList, new FileModifyDateMapComparator());
        photo_list.setAdapter(new SelectPhotoAdapter(this, dataList));
    }

    //查找存储卡上的图片
    private void findPhoto(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a directory that cannot be read, and returning here ends that
        // branch instead of failing the whole walk.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findPhoto(file);
            } else if (DisplayUtil.isPhoto(file.getName())) {
                Map<String, Object> map = new HashMap<>();
                map.put("path", file.getAbsolutePath());
                // Kept for the sort comparator, which reads the maps rather than the files.
                map.put("lastModified", file.lastModified());
                map.put("selected", false);
                dataList.add(map);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CLIP && resultCode == RESULT_OK) {
            // Read only on RESULT_OK, when the crop screen is expected to have put the bitmap in
            // the intent.
            Bitmap bitmap = data.getParcelableExtra("clipdata");
            // The name is fixed, so each new crop overwrites the previous file.
            File file = new File(getCacheDir(), "head.png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                Log.i("0", "保存头像出错!");
                // A failed write only logs and skips the upload; the user sees no message and
                // stays on the grid.
                return;
            }
            upload(file.getPath());
        }
    }

    //上传头像，成功后设为本人头像
    private void upload(String path) {
        NetFileUtil.updateFile(GlobFunction.getUuid(), YxGlobal.getId(), path,
                new IonStart() {
                    @Override
                    public void onStart() {
                        // The success path hides this progress dialog first thing, and the failure
                        // path hides it after showing its message.
                        GlobFunction.pgShow(SelectPhotoActivity.this, "请稍候，系统处理中");
                    }
                },
                null,
                new IonSuccess() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        GlobFunction.pgHide();
                        try {
                            // A reply that is not JSON, or that lacks rows[0].name, lands in the
                            // JSONException handler, which only logs; the dialog is already hidden
                            // by then.
                            JSONObject data = new JSONObject(responseInfo.result.toString());
                            if (JsonUtil.isError(data)) {
                                // An error reply shows the server's message for 2 seconds and
                                // keeps the screen open for another try.
                                GlobFunction.autoShow(SelectPhotoActivity.this, JsonUtil.getMessage(data), 2000);
                            } else {
                                // 服务器保存的文件名
                                String userpic = data.getJSONArray("rows").getJSONObject(0).getString("name");
                                YxGlobal.setUserpic(userpic);
                                // 登录界面显示的头像
                                SharedPreferences spf = getSharedPreferences("x6pt_manage", MODE_PRIVATE);
                                // commit writes synchronously, before the screen closes.
                                spf.edit().putString("userpic", userpic).commit();
                                Toast.makeText(SelectPhotoActivity.this, "头像修改成功！", Toast.LENGTH_SHORT).show();
                                // Finishes without setResult, so the caller gets the default
                                // cancelled result even on success.
                                finish();
                            }
                        } catch (JSONException e) {
                            Log.i("0", "转化为json出错!");
                        }
                    }
                },
                new IonFailure() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        GlobFunction.autoShow(SelectPhotoActivity.this, msg, 3000);
                        GlobFunction.pgHide();
                    }
                });
    }
}
