/*
 * Downloads a file over HTTP into a storage directory while a horizontal ProgressDialog tracks it,
 * then opens the saved file through FileOpenIntent. DownloadFoProgressDialog shows the dialog and,
 * when external storage is mounted, runs down_file on a new thread. down_file streams the body in
 * 1024-byte chunks, keeping fileSize and downLoadFileSize in fields it shares with the handler,
 * and reports each step through sendMsg. The handler turns code 0 into setting the maximum, 1 into
 * a progress update, 2 into opening the file and negative codes into error toasts.
 */
package com.jalmerio.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;

public class VersionUpdate {
	String fileEx, fileNa;
	ProgressDialog dialog2;
	private ProgressBar progressBar;
	private TextView percentText;
	int fileSize;
	int downLoadFileSize;
	FileOpenIntent openFile;
	private String url;
	private String sdcardurl;
	Intent intent;
	String filename;
	private boolean downloadFinished = false;

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs VersionUpdate,
	 * and the dialog and toast updates below need that to be the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					if (progressBar != null){
						progressBar.setMax(fileSize);
					}
					if (dialog2 != null){
						dialog2.setMax(fileSize);
					}
				// Case 0 has no break, so setting the maximum falls straight through into a first
				// progress update.
				case 1:
					if (progressBar != null){
						progressBar.setProgress(downLoadFileSize);
						// Integer percent, for example 512 of 2048 bytes gives 51200 / 2048 = 25,
						// shown as 25%.
						int result = downLoadFileSize * 100 / fileSize;
						percentText.setText(result + "%");
					}
					if (dialog2 != null){
						dialog2.setProgress(downLoadFileSize);
					}
					break;
				case 2:
					Toast.makeText(context, "文件下载完成,正在打开。", Toast.LENGTH_SHORT)
							.show();
					if (dialog2 != null){
						dialog2.dismiss();
					}
					// The path is plain string concatenation, so the directory passed to
					// DownloadFoProgressDialog must end with a separator.
					intent = FileOpenIntent.openFile(sdcardurl + filename);
					context.startActivity(intent);
					break;
				case -1:
					Toast.makeText(context, "文件下载失败。", Toast.LENGTH_LONG).show();
					break;
				case -2:
					Toast.makeText(context, "网络异常,文件下载失败。", Toast.LENGTH_LONG)
							.show();
					break;
				case -3:
					Toast.makeText(context, "文件读取错误,下载失败。", Toast.LENGTH_LONG)
							.show();
					break;

				}
			}
			super.handleMessage(msg);
		}
	};

	private Context context;
	public VersionUpdate(Context context) {
		this.context = context;
	}
	
	public boolean DownloadFoProgressDialog(String Fileurl, String path) {
		downloadFinished = false;
		url = Fileurl;
		sdcardurl = path;
		dialog2 = new ProgressDialog(context);
		dialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog2.setMessage("下载中...");
		dialog2.setIcon(android.R.drawable.ic_dialog_alert);
		dialog2.setCancelable(true);
		dialog2.show();
		
		// Without mounted external storage no thread starts, and the dialog is closed before a
		// toast reports the failure.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			new Thread() {
				public void run() {
					try {
						Looper.prepare();
						down_file(url, sdcardurl);
						downloadFinished = true;
					} catch (ClientProtocolException e) {
						if (dialog2 != null){
							dialog2.dismiss();
						}
						sendMsg(-2);
						e.printStackTrace();
					} catch (IOException e) {
						if (dialog2 != null){
							dialog2.dismiss();
						}
						sendMsg(-3);
						e.printStackTrace();
					}

				};
			}.start();
		} else {
			if (dialog2 != null){
				dialog2.dismiss();
			}

			Toast.makeText(context, "没有SD卡,文件下载失败。", Toast.LENGTH_LONG)
					.show();
		}
		return downloadFinished;

	}
	
	public void down_file(String url, String path) throws IOException {
		File basePath = new File(path);
		if (!basePath.exists()) {
			basePath.mkdirs();
		}
		// Only the name after the last slash is percent-encoded; URLEncoder writes spaces as plus
		// signs, so they become %20 for a URL path, e.g. "my app.apk" is requested as
		// "my%20app.apk" while the file is saved under the raw name.
		filename = url.substring(url.lastIndexOf("/") + 1);
		String filsturl = url.substring(0, url.lastIndexOf("/") + 1);
		String s = filsturl + URLEncoder.encode(filename, "utf-8").replace("+", "%20");
		URL myURL = new URL(s);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小
		// getContentLength returns -1 when the length is unknown; that or zero stops the download,
		// since the progress maximum and the percent division need a positive size.
		if (this.fileSize <= 0)
			throw new IOException("无法获知文件大小 ");
		if (is == null)
			throw new IOException("连接失败");
		FileOutputStream fos = new FileOutputStream(path + filename);
		byte[] buf = new byte[1024];
		downLoadFileSize = 0;
		sendMsg(0);
		while (true) {
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			sendMsg(1);
		}
		// Completion is posted before the streams close; if closing then fails, -1 is posted after
		// it as well.
		sendMsg(2);
		try {
			is.close();
			fos.close();
		} catch (Exception ex) {
			sendMsg(-1);
			Log.e("tag", "下载失败" + ex.getMessage(), ex);
		}
	}
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
}
