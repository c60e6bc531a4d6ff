/*
 * Drives a WebPage's WebView and turns its navigation into messages for the owner's handler. Each
 * page start shows the loading dialog unless the URL is javascript:. Each page finish injects a
 * bridge init script, sends message 1 if the dialog is showing, and marks the page finished.
 * shouldOverrideUrlLoading lets loads through while the view has no original URL. After that it
 * cancels every load: it handles "hs" command URLs, /go?back, token URLs and tel: itself, ignores
 * mailto:, and passes every remaining URL to the handler as message 7.
 */
package com.cylalix.miaozhao.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylalix.miaozhao.config.ApiConfig;
import com.cylalix.miaozhao.dialog.LoadingDialog;
import com.cylalix.miaozhao.model.ContentInfo;
import com.cylalix.miaozhao.scaleimage.ImageZoomFragmentActivity;
import com.cylalix.miaozhao.util.AppLog;
import com.cylalix.miaozhao.util.StringUtils;
import com.cylalix.miaozhao.util.VideoRecorder;

import java.net.URLDecoder;
import java.util.ArrayList;

public class WebPageClient extends WebViewClient {
	final WebPage page;
	Context context;
	Handler handler;

	public WebPageClient(WebPage page, Context context, Handler handler) {
		this.page = page;
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Sets window.HOSABrage and calls the page's HOSABrageLoaded function; it runs after every
	 * page finish.
	 */
	private String getInitScript() {
		return "window.HOSABrage = {init:true};HOSABrageLoaded();";

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.loadUrl("javascript:" + getInitScript());
		if (LoadingDialog.isLoadingShowing())
			handler.sendEmptyMessage(1);
		page.pageFinished = true;
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// javascript: URLs, such as the init script and callJs, do not show the loading dialog.
		if (!url.startsWith("javascript:")) {
			LoadingDialog.showLoading(context);
		}
		super.onPageStarted(view, url, favicon);
	}

	// Page commands are passed on to the owner's handler as message codes
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AppLog.logError("Overrided url:" + url);
		// With no original URL, the load proceeds in the WebView. A sign-in URL at that point also
		// posts message 10.
		if (view.getOriginalUrl() == null) {
			if (url.contains("/signin?")) {
				handler.sendEmptyMessage(10);
			}
			return false;
		} else {
			if (url.startsWith("hs")) {
				if (url.contains("show_loading")) {
					handler.sendEmptyMessage(0);
				} else if (url.contains("hide_loading")) {
					handler.sendEmptyMessage(1);
				} else if (url.contains("upload")
						&& url.startsWith("hs://upload?")) {
					Message message = new Message();
					message.obj = url;
					message.what = 12;
					handler.sendMessage(message);
				} else if (url.contains("upload_video")
						&& url.startsWith("hs://upload_video?")) {
					Message message = new Message();
					message.obj = url;
					message.what = 16;
					handler.sendMessage(message);
				} else if (url.contains("show_videos?")) {
					String videoUrl = ApiConfig.getBaseUrl() + "/videoShow/"
							+ url.substring(url.indexOf("o=") + 2);
					AppLog.logError("url:" + videoUrl);
					VideoRecorder.getInstance().playVideo(context, videoUrl);
				} else if (url.contains("payment")) {
					// The whole command URL goes to the handler as message 14.
					Message message = new Message();
					message.obj = url;
					message.what = 14;
					handler.sendMessage(message);
				} else if (url.contains("ihjscan")) {
					// Message 18 carries no payload.
					Message message = new Message();
					message.what = 18;
					handler.sendMessage(message);
				} else if (url.contains("ihjshare")) {
					// Each field runs from its key to the next "&" or the end, and only then is
					// decoded, so an encoded "&" stays in its field. A key followed directly by "&"
					// gives an empty value, so "title=&des=x" yields title "".
					AppLog.logError("//***//" + url);

					ContentInfo contentInfo = new ContentInfo();

					// The checks of 6, 9, 4 and 5 below are the lengths of each key, so a "&"
					// right after the key means an empty value.
					if (url.contains("title=")) {
						String titleTem = url.substring(url
								.indexOf("title="));
						int title_back = titleTem.indexOf("&");
						String title = "";
						if (title_back != 6) {
							if (title_back != -1) {
								title = titleTem.substring(6,
										titleTem.indexOf("&"));
							} else {
								title = titleTem.substring(6);
							}
						}
						contentInfo.setTitle(URLDecoder.decode(title));
					}

					if (url.contains("imageurl=")) {
						String imageurlTem = url.substring(url
								.indexOf("imageurl="));
						int imageurl_back = imageurlTem.indexOf("&");
						String imageurl = "";
						if (imageurl_back != 9) {
							if (imageurl_back != -1) {
								imageurl = imageurlTem.substring(9,
										imageurlTem.indexOf("&"));
							} else {
								imageurl = imageurlTem.substring(9);
							}
							imageurl = URLDecoder.decode(imageurl);
							// A relative image path is joined to the base URL with exactly one
							// slash.
							if (!StringUtils.isRemoteUrl(imageurl)) {

								if (imageurl.startsWith("/")) {

									imageurl = ApiConfig.getBaseUrl()
											+ imageurl;
								} else {
									imageurl = ApiConfig.getBaseUrl() + "/"
											+ imageurl;
								}

							}
						}
						contentInfo.setImageUrl(imageurl);

					}

					if (url.contains("des=")) {
						String desTem = url.substring(url
								.indexOf("des="));
						int des_back = desTem.indexOf("&");
						String des = "";
						if (des_back != 4) {
							if (des_back != -1) {
								des = desTem.substring(4, desTem.indexOf("&"));
							} else {
								des = desTem.substring(4);
							}
						}
						contentInfo.setDescription(URLDecoder.decode(des));
					}

					if (url.contains("link=")) {
						String linkTem = url.substring(url
								.indexOf("link="));
						int link_back = linkTem.indexOf("&");
						String link = "";
						if (link_back != 5) {
							if (link_back != -1) {
								link = linkTem.substring(5,
										linkTem.indexOf("&"));
							} else {
								link = linkTem.substring(5);
							}
							link = URLDecoder.decode(link);
							if (!StringUtils.isRemoteUrl(link)) {

								if (link.startsWith("/")) {

									link = ApiConfig.getBaseUrl()
											+ link;
								} else {
									link = ApiConfig.getBaseUrl() + "/"
											+ link;
								}

							}
						}
						// When a link= field is present, the title is replaced by this fixed text,
						// even if title= was given.
						contentInfo.setTitle("常见疾病怎么治？妙招可以帮到您!");
						contentInfo.setLink(link);
					}

					// The ContentInfo goes out as message 19; fields whose keys are absent are
					// never set.
					Message message = new Message();
					message.what = 19;
					message.obj = contentInfo;
					handler.sendMessage(message);
				} else if (url.contains("show_images")) {
					AppLog.logError("Go command   ***  :" + url);
					ArrayList<String[]> imageList = new ArrayList<String[]>();
					String mediaIds = url.substring(url.indexOf("o=") + 2,
							url.indexOf("&i"));// 获得号码
					if (mediaIds.contains(",")) {
						String[] ids = mediaIds.split(",");
						for (int i = 0; i < ids.length; i++) {
							// Each entry holds the same media URL twice.
							String[] urls = new String[2];
							urls[0] = ApiConfig.getBaseUrl() + "/media/"
									+ ids[i] + "?source=1";
							AppLog.logError("**----"
									+ ApiConfig.getBaseUrl() + "/media/"
									+ ids[i] + "?source=1");
							urls[1] = ApiConfig.getBaseUrl() + "/media/"
									+ ids[i] + "?source=1";
							imageList.add(urls);
						}

					} else {
						String[] urls = new String[2];
						urls[0] = ApiConfig.getBaseUrl() + "/media/" + mediaIds
								+ "?source=1";
						AppLog.logError("**----" + ApiConfig.getBaseUrl()
								+ "/media/" + mediaIds + "?source=1");
						urls[1] = ApiConfig.getBaseUrl() + "/media/" + mediaIds
								+ "?source=1";
						imageList.add(urls);
					}
					String index = url.substring(url.indexOf("&i=") + 3);
					AppLog.logError("**--index--" + index);
					Intent imageIntent = new Intent(context,
							ImageZoomFragmentActivity.class); // 便于查看图片
					imageIntent.putExtra("al", imageList);
					// An index that is not a plain integer makes parseInt throw
					// NumberFormatException.
					imageIntent.putExtra("index", Integer.parseInt(index));
					context.startActivity(imageIntent);
				}
				// Every hs URL is cancelled, including one that matches no command.
				return true;
			} else if (url.contains("/go?")) {
				String navigationUrl = url.substring(url.indexOf("/go?") + 4);
				AppLog.logDebug("Go command:" + navigationUrl);
				// Only targets starting with "back" do anything (message 4); other targets are
				// logged and cancelled.
				if (navigationUrl.startsWith("back")) {
					handler.sendEmptyMessage(4);
				} else {
					AppLog.logError("Invalid go command");
				}
				return true;
			} else if (url.contains("/token")) {
				// A URL ending in /token sends 6, and one containing /token elsewhere sends 5.
				if (url.endsWith("/token")) {
					handler.sendEmptyMessage(6);
				} else {
					handler.sendEmptyMessage(5);
				}
				return true;
			} else if (url.startsWith("tel:")) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				context.startActivity(intent);
				return true;
			} else if (url.startsWith("mailto:")) {
				return true;
			} else {
				// Any other link is cancelled here and handed to the handler with the URL as obj.
				Message msg = Message.obtain();
				msg.obj = url;
				msg.what = 7;
				handler.sendMessage(msg);
				return true;
			}
		}
	}
}
