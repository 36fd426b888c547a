/*
 * Sends WeChat shares through a lazily created singleton and reports results as strings to one
 * registered ShareCallback. init must run first: it stores the activity and callback and records
 * whether ShareWeiXin set up successfully. Until that setup succeeds, the send methods report
 * "failed" at once and send nothing. Share outcomes are passed to shareReult, which shows a toast
 * on the stored activity and reports "true" only for SHARE_RESULT_COMPLETE, else "false".
 */
package com.quarozo.queen.share;

import android.app.Activity;
import android.widget.Toast;

import com.quarozo.queen.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class ShareSDK {
    //result code 定义
    public static final int SHARE_RESULT_COMPLETE = 0x0;
    /**
     * shareReult handles any code other than these three the same way as cancel.
     */
    public static final int SHARE_RESULT_FAILED = 0x01;
    public static final int SHARE_RESULT_CANCEL = 0x02;

    // TX tag 标签
    public static String TAG_TX_QQ = "tx_qq";
    public static String TAG_TX_QZONE = "tx_qzone";
    public static String TAG_TX_WX = "tx_wx";
    public static String TAG_TX_WEIBO = "tx_weibo";
    public static String TAG_WX_CIRCLE = "wx_circle";
    public static String TAG_SINA_WEIBO = "sina_weibo";

    // share content 内容
    public static String JSON_CONTENT = "content";
    public static String JSON_TARGET_URL = "target_url";
    public static String JSON_IMAGE_URL = "image_url";

    public static String SHARE_APP_NAME = "开心爱消除";
    public static String SHARE_TITLE = "开心爱消除";
    public static String SHARE_SELF_URL = "http://game.example";
    /**
     * This starts out equal to SHARE_SELF_URL. Because it is not final, it can be reassigned on
     * its own later.
     */
    public static String SHARE_TARGET_URL = SHARE_SELF_URL;


    public static ShareSDK instance;

    /**
     * Returns the one shared instance, creating it on the first call. All state set by init lives
     * on this object.
     */
    public static ShareSDK getInstance(){
        if(instance == null){
            instance = new ShareSDK();
        }
        return instance;
    }

    private Activity mActivity;
    ShareCallback shareCallback;

    public void init(Activity activity, ShareCallback callback){
        mActivity = activity;
        shareCallback = callback;
        // If this returns false, both send methods skip sending. Calling init again checks the
        // setup again.
        bInitWeixin = ShareWeiXin.getInstance().init(activity);
    }

    public static void onDestroy(){
    }

    /**
     * This stays false until init succeeds. Sends made before init do nothing at all, because
     * shareCallback is also still null.
     */
    boolean bInitWeixin = false;
    public void wxSendToFriend(String imageUrl, String content){
        if(bInitWeixin) {
            // WXSceneSession sends to a chat. The title is always SHARE_TITLE; only the image and
            // the text vary.
            ShareWeiXin.getInstance().sendWebpage(SendMessageToWX.Req.WXSceneSession, imageUrl,
                    SHARE_TITLE, content);
        } else {
            if(shareCallback != null){
                // This reports "failed", not the "false" that shareReult sends, so a callback has
                // to treat both strings as failure.
                shareCallback.shareResult("failed");
            }
        }
    }

    public void wxSendToCircle(String imageUrl, String content){
        if(bInitWeixin) {
            // WXSceneTimeline posts to the moments feed instead of a chat. Everything else matches
            // wxSendToFriend.
            ShareWeiXin.getInstance().sendWebpage(SendMessageToWX.Req.WXSceneTimeline, imageUrl,
                    SHARE_TITLE, content);
        } else {
            if(shareCallback != null){
                shareCallback.shareResult("failed");
            }
        }
    }

    //处理分享结果回调
    public void shareReult(int code){
        // Each branch shows a toast on mActivity, so init must have run first. For example, code 2
        // shows share_cancel and reports "false"; code 7 falls to the default branch and does the
        // same.
        switch (code) {
            case ShareSDK.SHARE_RESULT_COMPLETE:
                Toast.makeText(mActivity, R.string.share_complete, Toast.LENGTH_SHORT).show();
                if(shareCallback != null){
                    shareCallback.shareResult("true");
                }
                break;
            case ShareSDK.SHARE_RESULT_FAILED:
                Toast.makeText(mActivity, R.string.share_failed, Toast.LENGTH_SHORT).show();
                if(shareCallback != null){
                    shareCallback.shareResult("false");
                }
                break;
            case ShareSDK.SHARE_RESULT_CANCEL:
                Toast.makeText(mActivity, R.string.share_cancel, Toast.LENGTH_SHORT).show();
                if(shareCallback != null){
                    shareCallback.shareResult("false");
                }
                break;
            default:
                Toast.makeText(mActivity, R.string.share_cancel, Toast.LENGTH_SHORT).show();
                if(shareCallback != null){
                    shareCallback.shareResult("false");
                }
                break;
        }
    }

    public interface ShareCallback{
        /**
         * ret is "true" on completion, "false" on failure or cancel, and "failed" when WeChat was
         * not initialized at send time.
         */
        void shareResult(String ret);
    }
}
