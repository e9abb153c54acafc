/*
 * A dialog-styled activity that downloads an APK from the "downloadUrl" intent extra to the root
 * of external storage, shows the progress, and opens the package installer when the download
 * finishes. onCreate sizes the window, binds the views and starts MyThread. The thread streams the
 * file in 1 KB chunks, updates the shared fields fileSize and downLoadFilePosition, and posts
 * status codes through sendMsg to mHandler, which changes the views on the main thread. The close
 * button clears isGoingDownload so the loop ends with DOWN_close, and Back presses are ignored.
 */
package com.zenvono.sryqgzb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class DownloadPopWindow extends Activity {
	/**
	 * These are values of msg.what that MyThread posts through sendMsg and that mHandler switches
	 * on.
	 */
	private static final int DOWN_ERROR = 1;
	private static final int DOWN_SUCCES = 2;
	private static final int FILE_UNFIND = 3;
	private static final int init_size = 4;
	private static final int add_size = 5;
	private static final int DOWN_close = 7;
	
	private DecimalFormat df;
	private PackageManager packageManager;
	private PackageInfo packInfo;

	private String progress = "";
	private String baifenString = "";
	private String downed = "";

	private String downloadUrl = "";
	private InputStream is = null;
	private FileOutputStream fos = null;
	private URLConnection conn = null;
	/**
	 * Cleared by the close button. The download loop checks it before every read, and its value
	 * after the loop chooses between DOWN_SUCCES and DOWN_close.
	 */
	private Boolean isGoingDownload = true;

	private int fileSize = 0;
	/**
	 * Bytes written so far. It is reset to 0 at the start of each run and read by mHandler on
	 * add_size.
	 */
	int downLoadFilePosition = 0;// 已下载的文件大小

	/** 当前下载状态 */
	int downloadStatu = 2;

	private Thread myThread = null;
	private String versionUrl = "";

	/**
	 * A fixed file name in the external storage root. Opening it without append truncates any
	 * earlier copy.
	 */
	private String apkname = "android_newversion.apk";
	private String geshi = ".apk";

	private TextView about_jindu;
	private TextView about_baifenbi;

	private ProgressBar about_progress;
	private Button download_close;

	private View contentView;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadUrl = getIntent().getStringExtra("downloadUrl");

		inflater = getLayoutInflater();

		contentView = inflater.inflate(R.layout.about_download, null);
		setContentView(contentView);
		// Together with the empty onBackPressed, this leaves the close button as the only way to
		// dismiss the window.
		setFinishOnTouchOutside(false);

		this.initActivityPositin();
		initView();
		// The download starts only when a non-empty URL was passed in.
		if (!downloadUrl.equals("")) {
			this.downLoadApk();// 进入应用加载下载
		}
	}

	private void initView() {
		df = new DecimalFormat("#0.00");

		download_close = contentView.findViewById(R.id.download_close);
		download_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelAlertDialog();
			}
		});
		about_baifenbi = contentView.findViewById(R.id.about_baifenbi);
		about_jindu = contentView.findViewById(R.id.about_jindu);
		about_progress = contentView.findViewById(R.id.about_progress);
	}

	private void initActivityPositin() {
		Display display = getWindowManager().getDefaultDisplay();
		// The window is 95% of the display width and 40% of its height. On a 1080x1920 display
		// that is 1026x768.
		Float pop_yscreen = (float) display.getHeight();
		Float pop_xscreen = (float) display.getWidth();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (pop_xscreen * 0.95); // 宽度设置为屏幕的0.95
		p.height = (int) (pop_yscreen * 0.4); // 高度设置为屏幕的0.4
		p.alpha = 1.0f; // 设置本身透明度
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * If the previous thread is still alive, the call does nothing, so this method never runs two
	 * downloads at once.
	 */
	protected void downLoadApk() {
		if (myThread != null && myThread.isAlive()) {
			return;
		}
		myThread = new MyThread();
		myThread.start();
	}

	/**
	 * 安装apk
	 * 
	 * @param file
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * The Handler is created during field initialization on the main thread, so handleMessage runs
	 * there and can touch the views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_ERROR:
				stopDownLoad();
				Toast.makeText(getApplicationContext(), "下载失败,文件不存在或网络未连接！", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 1000);
				break;
			// The activity finishes first, and then installApk starts the installer; finish only
			// schedules destruction, so startActivity still runs.
			case DOWN_SUCCES:
				Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_SHORT).show();
				stopDownLoad();
				finish();
				installApk();// 进入应用加载安装
				break;
			case 0:
				if (!versionUrl.equals("")) {
					downLoadApk();// 进入应用加载下载
				}
				break;
			case FILE_UNFIND:
				Toast.makeText(getApplicationContext(), "文件不存在,请联系管理员！", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 1000);
				break;
			case init_size:
				// The progress bar's maximum is set in bytes. With fileSize 5,242,880 the labels
				// read "0%" and "0.00M/5.00M".
				about_progress.setMax(fileSize);
				baifenString = "0%";
				about_baifenbi.setText(baifenString);
				downed = df.format(0);
				progress = downed + "M/" + df.format((float) fileSize / (1024.0 * 1024)) + "M";
				about_jindu.setText(progress);
				break;
			case add_size:
				about_progress.setProgress(downLoadFilePosition);
				
				// With 2,621,440 of 5,242,880 bytes, the labels read "2.50M/5.00M" and "50.00%",
				// using the "#0.00" format.
				downed = df.format(downLoadFilePosition / (float) (1024 * 1024));

				progress = downed + "M/" + df.format((float) fileSize / (1024.0 * 1024)) + "M";
				about_jindu.setText(progress);
				baifenString = df.format(downLoadFilePosition / (float) fileSize * 100) + "%";
				about_baifenbi.setText(baifenString);
				break;
			case 6:
				Toast.makeText(getApplicationContext(), "初始化下载链接失败，请检查网络连接是否顺畅！", Toast.LENGTH_SHORT).show();
				break;
			case DOWN_close:
				stopDownLoad();
				Toast.makeText(getApplicationContext(), "已终止下载", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 1000);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送消息,更新相关问题
	 * 
	 * @param statusDown
	 *            发送消息的状态
	 */
	private void sendMsg(int statusDown) {
		// Each message object is new. One add_size is sent per read, and each read returns at most
		// 1024 bytes, so a 5 MB file posts at least 5120 messages.
		Message msg = new Message();
		msg.what = statusDown;
		mHandler.sendMessage(msg);
	}

	/**
	 * 停止下载线程
	 */
	public void stopDownLoad() {
		// When called from mHandler, the 2000 ms sleep runs on the main thread before the
		// interrupt.
		if (myThread != null) {
			try {
				Thread.sleep(2000);
				myThread.interrupt();

			} catch (Exception e) {
			}
		}
	}

	private class MyThread extends Thread {
		@Override
		public void run() {

			try {
				// Backslashes become forward slashes, so a URL written with "\" separators still
				// parses.
				downloadUrl = downloadUrl.replace('\\', '/');
				String path = downloadUrl;
				URL url = new URL(path);
				conn = url.openConnection();
				conn.connect();
				is = conn.getInputStream();
				// URLConnection returns -1 when the server sends no content length.
				fileSize = conn.getContentLength();
				File file = new File(getSDPath(), apkname);
				if (file.exists()) {
					getApplicationContext().deleteFile(apkname);
				}
				fos = new FileOutputStream(file);
				int len = 0;
				byte[] buf = new byte[1024];
				downLoadFilePosition = 0;
				sendMsg(init_size);
				// read returns -1 at end of stream, which breaks out with isGoingDownload still
				// true, and that leads to DOWN_SUCCES.
				while (isGoingDownload) {
					if ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						downLoadFilePosition += len;
						sendMsg(add_size);
					} else {
						break;
					}
				}
				if (isGoingDownload) {
					sendMsg(DOWN_SUCCES);
				} else {
					sendMsg(DOWN_close);
				}
				fos.close();
				is.close();

			} catch (Exception e) {
				// Any exception, such as a bad URL, a network failure or a missing storage path,
				// posts DOWN_ERROR.
				sendMsg(DOWN_ERROR);
			} finally {
				// The connection field is cleared whether the download succeeds or fails.
				conn = null;
			}
		}
	}

	/**
	 * 安装apk
	 */
	public void installApk() {
		File apkfile = new File(getSDPath(), apkname);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否在7.0以上
			i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri apkUri =
					FileProvider.getUriForFile(this, "com.zenvono.sryqgzb.fileprovider", apkfile);//在AndroidManifest中的android:authorities值
			i.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		}
		startActivity(i);
	}

	/**
	 * When external storage is not mounted, sdPath stays null and toString throws
	 * NullPointerException. Inside MyThread, the catch turns that into DOWN_ERROR.
	 */
	public String getSDPath() {
		String sdcardExist = Environment.getExternalStorageState();
		File sdPath = null;
		if (sdcardExist.equals(Environment.MEDIA_MOUNTED)) {
			sdPath = Environment.getExternalStorageDirectory();
		}
		return sdPath.toString();
	}

	/**
	 * Only sets the flag and finishes. The thread leaves its loop at the next check and then posts
	 * DOWN_close.
	 */
	protected void cancelAlertDialog() {
		isGoingDownload = false;
		finish();
	}

	private ProgressDialog mProgressDialog;

	/**
	 * Shows an indeterminate spinner with a fixed message and keeps a reference to it in
	 * mProgressDialog.
	 */
	public ProgressDialog creatProgressDialog(String msg) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("下载初始化中，请稍候......");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
		return mProgressDialog;
	}

	/**
	 * Left empty so that Back cannot close the window in the middle of a download.
	 */
	@Override
	public void onBackPressed() {
	}

}
