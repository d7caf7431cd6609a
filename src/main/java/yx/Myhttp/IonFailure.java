/*
 * Handler for a failed request, given the error and a display message.
 */
package yx.Myhttp;

import com.lidroid.xutils.exception.HttpException;

//请求失败回调接口
public interface IonFailure {
     void onFailure(HttpException error, String msg);
}
