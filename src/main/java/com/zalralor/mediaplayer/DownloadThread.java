/*
 * Downloads one track to a cache file on a background thread and signals the caller once enough of
 * it is on disk to start playback. The constructor creates the URL connection and derives the file
 * path from the row's GUID. run copies the stream into the file in 1024-byte chunks and posts
 * callback on the handler one second after 160000 bytes have arrived, or after the whole track if
 * it is shorter. done() lets another thread stop the copy loop, and getPath or getFd give the
 * player the partial or finished file.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.zalralor.app_57379.R;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

public class DownloadThread extends Thread {
	
	public static final String TAG = DownloadThread.class.getName();
	
	public static final String SAVE_DIR = "/livestream";
	/**
	 * Bytes written before callback is posted. With full 1024-byte reads it fires on the 157th
	 * read: 157 × 1024 = 160768 is the first total at or above 160000.
	 */
	public static final int BUFFER_BEFORE_PLAY = 160000;
	
	private File file;
	private File dir;
	private String fileName;
	private URLConnection urlCon;
	private Context context;
	private DataRow item;
	private Handler handler;
	private Runnable callback;
	private long currPos;

	/**
	 * volatile so that a done() call from another thread is seen by the copy loop in run.
	 */
	private volatile boolean done = false;
	/**
	 * Touched only on the download thread; it keeps callback from being posted more than once.
	 */
	private boolean notified = false;
	
	
	public DownloadThread(Context context, Handler handler, final DataRow item, Runnable callback) {
		super(Strings.build(TAG, "->", "constructor"));
		this.callback = callback;
		this.context = context;
		this.item = item;
		this.handler = handler;
		
		HttpClient httpClient = HttpClient.get();
		// Only the connection object is created here; its input stream is requested in run, on the
		// download thread.
		urlCon = httpClient.makeUrlConnection(item.getValue(R.string.K_MUSIC_URL));
		buildFileName();
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		FileOutputStream fos;
		try{
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			
			InputStream is = urlCon.getInputStream();
			
			while (true) {
				int numRead = is.read(buf);
				// Checking done after each read stops the copy within one chunk of a done() call,
				// leaving a partial file.
				if (numRead == -1 || done) {
					break;
				}
				fos.write(buf, 0, numRead);
				currPos += numRead;
				if (currPos >= BUFFER_BEFORE_PLAY && !notified) {
					handler.postDelayed(callback, 1000);
					notified = true;
				}
			}
			is.close();
			fos.close();
			fos.flush();
			// A track shorter than BUFFER_BEFORE_PLAY gets its callback once it has fully arrived.
			if (!notified && !done)
				handler.postDelayed(callback, 1000);
			
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		// The thread is marked finished whether the copy ended normally, was stopped, or threw.
		done();
	}
	
	public void buildFileName() {
		// Files are named by GUID, so downloading the same item again writes to the same cache
		// file.
		fileName =  item.getValue(R.string.K_GUID)+".mp3";
		dir = new File(context.getCacheDir()+SAVE_DIR);
		dir.mkdirs();
		file = new File(dir.getAbsolutePath(), fileName);
	}
	
	public void done() {
		done = true;
	}	
	
	public boolean isDone() {
		return done;
	}
	
	public String getPath(){
		return file.getAbsolutePath();
	}
	
	/**
	 * The stream is left open, so the descriptor stays valid for the caller; null on failure.
	 */
	public java.io.FileDescriptor getFd() {
		FileDescriptor fd = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			fd = fis.getFD();
		}
		catch(Exception e) {
			L.e(TAG, "", e);
		}
		
		return fd;
	}
	
}
