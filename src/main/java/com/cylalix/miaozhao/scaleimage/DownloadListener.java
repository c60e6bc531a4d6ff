package com.cylalix.miaozhao.scaleimage;

/**
 * 下载图片时的进度监听器
 * 
 */
public interface DownloadListener {

	/**
	 * 下载进度的回调
	 * @param progress 进度百分比
	 */
	public void onProgress(int progress);

	/**
	 * 下载失败的回调
	 */
	public void onFailed();

	/**
	 * 下载结束的回调
	 * @param error 下载过程中是否出错
	 */
	public void onFinished(boolean error);
	
}
