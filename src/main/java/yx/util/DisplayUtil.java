/*
 * Android view helpers for screen size, dp/px conversion, attachment thumbnails and user avatars.
 * Attachments arrive as a JSON array string of objects with "name" and "comment". Each stored name
 * has a prefix up to its first underscore, and that prefix is cut off before the photo check.
 * displayTotalFile parses the array, fills a row of Fresco views through displayFile, and sets
 * click handlers. Photos open lookPhoho with the URL list from getImageUrlArrayList and a position
 * from getImageNumber; other files open lookDoc. The displayHeadPhoto overloads all end in the
 * eight-argument version, which uses a default radius of 20 dp.
 */
package yx.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import yx.x6manage.ImageDisplayActivity;
import yx.x6manage.KnowledgeDocActivity;
import yx.x6manage.R;

public class DisplayUtil {
    /**
     * 获得屏幕信息
     *
     * @param context 上下文
     * @return 点类型，（x,y）
     */
    public static Point getScreen(Context context) {
        // Pixel size of the current display metrics, so width and height swap when the orientation
        // changes.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return new Point(w_screen, h_screen);
    }

    /**
     * 根据手机分辨率从 dp 单位 转成 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
        if (context == null) {
            // A null context falls back to the application context held by YxGlobal.thisApp.
            context = YxGlobal.thisApp.getApplicationContext();
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative values to the nearest pixel; for
        // example 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率 从 px(像素)的单位转为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        if (context == null) {
            context = YxGlobal.thisApp.getApplicationContext();
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // This is the inverse of dip2px; for example 45 px at density 2.0 gives 22.5 + 0.5 = 23
        // dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 生成图片缩略图
     *
     * @param draweeView
     * @param fileName
     */
    public static void displayFile(Context context, SimpleDraweeView draweeView, String fileName, int width, int height) {
        // The extension is the text after the last dot, or the whole name when there is no dot.
        // The document checks below are case-sensitive, unlike isPhoto, so "DOC" gets the
        // unknown-file icon.
        String extendFileName = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (extendFileName == null) {
            extendFileName = "";
        }
        if (isPhoto(fileName)) {
            // The URL is the message base path, then the company code, then the URL-encoded full
            // stored name with its prefix.
            String url = YxGlobal.aliyunpath_msg + YxGlobal.getGsdm() + "/" + NetFileUtil.urlEncode(fileName);// 要加载的图片文件
            Uri uri = Uri.parse(url);
            //设置缩放
            int widthPx = DisplayUtil.dip2px(context, width);
            int heightPx = DisplayUtil.dip2px(context, height);
            // Resize options make Fresco decode near the target pixel size instead of at full
            // resolution. Auto-rotate applies the image's stored orientation.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(widthPx, heightPx))
                    .setAutoRotateEnabled(true)
                    .build();
            // Passing the old controller lets Fresco reuse it when the view is rebound, for
            // example in a recycled list row.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController())
                    .setImageRequest(request)
                    .build();
            draweeView.setController(controller);
        } else {
            if (extendFileName.equals("doc") || extendFileName.equals("docx")) {
                Uri uri = Uri.parse("res:///" + R.mipmap.file_doc);
                draweeView.setImageURI(uri);
            } else if (extendFileName.equals("xls") || extendFileName.equals("xlsx")) {
                Uri uri = Uri.parse("res:///" + R.mipmap.file_xls);
                draweeView.setImageURI(uri);
            } else if (extendFileName.equals("ppt") || extendFileName.equals("pptx")) {
                Uri uri = Uri.parse("res:///" + R.mipmap.file_ppt);
                draweeView.setImageURI(uri);
            } else if (extendFileName.equals("pdf")) {
                Uri uri = Uri.parse("res:///" + R.mipmap.file_pdf);
                draweeView.setImageURI(uri);
            } else {
                Uri uri = Uri.parse("res:///" + R.mipmap.file_unknown);//未识别文档附件缩略图
                draweeView.setImageURI(uri);
            }
        }
    }

