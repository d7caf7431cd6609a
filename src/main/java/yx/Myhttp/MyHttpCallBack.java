/*
 * Holds the four optional handlers that MyHttp.post calls; a handler left null is skipped.
 */
package yx.Myhttp;

//自定义回调对象
public class MyHttpCallBack {
	public IonStart onStartFunction=null;
	public IonLoading onLoadingFunction=null;
	public IonSuccess onSuccessFunction=null;
	public IonFailure onFailureFunction=null;
}
