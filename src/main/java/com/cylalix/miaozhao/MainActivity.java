/*
 * Hosts the app's tabbed web pages in an AnimationViewFlipper, creating one WebPage per tab on
 * first use and caching it by radio button id. It also starts image and video picking or capture
 * and turns the results into uploads on background threads, sending message 0 to the handler
 * first. On creation it reads the package version and asks the server whether a newer one exists.
 * Each resume copies a login token from WebView cookies into preferences, where uploadLocation
 * reads it before reporting a position. The tab bar is hidden while a page is pushed and shown
 * again when the flipper pops back to its root.
 */
package com.cylalix.miaozhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.hejun.zhangbaoxun.R;
import com.cylalix.miaozhao.config.ApiConfig;
import com.cylalix.miaozhao.model.ProfileInfo;
import com.cylalix.miaozhao.model.TypeInfo;
import com.cylalix.miaozhao.location.LocationHelper;
import com.cylalix.miaozhao.parser.ResponseParser;
import com.cylalix.miaozhao.network.HttpUtils;
import com.cylalix.miaozhao.network.request.PagedRequest;
import com.cylalix.miaozhao.share.ShareManager;
import com.cylalix.miaozhao.util.AppLog;
import com.cylalix.miaozhao.util.DeviceUtils;
import com.cylalix.miaozhao.util.ImageUtils;
import com.cylalix.miaozhao.util.StringUtils;
import com.cylalix.miaozhao.util.VideoRecorder;
import com.cylalix.miaozhao.view.AnimationViewFlipper;
import com.cylalix.miaozhao.view.PopToRootListener;
import com.cylalix.miaozhao.view.PushViewListener;
import com.cylalix.miaozhao.view.WebPage;
import com.cylalix.miaozhao.view.WebPageFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class MainActivity extends Activity implements PopToRootListener,
		PushViewListener {

	RadioGroup tabGroup;
	AnimationViewFlipper flipper;
	/**
	 * Keyed by the tab's radio button id; an entry is added the first time showPage is called for
	 * that tab.
	 */
	SparseArray<WebPage> pages;

	boolean tabsVisible = true;

	String pendingImagePath = "";
	String imageCallback = "";
	String pendingVideoPath = "";
	String videoCallback = "";
	String callbackName = "";
	String orderId = "";
	String totalFee = "";

	LocationHelper locationHelper;
	View splashView;

	/**
	 * Stays 1 if the package lookup in loadVersionInfo fails.
	 */
	int versionCode = 1;
	String versionName = "";

	private PopupWindow menuPopup = null;
	PopupWindow addPicPopup = null;

	private Bitmap selectedBitmap;
	/**
	 * Starts at 0, so the first back press at the root always shows the exit toast instead of
	 * finishing.
	 */
	private long lastBackPressTime;

	/**
	 * Set before the camera is launched so the result for request 5 can find the photo, then
	 * replaced in handleImageResult by the path of the compressed or saved copy.
	 */
	String capturePath;

	Handler handler = new MainHandler(this);

	/**
	 * Looks up the file path of the picked content through the MediaStore DATA column and decodes
	 * the stream only when the path ends in "jpg" or "png"; the check is case sensitive, so
	 * "a.JPG" gives null. Any exception is logged and also gives null.
	 */
	private Bitmap getBitmapFromIntent(Intent data) {
		Uri uri = data.getData();

		try {
			Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (cursor != null) {
				ContentResolver cr = this.getContentResolver();
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String imgPath = cursor.getString(columnIndex);
				if (imgPath.endsWith("jpg") || imgPath.endsWith("png")) {
					InputStream in = cr.openInputStream(uri);
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					return bmp;
				}
			}
		} catch (Exception e) {
			AppLog.logError(e.toString());
		}

		return null;
	}

	/**
	 * The second and later calls for a tab reuse the cached page and only switch the flipper to
	 * it.
	 */
	void showPage(int tab) {
		WebPage page = pages.get(tab);
		if (page == null) {
			page = WebPageFactory.createPageByTab(tab, this, handler);
			flipper.setRootPage(tab, page);
			pages.put(tab, page);
		}

		flipper.switchTag(tab);
	}

	/**
	 * Request 5 (camera) compresses the captured file into a new timestamped jpg; request 3
	 * (gallery) decodes the picked image and writes it at quality 90 into a new timestamped file,
	 * creating the base folder if needed.
	 */
	private void handleImageResult(int requestCode, Intent data, String imagePath) {
		File capturePathFile = null;
		if(requestCode == 5) {
			capturePath = ImageUtils.compressImage(imagePath, ImageUtils.getBasePath()+System.currentTimeMillis()+".jpg");
		} else if(requestCode == 3) {
			selectedBitmap = getBitmapFromIntent(data);
			String basePath = ImageUtils.getBasePath();
			capturePath = basePath + System.currentTimeMillis() + ".jpg";
			File basePathFile = new File(basePath);
			if (!basePathFile.exists()) {
				basePathFile.mkdirs();
			}
			capturePathFile = new File(capturePath);
			try {
				ImageUtils.saveBitmap(capturePathFile, selectedBitmap, 90);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Sent before the upload condition is checked, so it also goes out when no upload starts.
		handler.sendEmptyMessage(0);
		// && binds tighter than ||, so a camera result always starts the upload, while a gallery
		// result needs a decoded bitmap and an existing saved file.
		if(selectedBitmap != null && capturePathFile != null && capturePathFile.exists() || requestCode == 5) {
			new Thread(new ImageUploadTask(this)).start();
		}
		return;
	}
	
	void checkUpdate(final ProfileInfo updateProfile) {
		if (updateProfile == null || StringUtils.isEmpty(updateProfile.getAppVersion())) {
			return;
		}
		
		// Compared part by part, a missing part counting as 0, so 2.0 is newer than 1.10.0.
		String[] localParts = versionName.split("\\.");
		String[] serverParts = updateProfile.getAppVersion().split("\\.");
		double localVersion = 0;
		double serverVersion = 0;
		// The loop stops at the first differing part and keeps that pair; for local "1.2" and
		// server "1.2.1", parts 1 and 2 match, then 0 against 1 makes the server newer. A
		// non-numeric part makes parseDouble throw NumberFormatException, which this method does
		// not catch.
		for (int i = 0; localVersion == serverVersion && i < Math.max(localParts.length, serverParts.length); i++) {
			localVersion = i < localParts.length ? Double.parseDouble(localParts[i]) : 0;
			serverVersion = i < serverParts.length ? Double.parseDouble(serverParts[i]) : 0;
		}
		if (serverVersion > localVersion) {
			final String downloadUrl = updateProfile.getDownLink();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.update_confirm);
			builder.setPositiveButton(R.string.confirm,
					new DownloadClickListener(this, downloadUrl, updateProfile));
			// A null listener means cancel only closes the dialog.
			builder.setNegativeButton(R.string.cancel, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void handleVideoResult(int requestCode, Intent data, String videoPath) {
		// Request 6 comes from the recording screen and already carries the path, so nothing needs
		// to be looked up.
		if(requestCode == 6) {
			
		} else if(requestCode == 4) {
			String[] videoInfo = VideoRecorder.getInstance().queryVideoInfo(this, data.getData());
			if(videoInfo!=null && videoInfo.length>0) {
				// The second element of the recorder's query result is used as the file path.
				videoPath = videoInfo[1];
			}
		}
		
		if(videoPath != null && !videoPath.equals("")) {
			handler.sendEmptyMessage(0);
			File file = new File(videoPath);
			// Only an existing file is uploaded, though message 0 was already sent above.
			if(videoPath!=null && file!=null && file.exists()) {
				new Thread(new VideoUploadTask(this, file)).start();
			}
		}
	}
	
	/**
	 * Relies on loadVersionInfo having run first so the request carries the installed version
	 * code; onCreate keeps that order.
	 */
	private void requestVersionCheck() {
		PagedRequest request = new PagedRequest("http://app.example/service/v1/CheckVersion?AppType=YOUR_APP_TYPE");
		request.setVersionCode(versionCode);
		request.setDeviceId(DeviceUtils.getDeviceIdOrUnknown(this));
		request.setDeviceModel(DeviceUtils.getDeviceModel());
		VersionCheckTask task = new VersionCheckTask(this);
		task.execute(request);
	}
	
	/**
	 * Splits the cookie string for the base URL on "; " and stores whatever follows the first "="
	 * of a pair starting "code="; for "a=1; code=xyz" the token saved is "xyz". commit writes
	 * synchronously, so uploadLocation sees the new value at once.
	 */
	final void loadTokenFromCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		if(cookieManager.hasCookies()) {
			String cookies = cookieManager.getCookie(ApiConfig.getBaseUrl());
			AppLog.logDebug("Cookies loaded");
			if(cookies!=null && !cookies.equals("") && cookies.contains("code=")) {
				String[] cookiePairs = cookies.split("; ");
				for(String pair:cookiePairs) {
					AppLog.logDebug("Cookie pair checked");
					if(pair.startsWith("code=")) {
						String token = pair.substring(pair.indexOf("=")+1);
						AppLog.logDebug("Token found");
						SharedPreferences sharedPreferences = MainActivity.this
								.getSharedPreferences("token_file", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("token", token);
						editor.commit();
					}
				}
			}
		}
	}
	
	final void refreshPages() {
		for(int i=0;i<pages.size();i++) {
			int key = pages.keyAt(i);
			WebPage page = pages.get(key);
			page.load();
		}
	}
	
	/**
	 * Registers each cached page again as the root of its tab, reusing the existing page objects
	 * rather than creating new ones.
	 */
	final void clearPages() {
		for (int i = 0; i < pages.size(); i++) {
			flipper.setRootPage(pages.keyAt(i), pages.valueAt(i));
		}
	}
	
	final void openVideoPicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("video/*");
		// Request code 4 routes the pick to handleVideoResult through onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择视频"), 4);
	}
	
	final void openImagePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 3 routes the pick to handleImageResult through onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 3);
	}
	
	final void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String basePath = ImageUtils.getBasePath();
		capturePath = basePath + System.currentTimeMillis() + ".jpg";
		File capturePathFile = new File(capturePath);
		// With EXTRA_OUTPUT the camera writes the photo to this file, which is why the result for
		// code 5 uses capturePath rather than the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturePathFile));
		startActivityForResult(intent, 5);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Created before any web page is built so WebView cookies can be synchronised and later
		// read in loadTokenFromCookies.
		CookieSyncManager.createInstance(this);

		initLocation();

		splashView = findViewById(R.id.main_iv_splash);
		tabGroup = (RadioGroup) findViewById(R.id.main_rg_tab);
		tabGroup.setOnCheckedChangeListener(new MainRadioCheckListener(this));

		// Must exist before showPage below, which reads and fills it.
		pages = new SparseArray<WebPage>();

		flipper = (AnimationViewFlipper) findViewById(R.id.main_viewflipper);
		flipper.setOnPopToRootListener(this);
		flipper.setOnPushViewListener(this);

		loadVersionInfo();
		requestVersionCheck();

		showPage(R.id.main_rb_main);
	}
	
	void initLocation() {
		locationHelper = new LocationHelper(this);
		locationHelper.setListener(new LocationCallback(this));
		locationHelper.startLocation();
	}
	
	void uploadLocation(BDLocation location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		String url = MessageFormat.format(ApiConfig.locationUrl, latitude, longitude);
		SharedPreferences sharedPreferences = MainActivity.this
				.getSharedPreferences("token_file", Context.MODE_PRIVATE);
		String token = sharedPreferences.getString("token", "");
		// With no stored token the position is not sent at all.
		if(token.equals("")) {
			return;
		}
		
		String query = "";
		// Picks the separator from the formatted URL: "a/b?x=1" gets "&token=...", while "a/b"
		// gets "?token=...".
		if(url.contains("?")) {
			query = "&token="+token;
		} else {
			query = "?token="+token;
		}
		
		AppLog.logError("updateUrl:  "+url);
		
		HttpResponse response = null;
		try {
			response = HttpUtils.get(url+query);
			// Only an HTTP 200 reply sends message 15 to the handler; other status codes are
			// ignored silently.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				handler.sendEmptyMessage(15);
			}
		} catch (ClientProtocolException e) {
			AppLog.logError(e.toString());
		} catch (IOException e) {
			AppLog.logError(e.toString());
		} catch(Exception e) {
			AppLog.logError(e.toString());
		} finally {
			if(response!=null) {
				try {
					// Closing the entity stream lets the HTTP client reuse the connection, and it
					// happens whether or not the request succeeded.
					response.getEntity().getContent().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	void loadVersionInfo() {
		try {
			// If the package lookup fails, versionCode stays 1 and versionName stays empty, which
			// makes checkUpdate's comparison treat the local version as 0.
			this.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			this.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.logError(e.toString());
		}
		AppLog.logDebug("Local version code:"+versionCode);
	}

	/**
	 * 顶部页面回调
	 */
	@Override
	public void onPopToRoot() {
		tabsVisible = true;
		tabGroup.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPushView() {
		// Called by the flipper when a page is pushed above a tab root; the bar stays hidden until
		// onPopToRoot.
		tabsVisible = false;
		tabGroup.setVisibility(View.GONE);
	}

	/**
	 * Each showing popup is dismissed and its field cleared, so a later call does nothing.
	 */
	public void dismissPopups() {
		if(addPicPopup!=null && addPicPopup.isShowing()) {
			addPicPopup.dismiss();
			addPicPopup = null;
		}
		
		if (menuPopup == null || !menuPopup.isShowing()) {
			return;
		} else {
			menuPopup.dismiss();
			menuPopup = null;
		}

		return;
	}
	
	public void showAddPicMenu() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View view = mLayoutInflater.inflate(R.layout.view_addpic, null);
		addPicPopup = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A PopupWindow needs a background drawable for outside touches to dismiss it.
		addPicPopup.setBackgroundDrawable(new BitmapDrawable());
		addPicPopup.setOutsideTouchable(true);
		addPicPopup.update();
		addPicPopup.showAtLocation(view, Gravity.BOTTOM, 0,0);
		Button btn1 = (Button) view.findViewById(R.id.view_addpic_btn1);
		Button btn2 = (Button) view.findViewById(R.id.view_addpic_btn2);
		Button btn3 = (Button) view.findViewById(R.id.view_addpic_btn3);

		btn1.setText("拍摄");
		btn2.setText("从手机中选择");
		btn3.setText("取消");

		// Each button gets its own listener object bound to this activity.
		btn1.setOnClickListener(new OpenCameraClickListener(this));

		btn2.setOnClickListener(new CloseMenuClickListener(this));

		btn3.setOnClickListener(new DismissClickListener(this));
	}
	
	public void showAddPhotoMenu() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View view = mLayoutInflater.inflate(R.layout.view_addpic, null);
		addPicPopup = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addPicPopup.setBackgroundDrawable(new BitmapDrawable());
		addPicPopup.setOutsideTouchable(true);
		addPicPopup.update();
		addPicPopup.showAtLocation(view, Gravity.BOTTOM, 0,0);
		Button btn1 = (Button) view.findViewById(R.id.view_addpic_btn1);
		Button btn2 = (Button) view.findViewById(R.id.view_addpic_btn2);
		Button btn3 = (Button) view.findViewById(R.id.view_addpic_btn3);

		btn1.setText("拍照");
		btn2.setText("从手机相册选择");
		btn3.setText("取消");

		btn1.setOnClickListener(new RetryClickListener(this));

		btn2.setOnClickListener(new ConfirmClickListener(this));

		btn3.setOnClickListener(new DismissDialogClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 3, 4 and 5 come from the pickers and camera above, 6 from the recording screen and
		// 1 from an activity that returns a "result" string.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				TypeInfo info = ResponseParser.parseTypeInfo(result);
				if (info != null) {
					Message msg = null;
					// Only the "community" and "user" types build a URL; other types are ignored.
					// The URL goes out as message 7.
					if (info.getType().equals("community")) {
						msg = Message.obtain();
						msg.obj = ApiConfig.getBaseUrl() + "/shop/showCommodityDetail?comID="
								+ info.getIdentifier();
						msg.what = 7;
						handler.sendMessage(msg);
					} else if (info.getType().equals("user")) {
						msg = Message.obtain();
						msg.obj = ApiConfig.getBaseUrl() + "/member/"
								+ info.getIdentifier();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				}
			}
			break;
		case 6:
			if(resultCode == RESULT_OK) {
				String path = data.getStringExtra("videoPath");
				handleVideoResult(6, null, path);
			}
			break;
		case 4:
			// These two cases test for data rather than RESULT_OK, since a cancelled pick usually
			// returns no intent.
			if(data!=null) {
				handleVideoResult(4, data, null);
			}
			break;
		case 3:
			if (data != null) {
				handleImageResult(3, data, null);
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				handleImageResult(5, null, capturePath);
			}
			break;
		default:
			break;
		}
		return;
	}
	
	@Override
	public void onBackPressed() {
		// More than one child means a page is pushed above the tab root, so back sends message 11
		// instead of leaving.
		if (flipper.getChildCount() > 1) {
			dismissPopups();
			handler.sendEmptyMessage(11);
		} else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			dismissPopups();
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Location updates are stopped here so the helper does not outlive the activity.
		locationHelper.stopLocation();
		ShareManager.getInstance(this).reset();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Done on every resume, so a login completed in a web page is stored before the next
		// location upload.
		loadTokenFromCookies();
		super.onResume();
	}
}
