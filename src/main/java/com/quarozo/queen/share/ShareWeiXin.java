/*
 * Shares a webpage link to WeChat through its open SDK. init registers the app and stores the API
 * object; sendWebpage then builds a message with a title, a description and an optional thumbnail
 * and sends it to the given scene. init must run first, because sendWebpage uses the api field
 * that init sets. The outcome of a share arrives later in WXEntryActivity, not as a return value
 * here.
 */
package com.quarozo.queen.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：网页消息，scene 为 WXSceneSession 时发送给好友，WXSceneTimeline 时分享到朋友圈
 */
public class ShareWeiXin {
    // 在微信开放平台登记的应用 AppID
    public static final String APP_ID = "wx6d1f3c2a8b4e9057";
    /**
     * Thumbnails are scaled to 100 by 100 pixels whatever the source's aspect ratio.
     */
    private static final int THUMB_SIZE = 100;

    private static ShareWeiXin instance;

    /**
     * Created on first use; later calls return the same object, which keeps the api field set by
     * init.
     */
    public static ShareWeiXin getInstance(){
        if(instance == null){
            instance = new ShareWeiXin();
        }
        return instance;
    }

    IWXAPI api;

    public boolean init(Activity activity){
        api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        return api.registerApp(APP_ID);
    }

    public void sendWebpage(int scene, String imagePath, String title, String content){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = ShareSDK.SHARE_TARGET_URL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        // A missing or unreadable image file gives null, and the message is then sent without a
        // thumbnail.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        if(bmp != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
            // The full-size bitmap is freed once its scaled copy exists, since only the copy goes
            // into the message.
            bmp.recycle();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time-based tag keeps each request's transaction distinct from earlier ones.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
