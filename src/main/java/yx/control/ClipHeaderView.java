/*
 * Shows a bitmap under a dimmed overlay with a clear circle of radius 200 at the view centre, lets
 * the user drag it with one finger and pinch it with two, and crops the square around that circle.
 * onTouchEvent only stores the drag step, pinch ratio and mode in fields and calls invalidate.
 * onDraw rebuilds the overlay, then initBitmap, zoom or move rebuilds the matrix from totalRatio
 * and totalTranslateX/Y and commits the new totals. getClipBitmap reads those same totals, so it
 * crops what was last drawn. Pinching and cropping need setBitmap to have been called first.
 */
package yx.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import yx.x6manage.R;

/**
 * 头像裁剪视图
 */
public class ClipHeaderView extends View {
	  
    /**
     * Drawing modes chosen in onDraw: INIT fits a new bitmap, both ZOOM values rescale, and MOVE
     * translates.
     */
    public static final int STATUS_INIT = 1;  
  
    /**
     * ZOOM_OUT is set when the fingers move apart and the image grows; ZOOM_IN is set when they
     * close.
     */
    public static final int STATUS_ZOOM_OUT = 2;  
  
    public static final int STATUS_ZOOM_IN = 3;  
  
    public static final int STATUS_MOVE = 4;  
 
    private int currentStatus;  
    
    private Bitmap sourceBitmap;
    
    private Matrix matrix= new Matrix();
    
    private int height;
    
    private int width;
    
    /**
     * -1 marks that there is no previous finger position, so the first move after a reset gives a
     * zero step.
     */
    private float lastXMove = -1;
    
    private float lastYMove = -1;
    
    /**
     * Finger spacing at the last applied pinch step; each step scales by the current spacing
     * divided by this one.
     */
    private double lastFingerDis;
    
    /**
     * Top and left offsets of the scaled bitmap in view pixels, committed by the draw methods.
     */
    private float totalTranslateY;
    
    private float totalTranslateX;
    
    /**
     * The pending drag step, already clamped; move adds it to the totals and sets it back to zero.
     */
    private float movedDistanceX;
    
    private float movedDistanceY;
    
    /**
     * Scale from source pixels to view pixels; initRatio is the fit scale that initBitmap chose.
     */
    private float totalRatio;
    
    /**
     * Ratio of the latest pinch step; zoom uses it to scale the offset around the finger midpoint,
     * then resets it to 1.
     */
    private float scaledRatio;
    
    private float initRatio;
    
    /**
     * Bitmap size on screen at the last draw, used for the drag bounds and for the centring choice
     * in zoom.
     */
    private float currentBitmapWidth;
    
    private float currentBitmapHeight;
    
    /**
     * Midpoint of the two fingers, which stays fixed during a zoom step.
     */
    private float centerPointX;
    
    private float centerPointY;
    private Canvas  mbCanvas;
    /**
     * The overlay bitmap, rebuilt on every draw by initBbCanvas.
     */
    private Bitmap mbBitmap;
    private Paint mbpaint;
    private Paint whileCirclePain;
	public ClipHeaderView(Context context) {
		super(context);
	}
	
