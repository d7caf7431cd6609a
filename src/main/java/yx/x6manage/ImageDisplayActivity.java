/*
 * Shows a swipeable pager of images whose URLs come from the launching intent, starting at the
 * index passed with them. A page listener keeps the "n/total" title and the shared currentNumber
 * field in step with the page on screen. The download button reads currentNumber to pick the URL
 * of that page and saves the image to a local file asynchronously, reporting the result with a
 * toast.
 */
package yx.x6manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;

import yx.adapter.DisplayPhotoViewPagerAdapter;
import yx.util.DateUtil;
import yx.util.GlobFunction;
import yx.util.SdCardUtils;

/**
 * 展现图片功能
 */
public class ImageDisplayActivity extends AppCompatActivity {

    @ViewInject(R.id.come_back) // 标题栏返回button
    private ImageButton come_back;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        // Closes the viewer and returns to the screen that launched it.
        finish();
    }

    @ViewInject(R.id.cb_download) // 标题栏下载button
    private ImageButton cb_download;

    @OnClick(R.id.cb_download)
    public void cb_download_on_click(View v){
        // The target is the directory from SdCardUtils plus a time-based name with a ".jpg"
        // suffix, so each tap normally writes a new file.
        String localFile =  SdCardUtils.getGoodCameraDir() + "/" + DateUtil.getTimeString() + ".jpg";
        // The directory is created before the download starts so the file has a parent to be
        // written into.
        GlobFunction.createDir(SdCardUtils.getGoodCameraDir());
        // onPageSelected keeps currentNumber current, so this is the URL of the visible page;
        // after starting at index 2 and swiping forward once, it is urlArray.get(3).
        String url = urlArray.get(currentNumber);
        HttpUtils http = new HttpUtils();
        http.download(url,
                localFile,
                true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {

                        Toast toast = Toast.makeText(getApplicationContext(), "当前图片已加入到相册中。", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Every failure gives the same message; neither error nor msg is shown to
                        // the user.
                        Toast toast = Toast.makeText(getApplicationContext(), "下载失败请查看网络是否正常。", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
    }

    @ViewInject(R.id.activity_title)
    private TextView activity_title;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager; //相片展示
    /**
     * The same list is handed to the pager adapter, so pager position i shows urlArray index i.
     */
    private ArrayList<String> urlArray;
    /**
     * Starts from the intent's index and is then updated on each page selection; the download
     * handler reads it.
     */
    private Integer currentNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);
        // This must follow setContentView so the annotated fields find their views and the click
        // handlers are bound.
        ViewUtils.inject(this);
        // 获取上一个activity穿过来的参数数组
        Intent intent = getIntent();
        if (intent != null) {
            urlArray = intent.getStringArrayListExtra("urlList");
            // Defaults to 0, the first image, when the extra is missing.
            currentNumber = intent.getIntExtra("currentNumber", 0);
            //绑定数据
            DisplayPhotoViewPagerAdapter adp = new DisplayPhotoViewPagerAdapter(ImageDisplayActivity.this, urlArray);
            viewPager.setAdapter(adp);
            // The jump is made before the listener is added, so onPageSelected does not report it;
            // this is why the title is set by hand below.
            viewPager.setCurrentItem(currentNumber);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentNumber = position;
                    // Positions are 0-based and the display is 1-based: position 0 of 5 URLs gives
                    // "1/5".
                    String pageNumber = (position + 1) + "/" + urlArray.size();
                    activity_title.setText(pageNumber);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //初始标题
            String pageNumber = (currentNumber + 1) + "/" + urlArray.size();
            // Without this line the title stays unset until the user first swipes.
            activity_title.setText(pageNumber);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_display, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
