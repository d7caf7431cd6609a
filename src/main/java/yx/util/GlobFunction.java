/*
 * Collects unrelated static helpers: permission and process checks, wrappers for the progress and
 * auto-closing dialogs, paging lists that keep a fixed number of pages, number and money
 * formatting, coloured spans for @-mentions and the currency sign, file and directory helpers, a
 * user-detail lookup that opens a person screen, push-tag registration and dumping a push Bundle.
 * Several helpers read shared state from YxGlobal: thisApp for its package name, busy flag and
 * application context, plus the format precisions and the currency sign. The dialog helpers work
 * in pairs: pgShow before the work and pgHide afterwards, as openUserDetail does in its HTTP
 * callbacks.
 */
package yx.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.Image;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.blueprint.BluePrintSetActivity;
import yx.control.AutoCloseDialog;
import yx.control.SFProgrssDialog;
import yx.x6manage.DisplayPersonActivity;

/**
 * 单独不好归类的函数
 */
public class GlobFunction {

    /**
     * Checks the permission against this app's own package name, held in YxGlobal.thisApp, so it
     * tells whether this app has been granted Permision.
     */
    public static boolean haveSystemPermision(PackageManager pm, String Permision) {

        return (pm.checkPermission(Permision, YxGlobal.thisApp.packageName) == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * Returns true when a process reported by ActivityManager has exactly the name proessName; the
     * loop keeps scanning after a match, so the result depends only on whether at least one match
     * exists.
     */
    public static boolean isProessRunning(Context context, String proessName) {
        boolean isRunning = false;

        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : lists) {// 获取运行在手机当中的所有进程
            if (info.processName.equals(proessName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * Fixes the ListView height so every row shows at once. Call it after the adapter is set, and
     * again whenever the data changes, because the height comes from the rows present at call
     * time.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        // listAdapter.getCount()返回数据项的数目
        for (int i = 0; i < len; i++) { // 循环计算所有item的高度
            // 计算子项View的宽高
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED for both axes, so each newly created
            // row reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; 3 rows of 50px with a 2px divider give 150 +
        // 2 × 2 = 154.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Creates the shared AutoCloseDialog for this context, sets the message and shows it with
     * cancelMillis, in that order; openUserDetail passes 2000.
     */
    public static void autoShow(Context context, String msg, long cancelMillis) {
        AutoCloseDialog.CreateDialog(context);
        AutoCloseDialog.setMessage(msg);
        AutoCloseDialog.showDialog(cancelMillis);
    }

    public static void pgShow(Context context, String msg) {
        // While YxGlobal.thisApp.isbusy is set the call does nothing. Otherwise the shared
        // SFProgrssDialog is created for this context, given msg and shown.
        if (YxGlobal.thisApp.isbusy
                ) {

        } else {
            SFProgrssDialog.createProgrssDialog(context);
            SFProgrssDialog.setMessage(msg);
            SFProgrssDialog.showCustomProgrssDialog();
        }
    }

    /**
     * Same as pgShow(context, msg) with an empty message.
     */
    public static void pgShow(Context context) {
        if (YxGlobal.thisApp.isbusy
                ) {

        } else {
            SFProgrssDialog.createProgrssDialog(context);
            SFProgrssDialog.setMessage("");
            SFProgrssDialog.showCustomProgrssDialog();
        }
    }

    /**
     * Call on every path that follows pgShow, failures included, as openUserDetail does in both of
     * its callbacks.
     */
    public static void pgHide() {
        SFProgrssDialog.hideCustomProgressDialog();
    }


    /**
     * A random UUID in its 36-character string form, hyphens included.
     */
    public static String getUuid() {

        return UUID.randomUUID().toString();

    }

    public static String getFileNameFromPath(String path) {
        // Takes the text after the last '/'. split drops trailing empty strings, so "a/b/c.png"
        // gives "c.png", "a/b/" gives "b", and a path with no slash comes back whole.
        String[] fileArr = path.split("/");
        return fileArr[fileArr.length - 1];

    }


    /**
     * Uses reflection to replace null fields with zero-like defaults: 0 for Long, Integer and
     * Double, and the empty string for String. Only fields declared in the object's own class are
     * visited, not inherited ones, and Date fields are left as they are.
     */
    public static void setPojoDefalut(Object obj) {

        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);//使private的属性操作时不报错

            try {
                // Primitive long, int and double fields never read as null, so only their boxed
                // counterparts actually receive a value here.
                if (field.getType().equals(Long.class)
                        ||
                        field.getType().equals(long.class)
                        ) {
                    if (field.get(obj) == null) {
                        field.set(obj, Long.parseLong("0"));
                    }
                } else if (
                        field.getType().equals(String.class)
                        ) {
                    if (field.get(obj) == null) {
                        field.set(obj, "");
                    }
                } else if (
                        field.getType().equals(Double.class)
                                ||
                                field.getType().equals(double.class)
                        ) {
                    if (field.get(obj) == null) {
                        field.set(obj, Double.parseDouble("0"));
                    }
                } else if (
                        field.getType().equals(Integer.class)
                                ||
                                field.getType().equals(int.class)
                        ) {
                    if (field.get(obj) == null) {
                        field.set(obj, Integer.parseInt("0"));
                    }
                } else if (
                        field.getType().equals(Date.class)
                        ) {

                }
            } catch (IllegalAccessException e) {
                // An inaccessible field is logged and skipped, and the remaining fields are still
                // processed.
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends appList to the end of oriList in place. When the total exceeds pageSize × keepPages,
     * one page is dropped from the front. Returns true when rows were dropped.
     */
    public static boolean ListAppend(List<Map<String, Object>> oriList, List<Map<String, Object>> appList, int pageSize, int keepPages) {


        boolean haveRemove = false;
        List<Map<String, Object>> totalList = new ArrayList<Map<String, Object>>();
        totalList.addAll(oriList);
        totalList.addAll(appList);
        if (totalList.size() > pageSize * keepPages) {
            haveRemove = true;
            // Exactly pageSize rows are removed. With pageSize 10 and keepPages 3, 30 existing
            // rows plus 10 new rows make 40 > 30, so the first 10 go and 30 remain.
            for (int i = 0; i < pageSize; i++) {
                totalList.remove(0);
            }
        }
        oriList.clear();
        oriList.addAll(totalList);
        return haveRemove;
    }


    /**
     * Puts insertList in front of oriList in place. When the combined size exceeds pageSize ×
     * keepPages, only the first pageSize × keepPages rows are kept, so rows are dropped from the
     * end. Returns true when anything was dropped.
     */
    public static boolean ListInsert(List<Map<String, Object>> oriList, List<Map<String, Object>> insertList, int pageSize, int keepPages) {


        boolean haveRemove = false;
        List<Map<String, Object>> totalList = new ArrayList<Map<String, Object>>();
        totalList.addAll(insertList);
        totalList.addAll(oriList);
        oriList.clear();
        if (totalList.size() > pageSize * keepPages) {
            haveRemove = true;
            // With pageSize 10 and keepPages 3, 5 new rows in front of 30 existing rows make 35;
            // rows 0–29 are kept, so the last 5 old rows are lost.
            for (int i = 0; i < pageSize * keepPages; i++) {
                oriList.add(totalList.get(i));
            }
        } else {
            oriList.addAll(totalList);

        }
        return haveRemove;
    }


    public static SpannableStringBuilder getAltFomat(
            String ori
    ) {
        SpannableStringBuilder builder = new SpannableStringBuilder(ori);

//正则表达式
        String regEx = "\\S?@\\S+ ";
        // A match is an optional non-space character, '@', one or more non-space characters and a
        // required trailing space. In "hi @Tom ok" the blue span covers "@Tom ", while a mention
        // at the very end with no space after it stays uncoloured.
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(ori);

        while (matcher.find()) {
            String temp = matcher.group();
            int position = matcher.start();
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
            // Match offsets in ori apply directly to builder because the builder was created from
            // the same text.
            builder.setSpan(foregroundColorSpan, position, position + temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return builder;


    }


    public static void createDir(String dirName) {

        File destDir = new File(dirName);
        if (!destDir.exists()) {
            // mkdirs also creates missing parents; an existing path is left alone, and a failed
            // mkdirs is not reported.
            destDir.mkdirs();
        }


    }


    /**
     * True for any existing path, whether file or directory.
     */
    public static boolean existsDir(String dirName) {

        File destDir = new File(dirName);
        return destDir.exists();


    }


    //活动管理器
    public static boolean appIsBackground(Context context) {
        // Finds this app's own process by package name and reports true only when its importance
        // is IMPORTANCE_BACKGROUND; if the process is not listed, the result stays false.
        boolean result = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            }
        }
        return result;

    }


    /**
     * Builds <external storage root>/x6pt, creates it first if needed, and returns it without a
     * trailing slash.
     */
    public static String getAppExternalStorageDirectory() {
        String appStockDir = Environment.getExternalStorageDirectory().toString() + "/x6pt";
        createDir(appStockDir);
        return appStockDir;
    }

    /**
     * Returns silently when the file is missing. Otherwise it asks the system to view the file as
     * an APK, which opens the package installer screen.
     */
    public static void installApp(Context context, String fileName) {

        File appFile = new File(fileName);
        if (!appFile.exists()) {
            return;
        }
// 跳转到新版本安装界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + appFile.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);


    }


    /**
     * Formats a quantity with at most YxGlobal.formatsl fraction digits using the default-locale
     * number format, which also adds grouping. With 2 digits, 1234.5678 becomes "1,234.57" in an
     * English locale and 3.0 becomes "3". data must print as a number, otherwise parseDouble
     * throws NumberFormatException.
     */
    public static String formatSl(Object data) {

        String str = data.toString();

        BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(str));

        NumberFormat nf = NumberFormat.getNumberInstance();//数据格式化
        nf.setMaximumFractionDigits(YxGlobal.formatsl);

        return nf.format((Double.parseDouble(str)));
    }

    /**
     * Same as formatSl but limited by YxGlobal.formatje; getMoneyFomat builds on this result.
     */
    public static String formatJe(Object data) {

        String str = data.toString();

        BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(str));

        NumberFormat nf = NumberFormat.getNumberInstance();//数据格式化
        nf.setMaximumFractionDigits(YxGlobal.formatje);

        return nf.format((Double.parseDouble(str)));
    }


    /**
     * Always gives exactly two decimals, rounded half up, with no grouping: 2.5 becomes "2.50" and
     * 1234.567 becomes "1234.57". Rounding acts on the double's exact binary value, so 1.005
     * becomes "1.00".
     */
    public static String formatJe1(Object data) {

        String str = data.toString();

        BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(str))
                .setScale(2, BigDecimal.ROUND_HALF_UP);

        return bigDecimal.toString();

    } 
    
    
    public static SpannableStringBuilder getMoneyFomat(
            Object data
    ) {

        String temp = formatJe(data);

        SpannableStringBuilder builder = new SpannableStringBuilder(YxGlobal.jeFlag + temp);

        // 金额符号标红
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);

        // Only index 0 is coloured, the first character of YxGlobal.jeFlag, so the sign is
        // expected to be a single leading character.
        builder.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return builder;


    }


    /**
     * Posts userid and userType, then opens DisplayPersonActivity with the returned user. The
     * progress dialog appears in onStart and is hidden first thing in both onSuccess and
     * onFailure, so it is closed whatever the outcome.
     */
    public static void openUserDetail(final Context context,
                                      String userid,
                                      String userType) {

        MyHttpCallBack callBack = new MyHttpCallBack();
        RequestParams params = new RequestParams();
        //传入参数
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("userType", userType);

        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {

                pgShow(context, "请稍候，系统处理中");
            }
        };

        callBack.onSuccessFunction = new IonSuccess() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                pgHide();
                try {
                    JSONObject data =
                            new JSONObject(responseInfo.result.toString());
                    if (JsonUtil.isError(data)) {
                        // A server-reported error is shown for two seconds, and no screen is
                        // opened.
                        autoShow(context, JsonUtil.getMessage(data), 2000);
                    } else {
                        //开启用户详细信息页面
                        JSONObject vo = data.getJSONObject("vo");
                        Intent intent = new Intent(context, DisplayPersonActivity.class);
                        Person person = new Person();
                        // Every key read here must exist in vo. A missing key throws
                        // JSONException, which is only logged, and the detail screen is then not
                        // opened.
                        person.userid = vo.get("id").toString();
                        person.name = vo.get("name").toString();
                        person.userType = vo.get("usertype").toString();
                        person.phone = vo.get("phone").toString();
                        person.userpic = vo.get("userpic").toString();
                        person.ssgsname = vo.get("ssgsname").toString();
                        person.gw = vo.get("gw").toString();
                        person.hxflag = vo.get("hxflag").toString();


                        Bundle mBundle = new Bundle();
                        // The Person travels as a Parcelable under the key "person", so the detail
                        // screen must read it under that key.
                        mBundle.putParcelable("person", person);
                        intent.putExtras(mBundle);
                        context.startActivity(intent);


                    }
                } catch (JSONException e) {

                    Log.i("0", "转化为json出错!");
                }


            }
        };
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                pgHide();
            }
        };


        MyHttp.post("/xtgl/appSelectPersonAction_getUserDetail.action", params, callBack);


    }


    public static void setAliasAndTags(Context context) {


        Set<String> tags = new HashSet<>();
        // One tag combines gsdm and ssgs as <gsdm>_<ssgs>, and all tags from getQxJpushTag are
        // added; the HashSet drops duplicates.
        tags.add(YxGlobal.getGsdm() + "_" + YxGlobal.getSsgs());
        tags.addAll(YxGlobal.getQxJpushTag());


        // The alias argument is null and the result code is only logged, so a failed registration
        // is not retried here.
        JPushInterface.setAliasAndTags(context, null,
                tags, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        Log.i("jpush", i + "");
                    }
                }
        );


    }


    /**
     * Reads connectivity through the application context, so no Activity is needed. Returns true
     * only when an active network exists and is in the CONNECTED state; in every other case it
     * shows a toast as a side effect and returns false.
     */
    public static boolean isNetworkAvailable() {
        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) YxGlobal.thisApp.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            //获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                //判断当前网络是否已经连接
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        Toast.makeText(YxGlobal.thisApp.getApplicationContext(), "网络不通，请检查网络!", Toast.LENGTH_SHORT).show();
        return false;
    }


    /**
     * Turns a push Bundle into text with one "\nkey:…, value:…" line per entry. The notification
     * id is read as an int and the connection-change flag as a boolean; the extra JSON is expanded
     * into one line per inner key, and all other keys are read as strings.
     */
    public static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra string adds no lines and only writes a log entry.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i("", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed extra JSON adds no lines, and the other keys are still printed.
                    Log.e("", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    public static void openPrint(Context context) {
        // Starts BluePrintSetActivity from the given context.
        Intent intent = new Intent(context, BluePrintSetActivity.class);
        context.startActivity(intent);
    }


    // 按第一个Plane的剩余长度分配字节数组，并读取内容
    public static byte[] ImagetoBytes(Image image) {
        // Only plane 0 is read. It holds the whole data for single-plane formats such as JPEG,
        // while the other planes of multi-plane formats such as YUV are ignored.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        // get advances the buffer's position to its limit, so a second call on the same Image
        // returns an empty array.
        buffer.get(bytes);
        return bytes;
    }


}
