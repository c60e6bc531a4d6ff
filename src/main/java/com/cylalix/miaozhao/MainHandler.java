/*
 * Main-thread dispatcher for the main activity, where each message code drives the page flipper,
 * login state, loading dialog, sharing, QR scanning, payment or media upload callbacks. The upload
 * tasks post 13 or 17 from their worker threads and then post 1. Codes 12 and 16 store a callback
 * name and a server path in the activity. The later upload reads that path, and cases 13 and 17
 * pass the returned id to the stored callback in the page's JavaScript.
 */
package com.cylalix.miaozhao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;

import com.hejun.zhangbaoxun.R;
import com.cylalix.miaozhao.config.ApiConfig;
import com.cylalix.miaozhao.dialog.LoadingDialog;
import com.cylalix.miaozhao.model.ContentInfo;
import com.cylalix.miaozhao.page.FlipperPage;
import com.cylalix.miaozhao.pay.AlipayPayer;
import com.cylalix.miaozhao.share.ShareManager;
import com.cylalix.miaozhao.util.AppLog;
import com.cylalix.miaozhao.view.WebPage;
import com.cylalix.miaozhao.view.WebPageFactory;

/**
 * Handler used in Main Activity
 */
class MainHandler extends Handler {
    /**
     * Main Activity
     */
    final MainActivity target;


