/*
 * Callbacks for a Weibo sign-in: onComplete gets the result bundle, while errors, exceptions and
 * cancellation each get their own method.
 */
package com.chen.example.oauth;

import android.os.Bundle;

import com.chen.example.oauth.tools.WeiboDialogError;
import com.chen.example.oauth.tools.WeiboException;

public interface WeiboAuthListener {

    /**
     * 认证完成或者token获取完成时的回调函数
     * @param values
     */
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);

}
