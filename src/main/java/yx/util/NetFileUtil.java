/*
 * Uploads one or more local files, together with a uuid and a user id, in a single POST to
 * /servlet/uploadFile, passing the caller's four callbacks straight through; also provides a UTF-8
 * URL encoder.
 */
package yx.util;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonLoading;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;

public class NetFileUtil {


    public static void updateFile(
            String uuid,
            Long userid,
            String filePath,
            IonStart myOnStart,
            IonLoading myOnLoading,
            IonSuccess myOnSuccess,
            IonFailure myOnFailure
    ) {
        // filePath is a comma-separated list, and each file becomes a body part keyed by its bare
        // file name: "/sd/a.png,/sd/b.jpg" gives parts a.png and b.jpg.
        String[] filePathArr = filePath.split(",");

        RequestParams params = new RequestParams();
        params.addBodyParameter("uuid", uuid);
        params.addBodyParameter("userId", userid.toString());
        for (String path : filePathArr) {
            String fileName = GlobFunction.getFileNameFromPath(path);
            params.addBodyParameter(fileName, new File(path));
        }


        MyHttpCallBack callBack = new MyHttpCallBack();
        callBack.onStartFunction = myOnStart;
        callBack.onLoadingFunction = myOnLoading;
        callBack.onSuccessFunction = myOnSuccess;
        callBack.onFailureFunction = myOnFailure;
        MyHttp.post("/servlet/uploadFile", params, callBack);

    }


    public static String urlEncode(
            String url
    ) {

        String rtn = url;


        try {
            // Encodes the whole string, separators included, so "a b/c" becomes "a+b%2Fc"; if
            // encoding fails, the input comes back unchanged.
            rtn = URLEncoder.encode(url, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rtn;

    }


    /**
     * Prints an encoded sample URL to check by hand.
     */
    public static void main(String[] args) {

        System.out.print(urlEncode("http://storage.example/msg/001/98C57725-EFD6-0AA9-2B8D-F5E32D0B8511_中国.png"));

    }


}
