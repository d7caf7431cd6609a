/*
 * Handler receiving the string body of a successful request.
 */
package yx.Myhttp;

import com.lidroid.xutils.http.ResponseInfo;

//请求成功返回回调函数
public interface IonSuccess {
     void onSuccess(ResponseInfo<String> responseInfo);
}