    /**
     * Constructor
     * @param activity main activity
     */
    MainHandler(MainActivity activity) {
        target = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Pops the current tab's top page, then reloads whichever page becomes the new top;
            // the cast requires that page to be a WebPage.
            case 4:
                // Reload main page
                target.flipper.popPage(target.flipper.getCurrentTag(), true);
                WebPage pageCurrent = (WebPage) target.flipper.getTopPage(target.flipper
                        .getCurrentTag());
                pageCurrent.reload();
                break;
            // Rebuilds the tab pages and returns the current tab to its root page.
            case 5:
                // Switch user
                target.clearPages();
                target.refreshPages();
                target.flipper
                        .popToRoot(target.flipper.getCurrentTag(), true);
                break;
            // Logout. Message 9 queued below runs only after this case returns, so the current tab
            // is popped to its root first. The pages are then refreshed and one more page is
            // popped.
            case 6:
                // Clear local saved Token data and local cookies
                SharedPreferences sharedPreferences = target
                        .getSharedPreferences(
                                "token_file",
                                Context.MODE_PRIVATE);
                // commit() writes the removal before returning, so any later read of token_file
                // finds no token and the upload tasks skip their upload.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("token");
                editor.commit();
                CookieManager.getInstance().removeSessionCookie();
                // Post an event to refresh tabs
                sendEmptyMessage(9);
                // reload current page
                target.flipper
                        .popToRoot(target.flipper.getCurrentTag(), true);
                break;
            case 7:
                // Open a sub page
                String url = (String) msg.obj;
                AppLog.logDebug("Open sub page:" + url);
                // msg.obj must be the URL string. The new page is given this handler and pushed
                // onto the current tab.
                WebPage subPage = WebPageFactory
                        .createPage(url, target, target.handler);
                target.flipper
                        .pushPage(target.flipper.getCurrentTag(), subPage, true);
                break;
            // Also posted by case 6 after logout.
            case 9:
                // Refresh tabs in logout status
                target.refreshPages();
                target.flipper.popPage(target.flipper.getCurrentTag(), true);
                break;
            case 10:
                // Dismiss splash
                target.splashView.setVisibility(View.GONE);
                break;
            case 11:
                // Issue a new topic
                if (target.tabsVisible) {
                    // Tab ids are the radio button R.id values; any other current tab does
                    // nothing. Under a sub page the back bar goes back one page.
                    switch ((int) target.flipper.getCurrentTag()) {
                        // Main tab: posts code 7 with the publish URL built from the base URL,
                        // which opens it as a sub page on the same tab.
                        case R.id.main_rb_main:
                            Message subMessage = Message.obtain();
                            subMessage.obj = ApiConfig.getBaseUrl()
                                    + "/story/publish";
                            subMessage.what = 7;
                            target.handler.sendMessage(subMessage);
                            break;
                        // My tab: fills in a fixed recommendation with the download link and opens
                        // the share board; init runs before each showing.
                        case R.id.main_rb_my:
                            // 推荐给好友
                            ShareManager.getInstance(target).init();
                            ContentInfo contentInfo = new ContentInfo();
                            contentInfo.setTitle(" 林清妙招,易学易用,推荐给您下载!");
                            contentInfo.setLink(ApiConfig.downloadUrl);
                            contentInfo
                                    .setDescription("常见疾病怎么治？妙招可以帮到您。中医指导，治病良方，林清妙招，易学易用，小妙招解决大烦恼！");
                            ShareManager.getInstance(target).showShareBoard(contentInfo);
                            break;
                    }
                } else {
                    target.flipper.popPage(target.flipper.getCurrentTag(), true);
                }
                break;
            case 18:
                // Scan QR code
                Intent intent = new Intent();
                // Starts the QR scanner for a result with request code 1. CLEAR_TOP closes the
                // activities above an existing scanner instead of stacking another one.
                intent.setClass(target, MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                target.startActivityForResult(intent, 1);
                break;
            // Parses an image callback request. With "c=cb&p=upload/x", splitting on "c=" gives ""
            // and "cb&p=upload/x", so the second branch sets imageCallback to "cb" and
            // pendingImagePath to "upload/x". The first branch handles "&p=" placed before "c=".
            // Without "c=", both fields keep their earlier values. The add-photo menu is shown for
            // every non-null string.
            case 12:
                String callbackResultString = (String) msg.obj;
                if(callbackResultString!=null){
                    if (callbackResultString.contains("c=")) {

                        String[] callbackArray = callbackResultString.split("c=");
                        if (callbackArray[0] != null
                                && callbackArray[0].contains("&p=")) {
                            String[] callBackStrings = callbackArray[0]
                                    .split("&p=");
                            target.pendingImagePath = callBackStrings[1];
                            target.imageCallback = callbackArray[1];

                        } else if (callbackArray[1] != null
                                && callbackArray[1].contains("&p=")) {
                            String[] callBackStrings = callbackArray[1]
                                    .split("&p=");
                            target.imageCallback = callBackStrings[0];
                            target.pendingImagePath = callBackStrings[1];

                        }
                    }
                    // start upload
                    target.showAddPhotoMenu();
                }
                break;
            // Acts on the page now on top. A null id, sent when nothing was uploaded or no mid
            // came back, leaves the page untouched.
            case 13:
                // Image uploaded
                WebPage pageP = (WebPage) target.flipper.getTopPage(target.flipper.getCurrentTag());
                if (msg.obj!=null) {
                    String imageMid = (String) msg.obj;
                    pageP.callJs(target.imageCallback,
                            new String[]{imageMid});
                }
                break;
            // Example: "c=payCb&p=x&orderID=123&total_fee=0.01" splits on "=" into "c", "payCb&p",
            // "x&orderID", "123&total_fee", "0.01". This yields callbackName "payCb", orderId
            // "123" and totalFee "0.01"; the "p" value is skipped.
            case 14:
                // Call Alipay
                String info = (String) msg.obj;
                AppLog.logError(info);
                if(info!=null&&info.contains("=")){
                    String[] array = info.split("=");
                    for (int i = 0; i < array.length - 1; i++) {
                        // Each piece ends with a key name, and the next piece starts with its
                        // value up to the next "&". The tests run in this order, so any key ending
                        // in "c" is read as the callback before the other tests.
                        if (array[i].endsWith("c")) {
                            String[] cArray = array[i + 1].split("&");
                            target.callbackName = cArray[0];
                        } else if (array[i].endsWith("p")) {
                            // p 参数不处理
                        } else if (array[i].endsWith("orderID")) {
                            String[] tArray = array[i + 1].split("&");
                            target.orderId = tArray[0];
                        } else if (array[i].endsWith("total_fee")) {
                            String[] tArray = array[i + 1].split("&");
                            target.totalFee = tArray[0];
                        }
                    }
                    AppLog.logError(target.callbackName+"//"+target.orderId+"//"+target.totalFee);

                    // Payment starts only when all three values are non-empty. Values missing from
                    // this message keep those from an earlier one. The order id is handed to the
                    // page as its trade number.
                    if(target.callbackName!=null&&!target.callbackName.equals("")){
                        if(target.orderId!=null&&!target.orderId.equals("")){
                            if(target.totalFee!=null&&!target.totalFee.equals("")){
                                // The page wrapper carries the flipper, the callback name and the
                                // trade number, and is set as the payer's callback before pay()
                                // runs.
                                AlipayPayer payer = new AlipayPayer(target);
                                FlipperPage dynamicPage = new FlipperPage();
                                dynamicPage.setFlipper(target.flipper);
                                dynamicPage.setCallbackName(target.callbackName);
                                dynamicPage.setOutTradeNo(target.orderId);
                                payer.setCallback(dynamicPage);

                                payer.setTotalFee(target.totalFee);
                                payer.pay();
                            }
                        }
                    }
                }
                break;
            // Codes 0 and 1 show and hide the shared loading dialog; the upload tasks send 1 right
            // after their result message.
            case 0:
                LoadingDialog.showLoading(target);
                break;
            case 1:
                LoadingDialog.dismissLoading();
                break;
            // msg.obj must be a ContentInfo built by the sender; unlike case 11, the share content
            // comes from the message.
            case 19:
                // 拼集分享信息
                ShareManager.getInstance(target).init();
                ContentInfo contentInfo = (ContentInfo) msg.obj;
                ShareManager.getInstance(target).showShareBoard(contentInfo);
                break;
            // Same parsing as case 12 for video: the path goes to pendingVideoPath and the name to
            // videoCallback, then the add-picture menu is shown.
            case 16:
                String callbackVideoResult = (String) msg.obj;
                if(callbackVideoResult!=null){
                    if (callbackVideoResult.contains("c=")) {

                        String[] callbackArray = callbackVideoResult.split("c=");
                        if (callbackArray[0] != null
                                && callbackArray[0].contains("&p=")) {
                            String[] callBackStrings = callbackArray[0]
                                    .split("&p=");
                            target.pendingVideoPath = callBackStrings[1];
                            target.videoCallback = callbackArray[1];

                        } else if (callbackArray[1] != null
                                && callbackArray[1].contains("&p=")) {
                            String[] callBackStrings = callbackArray[1]
                                    .split("&p=");
                            target.videoCallback = callBackStrings[0];
                            target.pendingVideoPath = callBackStrings[1];

                        }
                    }
                    // start upload
                    target.showAddPicMenu();
                }

                break;
            // Same as case 13 for video, calling videoCallback with the id sent by
            // VideoUploadTask.
            case 17:
                // Video uploaded
                WebPage pageV = (WebPage) target.flipper.getTopPage(target.flipper.getCurrentTag());
                if (msg.obj!=null) {
                    String videoMid = (String) msg.obj;
                    pageV.callJs(target.videoCallback,
                            new String[]{videoMid});
                }
                break;
            default:
                break;
        }
    }
}
