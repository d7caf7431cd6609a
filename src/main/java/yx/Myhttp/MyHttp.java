/*
 * Sends POST requests through one shared xUtils HttpUtils and passes each request event to the
 * optional handlers held in a MyHttpCallBack. It keeps the session cookies in
 * YxGlobal.thisApp.cookieStore and attaches them to later requests. Each request path is appended
 * to YxGlobal.thisApp.appUrl.
 */
package yx.Myhttp;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.impl.client.DefaultHttpClient;

import yx.util.GlobFunction;
import yx.util.YxGlobal;

public class MyHttp{
	private static HttpUtils httpUtils=null;
	public static  String mainServerUrl="http://www.app-server.example";					//主机名称		
	
	/**
	 * Builds the shared client on the first call, with a 60000 ms timeout, and returns that same
	 * instance on every later call.
	 */
	public static HttpUtils getHttpUtils(){
		if(httpUtils==null){
			httpUtils=new HttpUtils(60000);				 
		}
		return httpUtils;
	}
	//post请求 
	public static void post(String url, RequestParams pa,final MyHttpCallBack callBack){
		// With no network available nothing is sent and none of the callback's handlers run, not
		// even the failure handler.
		if(GlobFunction.isNetworkAvailable()){
			final HttpUtils http=MyHttp.getHttpUtils();
			if(YxGlobal.thisApp.cookieStore!=null){
				http.configCookieStore(YxGlobal.thisApp.cookieStore);
			}
			if(pa==null)pa=new RequestParams();
			http.send(HttpRequest.HttpMethod.POST, YxGlobal.thisApp.appUrl+url,pa, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					if(callBack.onStartFunction!=null){
						callBack.onStartFunction.onStart();
					}
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					if(callBack.onLoadingFunction!=null){
						callBack.onLoadingFunction.onLoading(total, current, isUploading);
					}
					
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Takes the cookie store after each success, so the next post sends the same
					// session cookies.
					DefaultHttpClient dh=(DefaultHttpClient) http.getHttpClient();
					YxGlobal.thisApp.cookieStore=dh.getCookieStore();
					if(callBack.onSuccessFunction!=null){
						callBack.onSuccessFunction.onSuccess(responseInfo);
					}
				}		
				@Override
				public void onFailure(HttpException error, String msg) {
					 if(callBack.onFailureFunction!=null){
						 // A message containing ConnectException is replaced by a
						 // connection-failure prompt; any other message passes through unchanged.
						 String s=(msg.indexOf("ConnectException")>=0)?"连接失败,请检查网络":msg;             
						 callBack.onFailureFunction.onFailure(error, s);
					 }
				}	
			});
		
		}
	}
	
}