	public ClipHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    /**
     * Restarting at STATUS_INIT makes the next draw fit and centre the new bitmap; postInvalidate
     * may be called off the UI thread.
     */
    public void setBitmap(Bitmap mBitmap){
    	sourceBitmap=mBitmap;
    	currentStatus=STATUS_INIT;
    	postInvalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {  
        width = getWidth();  
        height = getHeight();   
        super.onDraw(canvas);  
        if(sourceBitmap!=null){
        	// The overlay and ring paint are created before any draw path uses them, sized to the
        	// current view.
        	initBbCanvas();
        	switch(currentStatus){
        	case STATUS_INIT:
        		initBitmap(canvas);
        		break;
        	case STATUS_ZOOM_OUT:
        	case STATUS_ZOOM_IN:
        		zoom(canvas);
        		break;
        	case STATUS_MOVE:
                move(canvas);  
                break;  
            default:  
            	canvas.drawBitmap(sourceBitmap, matrix, null);  
                break; 
        	}
        }
    }
    
    @Override  
    public boolean onTouchEvent(MotionEvent evnet) {  
        switch (evnet.getActionMasked()) {  
        // Records the spacing when the second finger lands, so the first pinch step compares
        // against it.
        case MotionEvent.ACTION_POINTER_DOWN:  
            if (evnet.getPointerCount() == 2) {  
                lastFingerDis = distanceBetweenFingers(evnet);  
            }  
            break;  
        case MotionEvent.ACTION_MOVE:  
        	// 移动状态 
            if (evnet.getPointerCount() == 1) {  
                float xMove = evnet.getX();  
                float yMove = evnet.getY();  
                if (lastXMove == -1 && lastYMove == -1) {  
                    lastXMove = xMove;  
                    lastYMove = yMove;  
                }  
                currentStatus = STATUS_MOVE;  
                movedDistanceX = xMove - lastXMove;  
                movedDistanceY = yMove - lastYMove; 
                // 进行边界检查，不允许将图片拖出边界
                if (totalTranslateX + movedDistanceX > width/2-200) {  
                    movedDistanceX = width/2-200 - totalTranslateX;  
                } else if (totalTranslateX + movedDistanceX < width/2+200 - currentBitmapWidth) {  
                    movedDistanceX = width/2+200 - currentBitmapWidth - totalTranslateX;  
                }  
                if (totalTranslateY + movedDistanceY > height/2-200) {  
                    movedDistanceY = height/2-200 - totalTranslateY;  
                } else if (totalTranslateY + movedDistanceY < height/2+200 - currentBitmapHeight) {  
                    movedDistanceY = height/2+200 - currentBitmapHeight - totalTranslateY;  
                }
                invalidate();  
                lastXMove = xMove;  
                lastYMove = yMove;  
            } else if (evnet.getPointerCount() == 2) {
            	// 有两个手指按在屏幕上，计算两指之间的距离  
                centerPointBetweenFingers(evnet);  
                double fingerDis = distanceBetweenFingers(evnet);  
                if (fingerDis > lastFingerDis) {  
                    currentStatus = STATUS_ZOOM_OUT;  
                } else {  
                    currentStatus = STATUS_ZOOM_IN;  
                }
                // 进行缩放倍数检查，最多只允许放大到初始比例的40倍，缩小时保证图片宽度不小于400像素  
                if ((currentStatus == STATUS_ZOOM_OUT && totalRatio < 40 * initRatio)  
                        || (currentStatus == STATUS_ZOOM_IN)) {  
                    scaledRatio = (float) (fingerDis / lastFingerDis);  
                    totalRatio = totalRatio * scaledRatio;  
                    if (totalRatio > 40 * initRatio) {  
                        totalRatio = 40 * initRatio;  
                    } else if (totalRatio < 400/(sourceBitmap.getWidth()*1.0f)) {  
                        totalRatio = 400/(sourceBitmap.getWidth()*1.0f);  
                    }  
                    invalidate();
                    // Updated only when a step is applied, so the next ratio is measured from the
                    // last applied spacing.
                    lastFingerDis = fingerDis;  
                }  
            }  
            break;  
        case MotionEvent.ACTION_POINTER_UP:  
            // The count still includes the lifting finger here, so 2 means one finger stays.
            // Resetting the last position keeps the picture from jumping by the gap between the
            // fingers.
            if (evnet.getPointerCount() == 2) {  
            	// 手指离开屏幕时将临时值还原  
                lastXMove = -1;  
                lastYMove = -1;  
            }  
            break;
            case MotionEvent.ACTION_UP:  
    		lastXMove = -1;  
            lastYMove = -1;  
            break;  
        default:  
            break;  
        }  
        // Consumes every event so the rest of the gesture keeps arriving.
        return true;  
    }
    // 将图片初始化居中，并分别按横向或纵向填充的原则，对图片进行缩放
    private void initBitmap(Canvas canvas){
    	if(sourceBitmap!=null){
    		matrix.reset();
            int bitmapWidth = sourceBitmap.getWidth();  
            int bitmapHeight = sourceBitmap.getHeight();  
            // A bitmap that fits the view keeps scale 1 and is centred.
            if (bitmapWidth <= width && bitmapHeight <= height) {  
                // 如果图片的宽和高都小于屏幕宽高，则让图片居中显示  
                float translateX = (width - sourceBitmap.getWidth()) / 2f;  
                float translateY = (height - sourceBitmap.getHeight()) / 2f;  
                matrix.postTranslate(translateX, translateY);  
                totalTranslateX = translateX;  
                totalTranslateY = translateY;  
                initRatio = 1f;  
                totalRatio=1f;
                currentBitmapWidth = bitmapWidth;
                currentBitmapHeight = bitmapHeight;
            } else {  
                // 如果图片的宽或高大于屏幕宽高，则计算缩放比例  
                // 横向或纵向的哪个比率大，就按哪个填充原则缩放图片  
                if (bitmapWidth - width > bitmapHeight - height) {  
                    float ratio = width / (bitmapWidth * 1.0f);  
                    matrix.postScale(ratio, ratio);  
                    float translateY = (height - (bitmapHeight * ratio)) / 2f;  
                    matrix.postTranslate(0, translateY);  
                    totalTranslateX = 0;
                    totalTranslateY = translateY;  
					initRatio = ratio;  
					totalRatio=ratio;
                } else {  
                    float ratio = height / (bitmapHeight * 1.0f);  
                    matrix.postScale(ratio, ratio);  
                    float translateX = (width - (bitmapWidth * ratio)) / 2f;    
                    matrix.postTranslate(translateX, 0);  
                    totalTranslateX = translateX;  
                    totalTranslateY = 0;
                    initRatio = ratio;  
                    totalRatio=ratio;
                }  
                currentBitmapWidth = bitmapWidth * initRatio;
                currentBitmapHeight = bitmapHeight * initRatio;
            } 
            // Draw order is image, then white ring, then the overlay with its clear hole on top.
            canvas.drawBitmap(sourceBitmap, matrix, null);
            canvas.drawCircle(width/2, height/2, 200, whileCirclePain);
            canvas.drawBitmap(mbBitmap, 0, 0, null);
    	}
    }
    // 对图片进行移动处理
    private void move(Canvas canvas){
    		matrix.reset();
    		// movedDistanceX and movedDistanceY were clamped in onTouchEvent. The total
    		// translation is committed here, during drawing, once: a redraw adds no step again.
    		float translateX=totalTranslateX+movedDistanceX;
    		float translateY=totalTranslateY+movedDistanceY;
    		// Scaling comes before translating, so the offsets stay in view pixels.
    		matrix.postScale(totalRatio, totalRatio);
    		matrix.postTranslate(translateX, translateY);
    		totalTranslateX = translateX;
            totalTranslateY = translateY;
            movedDistanceX = 0;
            movedDistanceY = 0;
            canvas.drawBitmap(sourceBitmap, matrix, null);
            canvas.drawCircle(width/2, height/2, 200, whileCirclePain);
            canvas.drawBitmap(mbBitmap, 0, 0, null);
    }
    
    // 对图片进行放大和缩小处理
    private void zoom(Canvas canvas)  {
    	matrix.reset();
    	matrix.postScale(totalRatio, totalRatio);
    	float scaledWidth=sourceBitmap.getWidth()*totalRatio;
    	float scaledHeight=sourceBitmap.getHeight()*totalRatio;
    	float translateX=0f;
    	float translateY=0f;
    	// 如果宽度小于屏幕宽度，则让图片水平居中，否则保证图片宽度填满屏幕
        if (currentBitmapWidth < width) {  
            translateX = (width - scaledWidth) / 2f;  
        } else {  
            // Keeps the finger midpoint fixed: new offset = old*s + c*(1-s). Example: offset -100,
            // midpoint 500 and s = 1.1 give -110 - 50 = -160, and the image point that was under
            // 500 lands at 500 again.
            translateX = totalTranslateX * scaledRatio + centerPointX * (1 - scaledRatio);  
            // 进行边界检查，保证图片宽度不会小于屏幕宽度  
            if (translateX > 0) {  
                translateX = 0;  
            } else if (width - translateX > scaledWidth) {  
                translateX = width - scaledWidth;  
            }  
        }  
        // 如果高度小于屏幕高度，则让图片垂直居中，否则保证图片高度填满屏幕
        if (currentBitmapHeight < height) {  
            translateY = (height - scaledHeight) / 2f;  
        } else {  
            translateY = totalTranslateY * scaledRatio + centerPointY * (1 - scaledRatio);  
            // 进行边界检查，保证图片高度不会小于屏幕高度  
            if (translateY > 0) {  
                translateY = 0;  
            } else if (height - translateY > scaledHeight) {  
                translateY = height - scaledHeight;  
            }  
        }
        matrix.postTranslate(translateX, translateY);  
        totalTranslateX = translateX;  
        totalTranslateY = translateY;  
        // The step is applied once: a redraw before the next pinch step keeps the offset.
        scaledRatio = 1;
        // Stores the new size for the next drag bounds and centring check.
        currentBitmapWidth = scaledWidth;  
        currentBitmapHeight = scaledHeight;  
        canvas.drawBitmap(sourceBitmap, matrix, null);
        canvas.drawCircle(width/2, height/2, 200, whileCirclePain);
        canvas.drawBitmap(mbBitmap, 0, 0, null);
    }
    
    
    private double distanceBetweenFingers(MotionEvent evnet) {  
        // Distance between the first two pointers.
        float disX = Math.abs(evnet.getX(0) - evnet.getX(1));  
        float disY = Math.abs(evnet.getY(0) - evnet.getY(1));  
        return Math.sqrt(disX * disX + disY * disY);  
    }  
    
    private void centerPointBetweenFingers(MotionEvent event) {  
        float xPoint0 = event.getX(0);  
        float yPoint0 = event.getY(0);  
        float xPoint1 = event.getX(1);  
        float yPoint1 = event.getY(1);  
        centerPointX = (xPoint0 + xPoint1) / 2;  
        centerPointY = (yPoint0 + yPoint1) / 2;  
    }
    
    // 生成覆盖层：中间挖出半径200的透明圆，其余区域填充背景色
    private void initBbCanvas(){
    	// A new view-sized ARGB bitmap is made on every draw.
    	mbBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	mbCanvas=new Canvas(mbBitmap);
    	mbpaint=new Paint();
    	mbpaint.setStyle(Paint.Style.FILL);
		mbpaint.setStrokeWidth(2);
		mbpaint.setAntiAlias(true);
		whileCirclePain=new Paint();
		whileCirclePain.setStyle(Paint.Style.STROKE);
		whileCirclePain.setColor(getResources().getColor(R.color.white));  
		whileCirclePain.setStrokeWidth(4);
		whileCirclePain.setAntiAlias(true);
		// CLEAR empties the bitmap and the background colour then fills it. Drawing the circle
		// with DST_OUT removes that colour inside the circle, leaving a transparent hole.
		mbpaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
		mbCanvas.drawPaint(mbpaint);
		mbpaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_OUT));
		mbCanvas.drawColor(getResources().getColor(R.color.clipviewbg));		
		mbCanvas.drawCircle(width/2, height/2, 200, mbpaint);
    }
    
    /**
     * Rescales the source by totalRatio so its pixels match view pixels, then cuts the 400x400
     * square centred in the view, which bounds the circle. Returns null with a toast if the scaled
     * image is under 400 on a side, or if the square runs past its right or bottom edge.
     */
    public Bitmap getClipBitmap(){
    	Matrix newMatrix=new Matrix();
    	newMatrix.postScale(totalRatio, totalRatio);
    	Bitmap newBitMap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),newMatrix, true);
    	if(newBitMap.getWidth()<400){
    		Toast.makeText(getContext(), "图片太小请放大", Toast.LENGTH_SHORT).show();
    		return null;
    	}
    	if(newBitMap.getHeight()<400){
    		Toast.makeText(getContext(), "图片太小请放大", Toast.LENGTH_SHORT).show();
    		return null;
    	}
    	// The square's view position minus the image offset gives its place in the scaled image.
    	// Example: width 1080 and offset -100 give (1080-400)/2 + 100 = 440.
    	int startX=(width-400)/2-(int)totalTranslateX;
    	int startY=(height-400)/2-(int)totalTranslateY;
    	if(startX+400>newBitMap.getWidth()){
    		Toast.makeText(getContext(), "裁剪区域超出边界", Toast.LENGTH_SHORT).show();
    		return null;
    	}
    	if(startY+400>newBitMap.getHeight()){
    		Toast.makeText(getContext(), "裁剪区域超出边界", Toast.LENGTH_SHORT).show();
    		return null;
    	}
		Bitmap b = Bitmap.createBitmap(newBitMap, startX,startY, 400, 400, null, false);
		Matrix newMatrix1=new Matrix();
    	newMatrix1.postScale(0.25f, 0.25f);
    	// Shrinks the 400x400 crop by 0.25 to 100x100.
    	return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),newMatrix1, true);
    }
}
