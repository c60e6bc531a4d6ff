/*
 * Shows a centered, wrap-content loading dialog whose refresh icon spins; tapping either the
 * refresh or the close icon cancels it. The static showLoading, isLoadingShowing and
 * dismissLoading all work on one shared instance field, so only the most recently shown dialog is
 * tracked, and showLoading cancels it before creating and showing a new one.
 */
package com.cylalix.miaozhao.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.hejun.zhangbaoxun.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private LayoutInflater inflater = null;
	private View contentView = null;
	public static LoadingDialog instance;

	public LoadingDialog(Activity activity) {
		// Delegates with cancelable true and the loading style, so the back key can cancel the
		// dialog; the two lines after it repeat what that constructor already sets.
		this(activity, true, R.style.loadingDialogStyle);
		setCanceledOnTouchOutside(false);// 点击背景图时，窗口不退出
		this.activity = activity;
	}

	public LoadingDialog(Activity activity, boolean cancelable, int theme) {
		super(activity, theme);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);// 点击背景图时，窗口不退出
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_loading, null);
		setContentView(contentView);
		ImageView image = (ImageView) contentView
				.findViewById(R.id.loadingRefreshImageView);
		image.setOnClickListener(this);
		// Pivots of 0.5 relative to self turn the icon about its own center, from -1 to 360
		// degrees.
		RotateAnimation animation = new RotateAnimation(-1f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// One turn takes 750 ms, repeated without end.
		animation.setDuration(750);
		animation.setInterpolator(activity,
				android.R.anim.linear_interpolator);
		animation.setRepeatCount(Animation.INFINITE); // 重复动画次数
		animation.setRepeatMode(-1); // 动画在结束后的行为，REVERSE表示折返
		image.startAnimation(animation); // 开始动画
		image = (ImageView) contentView
				.findViewById(R.id.loadingCloseImageView);
		image.setOnClickListener(this);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}

	public static void showLoading(Context context) {
		dismissLoading();
		// The cast needs an Activity context; any other Context throws ClassCastException here.
		instance = new LoadingDialog((Activity) context);
		instance.show();
	}

	public static boolean isLoadingShowing() {
		if (instance != null && instance.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The field is cleared only after cancelling a dialog that is showing; a hidden dialog stays
	 * referenced until the next showLoading replaces it, and an exception from cancel is swallowed
	 * with the field kept.
	 */
	public static void dismissLoading() {
		if (instance != null && instance.isShowing()) {
			try {
				instance.cancel();
				instance = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadingRefreshImageView:
			cancel();
			break;
		case R.id.loadingCloseImageView:
			cancel();
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		// Shows nothing without an activity or once it is finishing, since adding a dialog window
		// for a finishing activity can fail.
		if (activity != null) {
			if (activity == null || !activity.isFinishing()) {
				super.show();
			}
		}

	}
}
