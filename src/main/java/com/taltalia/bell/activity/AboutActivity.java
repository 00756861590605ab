/*
 * Shows the app's version name with a fixed build date and, behind a tap sequence, exports the
 * device log. Icon taps subtract one from clickCount and version taps triple it; tapping the app
 * name at exactly -18 opens a dialog whose yes button hands LogSender a task. That task's doSend
 * shows loading, names the files, and starts a worker thread that dumps logcat to a text file,
 * zips it and posts 0 or 1 to handler, which hides the loading view and on 0 shares the zip.
 * Returning from the share screen deletes the log directory.
 */
package com.taltalia.bell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.FileUtils;
import com.taltalia.bell.utils.LogSender;
import com.taltalia.bell.utils.ThreadManager;
import com.taltalia.bell.utils.ZipUtils;
import com.simaran.smartvdp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class AboutActivity extends BaseActivity {
	@BindView(R.id.tv_about)
	TextView tvAbout;
	@BindView(R.id.iv_icon)
	ImageView ivIcon;
	@BindView(R.id.tv_app_name)
	TextView tvAppName;
	@BindView(R.id.tv_version)
	TextView tvVersion;

	/**
	 * Created while the activity is constructed, so messages posted by the logcat worker run on
	 * the activity's thread; the weak reference lets a finished activity be collected while
	 * messages are pending.
	 */
	AboutHandler handler = new AboutHandler(this);
	// Hidden log export: icon and version taps must bring this to -18 before the app name is tapped
	private int clickCount;

	/**
	 * The three paths are filled by prepareLogFiles and read later by collectLogcat, shareLogFile
	 * and onActivityResult, so they must be set before the worker starts.
	 */
	private String logDir;
	private String logFileName;
	private String zipFileName;

	private static class AboutHandler extends Handler {
		private final WeakReference<AboutActivity> activityRef;

		private AboutHandler(AboutActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AboutActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					case 0:
						activity.hideLoading();
						activity.shareLogFile();
						break;
					// 1: the export failed, so only the loading indicator is hidden.
					case 1:
						activity.hideLoading();
						break;
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		showVersion();
		clickCount = 0;
	}

	/**
	 * On any failure the stack trace is printed and the version text is left as laid out.
	 */
	private void showVersion() {
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			String version = pi.versionName;
			// The build date is a fixed timestamp, not read from the package. It is formatted in
			// UTC, so every zone shows the same day.
			Date buildDate = new Date(1575426549420L);
			// No locale is given, so the default locale formats the digits.
			SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
			sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));
			String buildTime = sdfTime.format(buildDate);

			tvVersion.setText(version + " (" + buildTime + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code used by shareLogFile; the directory is removed whatever result
		// the share screen returns.
		if (requestCode == 4) {
			FileUtils.deleteDir(logDir);
		}
	}

	@OnClick({R.id.iv_back_about, R.id.iv_icon, R.id.tv_app_name, R.id.tv_version, R.id.bt_privacy_policy})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_back_about:
				finish();
				break;
			case R.id.iv_icon:
				clickCount--;
				break;
			case R.id.tv_app_name:
				// Example: two icon taps give -2, then two version taps give -6 and -18. Tripling
				// 0 stays 0, so at least one icon tap must come first.
				if (clickCount == -18) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Do you want to send log to mailbox?");
					builder.setNegativeButton("no", null);
					builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							LogSender.start(AboutActivity.this, new LogSender.LogSendTask(AboutActivity.this) {
								@Override
								public void doSend() {
									AboutActivity.this.showLoading();
									prepareLogFiles();
									collectLogcat();
								}
							});
						}
					});
					builder.show();
				}
				// Every app-name tap resets the count, whether or not the dialog was shown.
				clickCount = 0;
				break;
			case R.id.tv_version:
				clickCount *= 3;
				break;
			case R.id.bt_privacy_policy:
				startActivity(new Intent(this, PrivacyPolicyActivity.class));
				break;
			default:
				clickCount = 0;
				break;
		}
	}

	private void prepareLogFiles() {
		logDir = getCacheDir() + "/log/";
		FileUtils.createDir(logDir);
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");
		// Both names share this second-resolution stamp, so the text file and its zip pair up.
		String date = format.format(new Date());
		logFileName = "logcat_" + date + ".txt";
		zipFileName = "logcat_" + date + ".zip";
	}

	private void collectLogcat() {
		ThreadManager.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<String> commandLine = new ArrayList<>();
					commandLine.add("logcat");
					// -d dumps the current log buffer and exits, so readLine reaches end of
					// stream; -v time adds a timestamp to each line.
					commandLine.add("-d");
					commandLine.add("-v");
					commandLine.add("time");
					Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(process.getInputStream()));
					StringBuffer log = new StringBuffer();
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						log.append(line + "\n");
					}
					File logFile = new File(logDir + logFileName);
					if (!logFile.exists()) {
						logFile.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(logFile, true);

					fos.write(log.toString().getBytes());
					fos.close();
					bufferedReader.close();
					// Zipped only after the output stream is closed, so the archive holds the
					// whole text.
					ZipUtils.zip(logDir + logFileName, logDir + zipFileName);
					// Sent from the worker thread; handler delivers it on the thread that created
					// it.
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	private void shareLogFile() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("application/octet-stream");
		// Dropping the last four characters removes ".zip", so the subject reads the app name, a
		// dash and logcat_ with the date stamp.
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(com.gyf.barlibrary.R.string.app_name) + "-" + zipFileName.substring(0, zipFileName.length() - 4));
		intent.putExtra(Intent.EXTRA_TEXT, getString(com.gyf.barlibrary.R.string.app_name) + "-" + zipFileName.substring(0, zipFileName.length() - 4));

		FileUtils.attachFile(this, intent, logDir + "/"+zipFileName);

		// request code 4: the log directory is deleted once sharing returns
		startActivityForResult(intent, 4);
	}
}
