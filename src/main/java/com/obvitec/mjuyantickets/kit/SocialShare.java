/*
 * Collects a title, body text, image URL and target URL, then on show() registers a set of Umeng
 * share handlers on one UMSocialService and opens its share panel. The generic text and image are
 * set on the controller first. Each following block registers a platform handler and, for some, a
 * platform-specific content object carrying the same four values. Nothing is shared until show()
 * reaches openShare at its end, so every handler and content setting must come before that call.
 */
package com.obvitec.mjuyantickets.kit;

import android.app.Activity;

import com.obvitec.mjuyantickets.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.laiwang.controller.UMLWHandler;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;

//第三方分享
public class SocialShare {

    /**
     * Controller obtained from UMServiceFactory under the descriptor "com.umeng.share"; all
     * handlers and share media in show() are attached through it.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");


    private Activity SocialShareActivity;
    private String mytargeturl; //目标地址
    private String mytitle; //标题
    private String mycontent; // 内容
    private String myimgurl; //图片地址

    /**
     * Only stores the values; the Activity is used later as the context for the image, for every
     * handler and for the share panel.
     */
    public SocialShare(Activity context, String mytitle, String mycontent, String myimgurl, String mytargeturl) {
        this.SocialShareActivity = context;
        this.mytitle = mytitle;
        this.mycontent = mycontent;
        this.myimgurl = myimgurl;
        this.mytargeturl = mytargeturl;
    }

    /**
     * 显示第三方分享
     */
    public void show() {

        //使用网络图片作为分享图片
        UMImage localimg = new UMImage(SocialShareActivity, myimgurl);
        // Fallback text joins the content and the target URL with one space, so content "Show" and
        // URL "u" give "Show u"; the platform contents below carry title, content and URL
        // separately.
        mController.setShareContent(mycontent + " " + mytargeturl);
        mController.setShareMedia(localimg);
//QQ
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // The handler gets the app id and key and only becomes part of the panel once
        // addToSocialSDK is called; the same pair is reused by the QZone handler below.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(SocialShareActivity, appId,
                appKey);
        qqSsoHandler.addToSocialSDK();
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(mytitle);
        qqShareContent.setShareContent(mycontent);
        qqShareContent.setShareImage(localimg);
        qqShareContent.setTargetUrl(mytargeturl);
        mController.setShareMedia(qqShareContent);
//QQ空间
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(SocialShareActivity, appId,
                appKey);
        qZoneSsoHandler.addToSocialSDK();
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(mytitle);
        qzone.setShareContent(mycontent);
        qzone.setShareImage(localimg);
        qzone.setTargetUrl(mytargeturl);
        mController.setShareMedia(qzone);
//邮箱
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
//微信
        String wxappId = "YOUR_WEIXIN_APP_ID";
        UMWXHandler wxHandler = new UMWXHandler(SocialShareActivity, wxappId);
        wxHandler.addToSocialSDK();
// 支持微信朋友圈
        UMWXHandler circleHandler = new UMWXHandler(SocialShareActivity, wxappId);
        // A second handler with the same wxappId; setToCircle(true) makes it the circle target,
        // separate from the chat handler registered just above.
        circleHandler.setToCircle(true);
        circleHandler.addToSocialSDK();

        //生成分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(mytitle);
        weixinContent.setShareImage(localimg);
        weixinContent.setShareContent(mycontent);
        weixinContent.setTargetUrl(mytargeturl);
        mController.setShareMedia(weixinContent);
        //生成分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(mytitle);
        circleMedia.setShareContent(mycontent);
        circleMedia.setShareImage(localimg);
        circleMedia.setTargetUrl(mytargeturl);
        mController.setShareMedia(circleMedia);

//易信单聊
        UMYXHandler yixinHander = new UMYXHandler(SocialShareActivity, "YOUR_YIXIN_APP_KEY");
        // Only the single-chat handler turns off the loading dialog; the circle handler below
        // keeps its default.
        yixinHander.enableLoadingDialog(false);
        yixinHander.addToSocialSDK();

//易信朋友圈
        UMYXHandler yxcircleHander = new UMYXHandler(SocialShareActivity, "YOUR_YIXIN_APP_KEY");
        yxcircleHander.setToCircle(true);
        yxcircleHander.addToSocialSDK();


        //来往
        String laiwangappId = "YOUR_LAIWANG_APP_ID";
        String laiwangappSecret = "YOUR_LAIWANG_APP_SECRET";
//来往单聊
        UMLWHandler laiwangHandler = new UMLWHandler(SocialShareActivity, laiwangappId, laiwangappSecret);
        laiwangHandler.addToSocialSDK();
        // The source label is the app_name string resource, read from the Activity and set after
        // registration on both handlers.
        laiwangHandler.setMessageFrom(SocialShareActivity.getResources().getString(R.string.app_name)); //标记当前分享来自于哪个app
//来往动态
        UMLWHandler laiwangDynamicHandler = new UMLWHandler(SocialShareActivity, laiwangappId, laiwangappSecret);
        laiwangDynamicHandler.addToSocialSDK();
        laiwangDynamicHandler.setMessageFrom(SocialShareActivity.getResources().getString(R.string.app_name)); //标记当前分享来自于哪个app


        mController.openShare(SocialShareActivity, false);
    }
}