    /**
     * 生成文档类型的图标
     *
     * @param context
     * @param imageList          图片列表
     * @param imageContainerList 图片容器
     * @param fileprop           文档信息
     * @param width
     * @param heigh
     */
    @SuppressWarnings("all")
    public static void displayTotalFile(Context context, ArrayList<SimpleDraweeView> imageList, ArrayList<LinearLayout> imageContainerList, String fileprop, int width, int heigh) {
        try {
            ArrayList<SimpleDraweeView> selectedImageList = new ArrayList<SimpleDraweeView>();
            ArrayList<LinearLayout> selectedContainerList = new ArrayList<LinearLayout>();
            // Every slot is hidden first, so slots filled by an earlier call show nothing stale.
            // Containers are indexed in step with the images, so the container list must be at
            // least as long as the image list.
            for (int i = 0; i < imageList.size(); i++) {
                imageList.get(i).setVisibility(View.INVISIBLE);
                imageContainerList.get(i).setVisibility(View.GONE);
            }
            JSONArray fileArray = new JSONArray(fileprop);
            int length = fileArray.length();
            // Four files use slots 0, 1, 3 and 4 (two by two) and slot 2 stays hidden; any other
            // count uses the slots in order, so five or six files fill both rows.
            if (length == 4) {
                selectedImageList.add(0, imageList.get(0));
                selectedImageList.add(1, imageList.get(1));
                selectedImageList.add(2, imageList.get(3));
                selectedImageList.add(3, imageList.get(4));
                selectedContainerList.add(0, imageContainerList.get(0));
                selectedContainerList.add(1, imageContainerList.get(1));
                selectedContainerList.add(2, imageContainerList.get(3));
                selectedContainerList.add(3, imageContainerList.get(4));
            } else {
                selectedImageList.addAll(imageList);
                selectedContainerList.addAll(imageContainerList);
            }
            // With more files than selected slots, get(i) throws IndexOutOfBoundsException, which
            // the JSONException handler does not catch.
            for (int i = 0; i < length; i++) {
                final String filename = fileArray.getJSONObject(i).get("name").toString();// 文档文件名，如：37h-b128c711-d228-4109-be0b-6f5eab1914dc_简历第一页.jpg
                // Without an underscore, indexOf returns -1 and the whole name is kept.
                String shortName = filename.substring(filename.indexOf("_") + 1);// 截取文件原始名称，如：简历第一页.jpg
                String comment = fileArray.getJSONObject(i).get("comment").toString();// 文档描述
                // This is the file's position among photos only. For [a.doc, b.jpg, c.png] with i
                // = 2, it counts 2 photos in the first three files and subtracts 1, giving 1,
                // which is c.png's index in urlList.
                final Integer currentNumber = getImageNumber(fileprop, i + 1);
                final ArrayList<String> urlList = getImageUrlArrayList(fileprop);
                selectedImageList.get(i).setVisibility(View.VISIBLE);
                selectedContainerList.get(i).setVisibility(View.VISIBLE);
                // displayFile gets the full stored name because the URL needs it; the extension it
                // checks is the same as the short name's.
                DisplayUtil.displayFile(context, selectedImageList.get(i), filename, width, heigh);
                if (isPhoto(shortName)) {
                    selectedImageList.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DisplayUtil.lookPhoho(v.getContext(), urlList, currentNumber);
                        }
                    });
                } else {

                    selectedImageList.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DisplayUtil.lookDoc(v.getContext(), filename);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计前number个文档中的图片数量并减一，即第number个文档在图片列表中的序号
     *
     * @param fileprop 文档内容
     * @param number   统计到第几个文档
     */
    public static int getImageNumber(String fileprop, int number) {
        // The count covers the first `number` entries, so the result is zero-based.
        int total = 0;
        try {
            JSONArray fileArray = new JSONArray(fileprop);
            // If `number` is larger than the array, getJSONObject throws JSONException, and the
            // count reached so far is used.
            for (int i = 0; i < number; i++) {
                String filename = fileArray.getJSONObject(i).get("name").toString();// 文档文件名，如：37h-b128c711-d228-4109-be0b-6f5eab1914dc_简历第一页.jpg
                String shortName = filename.substring(filename.indexOf("_") + 1);// 截取文件原始名称，如：简历第一页.jpg
                if (isPhoto(shortName)) {
                    total++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Subtracting 1 turns the count into a list index; with no photos in range the result is
        // -1.
        return total - 1;
    }

    /**
     * 检查是否是图片
     *
     * @param fileName 文件
     * @return 返回boolean true 是，false 不是
     */
    public static boolean isPhoto(String fileName) {
        boolean result = false;
        String[] defArr = {"jpeg", "jpg", "png", "gif", "bmp"};
        // The extension is lowercased before matching, so "PNG" counts. A name ending in a dot
        // gives an empty extension and returns false.
        String extendFileName = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (extendFileName == null) {
            extendFileName = "";
        }
        if (!extendFileName.equals("")) {
            for (String temp : defArr) {
                if (temp.equals(extendFileName.toLowerCase())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 查看图片
     *
     * @param context
     * @param urlList
     * @param currentNumber
     */
    public static void lookPhoho(Context context, ArrayList<String> urlList, Integer currentNumber) {
        // The photo URL list and the starting index are passed as extras under "urlList" and
        // "currentNumber".
        Intent intent = new Intent(context, ImageDisplayActivity.class);
        intent.putStringArrayListExtra("urlList", urlList);
        intent.putExtra("currentNumber", currentNumber);
        context.startActivity(intent);
    }

    /**
     * 查看文档
     *
     * @param context
     * @param filename
     */
    public static void lookDoc(Context context, String filename) {
        Intent intent = new Intent(context, KnowledgeDocActivity.class);
        // The full stored name, prefix included, goes to the document view.
        intent.putExtra("filename", filename);
        context.startActivity(intent);
    }

    /**
     * 显示头像，从阿里云
     *
     * @param context
     * @param imageView
     * @param name
     * @param userpic
     * @param usertype
     */
    public static void displayHeadPhoto(Context context, SimpleDraweeView imageView, String name, String userpic, String usertype, int radius) {
        // Default photo 0 selects the generated name bitmap, and the company code comes from
        // YxGlobal.getGsdm().
        displayHeadPhoto(context, imageView, name, userpic, usertype, 0, radius, YxGlobal.getGsdm());
    }

    /**
     * 显示头像，从阿里云
     *
     * @param context
     * @param imageView
     * @param name
     * @param userpic
     * @param usertype
     */
    public static void displayHeadPhoto(Context context, SimpleDraweeView imageView, String name, String userpic, String usertype) {
        displayHeadPhoto(context, imageView, name, userpic, usertype, 20);
    }

    /**
     * 显示头像，可指定公司代码，从阿里云
     *
     * @param context
     * @param imageView
     * @param name
     * @param userpic
     * @param usertype
     * @param defalutPhoto 当userpic为空时显示这个头像
     */
    public static void displayHeadPhoto(Context context, SimpleDraweeView imageView, String name, String userpic, String usertype, int defalutPhoto, String gsdm) {
        displayHeadPhoto(context, imageView, name, userpic, usertype, defalutPhoto, 20, gsdm);
    }

    /**
     * 显示头像，可指定公司代码，从阿里云
     *
     * @param context
     * @param imageView
     * @param name
     * @param userpic
     * @param usertype
     * @param defalutPhoto 当userpic为空时显示这个头像
     * @param radius       当defalutPhoto==0时，用这个半径贴默认名字
     */
    public static void displayHeadPhoto(Context context, SimpleDraweeView imageView, String name, String userpic, String usertype, int defalutPhoto, int radius, String gsdm) {
        // Null and empty userpic are handled the same way. With defalutPhoto 0, a bitmap is drawn
        // from the name at radius dp converted to px; otherwise defalutPhoto is used as a resource
        // id.
        if (userpic == null) {
            if (defalutPhoto == 0) {
                imageView.setImageBitmap(BitmapUtil.createDeaultBitmap(DisplayUtil.dip2px(context, radius), name));
            } else {
                Uri uri = Uri.parse("res:///" + defalutPhoto);
                imageView.setImageURI(uri);
            }
        } else {
            if (userpic.equals("")) {
                if (defalutPhoto == 0) {
                    imageView.setImageBitmap(BitmapUtil.createDeaultBitmap(DisplayUtil.dip2px(context, radius), name));
                } else {
                    Uri uri = Uri.parse("res:///" + defalutPhoto);
                    imageView.setImageURI(uri);
                }
            } else {
                String url = "";
                // usertype "0" picks the userpic base path and any other value picks the ygpic
                // path. A null usertype throws NullPointerException.
                if (usertype.equals("0")) {
                    url = YxGlobal.aliyunpath_userpic + gsdm + "/" + NetFileUtil.urlEncode(userpic);
                } else {
                    url = YxGlobal.aliyunpath_ygpic + gsdm + "/" + NetFileUtil.urlEncode(userpic);
                }
                Uri uri = Uri.parse(url);
                imageView.setImageURI(uri);
            }
        }
    }

    /**
     * 显示头像，从阿里云,这个方法可在通知列表和基本资料中显示
     *
     * @param context
     * @param imageView
     * @param name
     * @param userpic
     * @param usertype
     * @param defalutPhoto 当userpic为空时显示这个头像
     */
    public static void displayHeadPhotoByImageView(Context context, ImageView imageView, String name, String userpic, String usertype, int radius, int defalutPhoto) {
        // The fallback follows displayHeadPhoto, but a default resource is set as the background,
        // while the generated name bitmap is set as the image.
        if (userpic == null) {
            if (defalutPhoto != 0) {
                imageView.setBackgroundResource(defalutPhoto);
            } else {
                imageView.setImageBitmap(BitmapUtil.createDeaultBitmap(DisplayUtil.dip2px(context, radius), name));
            }
        } else {
            if (userpic.equals("")) {
                if (defalutPhoto != 0) {
                    imageView.setBackgroundResource(defalutPhoto);
                } else {
                    imageView.setImageBitmap(BitmapUtil.createDeaultBitmap(DisplayUtil.dip2px(context, radius), name));
                }
            } else {
                //使用xUtils视图容器
                final int MAXMEMORY = (int) Runtime.getRuntime().maxMemory();
                final int CACHE = MAXMEMORY / 8;
                String DISK = YxGlobal.cacheDir;
                BitmapUtils bitmapUtils = new BitmapUtils(context, DISK, CACHE);
                String url = "";
                if (usertype.equals("0")) {
                    url = YxGlobal.aliyunpath_userpic + YxGlobal.getGsdm() + "/" + NetFileUtil.urlEncode(userpic);
                } else {
                    url = YxGlobal.aliyunpath_ygpic + YxGlobal.getGsdm() + "/" + NetFileUtil.urlEncode(userpic);
                }
                bitmapUtils.display(imageView, url, new PersonPhotoBitmapLoadCallBack());
            }
        }
    }

    /**
     * 按完整url显示头像，url为空时显示默认头像
     *
     * @param context
     * @param imageView
     * @param url
     */
    public static void displayMiHeadPhoto(Context context, ImageView imageView, String url) {
        // Null and empty url both show the fixed default avatar as the background.
        if (url == null) {
            imageView.setBackgroundResource(R.mipmap.ease_default_avatar);
        } else {
            if (url.equals("")) {
                imageView.setBackgroundResource(R.mipmap.ease_default_avatar);
            } else {
                //使用xUtils视图容器
                final int MAXMEMORY = (int) Runtime.getRuntime().maxMemory();
                final int CACHE = MAXMEMORY / 8;
                String DISK = YxGlobal.cacheDir;
                BitmapUtils bitmapUtils = new BitmapUtils(context, DISK, CACHE);
                // The url is used exactly as given, with no encoding or base path added.
                bitmapUtils.display(imageView, url, new PersonPhotoBitmapLoadCallBack());
            }
        }
    }

    /**
     * 获取图片的URL组
     *
     * @param fileprop
     * @return
     */
    public static ArrayList<String> getImageUrlArrayList(String fileprop) {
        ArrayList<String> rtnList = new ArrayList<String>();
        rtnList.clear();
        // An empty string or "[]" returns an empty list without parsing. A null fileprop throws
        // NullPointerException.
        if (!fileprop.equals("") && !fileprop.equals("[]")) {
            try {
                JSONArray fileArray = new JSONArray(fileprop);
                for (int i = 0; i < fileArray.length(); i++) {
                    String filename = fileArray.getJSONObject(i).get("name").toString();// 文档文件名，如：37h-b128c711-d228-4109-be0b-6f5eab1914dc_简历第一页.jpg
                    String sortname = filename.substring(filename.indexOf("_") + 1);
                    // Only photos are added, in array order, so list positions match the indexes
                    // from getImageNumber. A parse error partway through keeps the URLs already
                    // added.
                    if (isPhoto(sortname)) {
                        rtnList.add(YxGlobal.aliyunpath_msg + YxGlobal.getGsdm() + "/" + NetFileUtil.urlEncode(filename));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rtnList;
    }

}
