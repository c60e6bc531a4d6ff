/*
 * Downloads a Downloadable's URL into a temporary file on a worker thread and renames it to the
 * final path when complete. If a temporary file already exists, the download resumes from that
 * file's current length. Progress and completion are posted to the given Handler: what 1 carries
 * the percentage in arg1, what 2 means finished, and both carry the Downloadable as obj. cancel()
 * may be called from another thread. The volatile flag is checked between buffer reads and between
 * range requests, and a cancelled or failed run leaves the temporary file in place for a later
 * resume.
 */
package com.cylalix.miaozhao.network;

import android.os.Handler;
import android.os.Message;

import com.cylalix.miaozhao.util.AppLog;
import com.cylalix.miaozhao.util.ImageUtils;
import com.cylalix.miaozhao.util.MathUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectionReleaseTrigger;

public class DownloadTask extends Thread {
    
    private Downloadable downloadable;
    private Handler      handler;
    private volatile boolean stopped;
    
    private long         downloadedBytes;
    /**
     * Zero until the first response arrives, then the full file size: the response's content
     * length plus the bytes already on disk.
     */
    private long         totalLength;
    
    /**
     * Percentage sent in the last progress message, used to throttle how often messages are
     * posted.
     */
    private int          lastProgress = 0;
    
    public DownloadTask(Downloadable downloadable, Handler handler) {
        this.downloadable = downloadable;
        this.handler = handler;
    }
    
    /**
     * Percent done, from downloadedBytes over totalLength; for example, 2500 of 5000 bytes gives
     * 50.
     */
    public int getProgress() {
        return (int) (100.0 * MathUtils.divideWithPrecision(downloadedBytes, totalLength));
    }
    
    public void cancel() {
        stopped = true;
    }
    
    @Override
    public void run() {
        AppLog.logDebug("Begin to run download task...");
        HttpEntity entity = null;
        BufferedInputStream bis = null;
        String fileName = downloadable.getFileName();
        String fullFilePath = ImageUtils.getFilePath(fileName);
        String fileNameTmp = ImageUtils.getTempPath(fileName);
        File file = new File(fullFilePath);
        // An existing final file short-circuits the run, so completion is reported without any
        // network request.
        if (file.exists()) {
            AppLog.logDebug("File already downloaded");
            Message msg = handler.obtainMessage();
            // download finished
            msg.what = 2;
            msg.obj = downloadable;
            handler.sendMessage(msg);
            return;
        }
        
        // resume from a partially downloaded temporary file
        File fileTmp = new File(fileNameTmp);
        if (fileTmp.exists()) {
            // FileAccess seeks to this length, so new bytes continue where the earlier run
            // stopped.
            downloadedBytes = fileTmp.length();
        }
        FileAccess fileAccess;
        try {
            fileAccess = new FileAccess(fileNameTmp, downloadedBytes);
        } catch (IOException e) {
            AppLog.logException(e.toString(), e);
            stopped = true;
            return;
        }
        // Issues range requests until stopped, both before the size is known (totalLength 0) and
        // while bytes remain, so a stream that ends early is continued from downloadedBytes by a
        // new request.
        while ((downloadedBytes < totalLength && !stopped) || (totalLength == 0 && !stopped)) {
            try {
                entity = HttpUtils.getRange(downloadable.getUrl(), downloadedBytes, totalLength).getEntity();
                // the response only holds the remaining range
                totalLength = entity.getContentLength() + downloadedBytes;
                bis = new BufferedInputStream(entity.getContent());
                byte[] buffer = new byte[2 * 1024];
                int size = -1;
                while (!stopped && (size = bis.read(buffer)) != -1) {
                    downloadedBytes += fileAccess.write(buffer, 0, size);
                    
                    // Reports only when progress has moved more than five points since the last
                    // report: starting from 0, a progress of 6 is sent but 5 is not.
                    if ((getProgress() - lastProgress) > 5) {
                        Message msg = handler.obtainMessage();
                        // download progress
                        msg.what = 1;
                        msg.arg1 = getProgress();
                        msg.obj = downloadable;
                        handler.sendMessage(msg);
                        lastProgress = getProgress();
                    }
                }
            } catch (Exception e) {
                AppLog.logException(e.toString(), e);
                // Any failure ends the loop without a retry, and the partial temporary file stays
                // on disk.
                stopped = true;
            } finally {
                // Gives the connection back: a no-op after the whole body was read, else it is
                // closed, so a cancelled or failed pass neither holds it nor reads the rest.
                try {
                    if (entity instanceof ConnectionReleaseTrigger) ((ConnectionReleaseTrigger) entity).abortConnection();
                } catch (Exception e) {
                }
            }
        }
        try {
            fileAccess.close();
        } catch (Exception e) {
        }
        // The rename and the completion message happen only after a run that was neither cancelled
        // nor failed.
        if (!stopped && fileTmp.exists()) {
            fileTmp.renameTo(file);
            Message msg = handler.obtainMessage();
            // download finished
            msg.what = 2;
            msg.obj = downloadable;
            handler.sendMessage(msg);
        }
    }
}
