/*
 * A four-page swipe guide that leads to login. initViews inflates the four pages into a list for
 * ViewPagerAdapter, registers the activity as the page-change listener and draws the indicator for
 * page 0. Each onPageSelected redraws the four pointer images, so the dot for the current page is
 * white and the others grey. Only the login button on the fourth page leaves the guide: it opens
 * LoginActivity with a fade and finishes this activity.
 */
package yx.x6manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import yx.adapter.ViewPagerAdapter;

public class GuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener{
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    @ViewInject(R.id.pointer1)
    private ImageView pointer1;
    @ViewInject(R.id.pointer2)
    private ImageView pointer2;
    @ViewInject(R.id.pointer3)
    private ImageView pointer3;
    @ViewInject(R.id.pointer4)
    private ImageView pointer4;
    @ViewInject(R.id.vPager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewUtils.inject(this);
        initViews();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_guide, menu);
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

    private void initViews(){
        LayoutInflater inflater=LayoutInflater.from(this);
        views=new ArrayList<View>();
        // The fourth page is inflated first so its login button can be wired, but it is added to
        // the list last, which keeps the pages in order one to four.
        View page4=inflater.inflate(R.layout.what_new_four,null);
        ImageButton login_btn=(ImageButton)page4.findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(GuideActivity.this,LoginActivity.class);
                GuideActivity.this.startActivity(intent);
                // overridePendingTransition applies the fade only if it is called right after
                // startActivity. finish then removes the guide, so pressing back on the login
                // screen does not return to it.
                GuideActivity.this.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
                GuideActivity.this.finish();
            }
        });
        views.add(inflater.inflate(R.layout.what_new_one,null));
        views.add(inflater.inflate(R.layout.what_new_two,null));
        views.add(inflater.inflate(R.layout.what_new_three,null));
        views.add(page4);
        vpAdapter=new ViewPagerAdapter(views,this);
        viewPager.setAdapter(vpAdapter);
        viewPager.addOnPageChangeListener(this);
        // The page-change listener does not fire for the first page shown, so its indicator is
        // drawn here.
        createBar(0);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        createBar(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Each call draws two fresh 10x10 bitmaps: a white dot and a grey dot (189,189,189). The white
     * one goes to the pointer that matches position; for example, position 2 makes pointer3 white
     * and the other three grey. A position outside 0 to 3 leaves all four pointers unchanged.
     */
    private void createBar(int position){
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        Bitmap icon1 = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(icon1);
        paint1.setColor(Color.WHITE);
        // A radius-4 circle centred at (4,4) spans pixels 0 to 8, so it fits inside the 10-pixel
        // bitmap, leaving a transparent strip on the right and bottom.
        canvas1.drawCircle(4,4,4, paint1);// 画圆
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        Bitmap icon2 = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(icon2);
        paint2.setColor(Color.rgb(189,189,189));
        canvas2.drawCircle(4,4,4, paint2);// 画圆
        if(position==0){
            pointer1.setImageBitmap(icon1);
            pointer2.setImageBitmap(icon2);
            pointer3.setImageBitmap(icon2);
            pointer4.setImageBitmap(icon2);
        }else if(position==1){
            pointer1.setImageBitmap(icon2);
            pointer2.setImageBitmap(icon1);
            pointer3.setImageBitmap(icon2);
            pointer4.setImageBitmap(icon2);
        }else if(position==2){
            pointer1.setImageBitmap(icon2);
            pointer2.setImageBitmap(icon2);
            pointer3.setImageBitmap(icon1);
            pointer4.setImageBitmap(icon2);
        }else if(position==3){
            pointer1.setImageBitmap(icon2);
            pointer2.setImageBitmap(icon2);
            pointer3.setImageBitmap(icon2);
            pointer4.setImageBitmap(icon1);
        }

    }


}
