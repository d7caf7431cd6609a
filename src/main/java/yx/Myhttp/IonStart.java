/*
 * Handler run when a request begins, before any response arrives.
 */
package yx.Myhttp;

//请求启动回调函数
public interface IonStart
{
   void onStart();
}
