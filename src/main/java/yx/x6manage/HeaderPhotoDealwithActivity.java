/*
 * Lets the user crop a picture into a head photo. onCreate reads the "filepath" extra, loads that
 * image sized to the screen width and height through BitmapUtil, and gives it to the
 * ClipHeaderView. Confirming returns the clipped bitmap to the caller under "clipdata" with
 * RESULT_OK. The back button finishes without setting a result.
 */
package yx.x6manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import yx.control.ClipHeaderView;
import yx.util.BitmapUtil;
import yx.util.DisplayUtil;

public class HeaderPhotoDealwithActivity extends AppCompatActivity {
    @ViewInject(R.id.clip)
    private ClipHeaderView clip;
    @ViewInject(R.id.come_back)
    private ImageView come_back;
    private String filepath;
    @OnClick(R.id.come_back)
    public void come_back_on_click(View view){
        this.finish();
    }
    /**
     * If getClipBitmap returns null, the tap does nothing and the screen stays open.
     */
    @OnClick(R.id.cb_ok)
    public void cb_ok_on_clied(View view){
        Bitmap bitmap=clip.getClipBitmap();
        if(bitmap!=null) {
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("clipdata", bitmap);
            intent.putExtras(mBundle);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_header_photo_dealwith);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        if(intent!=null){
            filepath=intent.getStringExtra("filepath");
            // The screen's x and y are passed as floats to bound the decoded size. The filepath
            // comes from the "filepath" extra and is used as it stands.
            Bitmap bitmap= BitmapUtil.getBitmapFromUrl(filepath,(float)(DisplayUtil.getScreen(this).x),(float)(DisplayUtil.getScreen(this).y));
            clip.setBitmap(bitmap);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_header_photo_dealwith, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
