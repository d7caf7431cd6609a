/*
 * Handler for transfer progress, given total, current and the upload flag.
 */
package yx.Myhttp;

//请求文件上传进度回调函数
public interface IonLoading
{
  void onLoading(long total, long current, boolean isUploading);
}
