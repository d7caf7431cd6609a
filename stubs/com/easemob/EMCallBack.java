/*
 * Stand-in for the Easemob chat SDK 2.x callback interface, written for this app; not the vendor's
 * code.
 */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
