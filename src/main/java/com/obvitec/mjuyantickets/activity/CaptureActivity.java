/*
 * Runs a camera scanner for ticket QR codes and checks each decoded code against the server for
 * the show passed in the "showid" extra. CaptureActivityHandler delivers each decoded result to
 * handleDecode, which splits the text into a 32-character code and a 6-character token and sends
 * them, with the stored access token, through QcodeTask. The outcome appears in the scanLayout
 * overlay with a sound. The overlay is hidden after a delay by resultHandler message 1, or earlier
 * by a touch, and every hide path sends restart_preview to the camera handler so scanning resumes.
 * When the server reports more than one ticket, a CustomDialog lets the user pick a number, which
 * a second QcodeTask sends in mode "2". Film details load at startup and again on each
 * connectivity change while the network is up.
 */
package com.obvitec.mjuyantickets.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.custom.GetFilmInfoTask;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.custom.QcodeTask;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.unit.AmountView.OnAmountChangeListener;
import com.obvitec.mjuyantickets.unit.CustomDialog;
import com.obvitec.mjuyantickets.util.NetWorkUtil;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Toast;
import com.obvitec.mjuyantickets.util.Tool;
import com.obvitec.mjuyantickets.zxing.CameraManager;
import com.obvitec.mjuyantickets.zxing.CaptureActivityHandler;
import com.obvitec.mjuyantickets.zxing.InactivityTimer;
import com.obvitec.mjuyantickets.zxing.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * shows feedback as the image processing is happening, and then overlays the
 * results when a scan is successful.
 */
public class CaptureActivity extends BaseActivity implements
		Callback {

	/**
	 * Created only by initCamera while null, and set back to null in onPause after
	 * quitSynchronously; every restart path checks it for null because results can arrive while
	 * paused.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private ImageView backerButton, scanSuccessOrFailImage;
	private ImageButton openFlashLight;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
	 * opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on each onResume before being handed to CaptureActivityHandler in initCamera.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on each resume from the ringer mode: in any mode other than normal it is false,
	 * so initBeepSound creates no player and no beep plays.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private Camera camera;
	private FrameLayout scanLayout;
	private TextView scanSuccessOrFail, filmName, filmTicketCount,
			filmPlayMedio, filmStratTime;
	String showid = null;
	/**
	 * Dialog for choosing how many tickets to check; onResume looks at whether it is showing to
	 * pick the message id used to start the camera handler.
	 */
	private CustomDialog mDialog;
	/**
	 * Player for result sounds, separate from the beep player; it is released before each new
	 * result, on a touch of the overlay, and in onDestroy.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Message id given to CaptureActivityHandler. It starts as restart_preview and is switched to
	 * R.id.restart when onResume finds the ticket dialog showing; nothing resets it afterwards.
	 */
	private int id = R.id.restart_preview;
	// 监听网络
	private BroadcastReceiver NetworkReceiver = new BroadcastReceiver() {
		// Runs for every connectivity broadcast, but only reloads film info when the network is
		// available, so the labels fill in after a reconnect.
		public void onReceive(Context context, Intent intent) {
			boolean isNetWorkAvailable = Tool.NetworkAvailable(CaptureActivity.this);
			if (isNetWorkAvailable) {
				getFilmInfo();
			}
		}
	};
	
	/**
	 * Shared by ShowDialog; its title and non-cancelable setting are applied once in initView, and
	 * each ShowDialog call sets the message again.
	 */
	AlertDialog.Builder builder;
	Intent resultIntent = new Intent();
	Bundle bundle = new Bundle();
	/** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			// Keeps the screen on while the scanner is open.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.camera);
			setSwipeBackEnable(false);
			AppConstants.m_MainActivity.add(this);
			// Must run before CameraManager.get() is used in onResume, onPause and the flash
			// button.
			CameraManager.init(getApplication());
			initView();
	
		}
	
		private void initView() {
			// Read before getFilmInfo, which passes it to the task.
			showid = getIntent().getStringExtra("showid");
			viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
			openFlashLight = (ImageButton) findViewById(R.id.openFlashLight);
			filmName = (TextView) findViewById(R.id.Filmname);
			filmTicketCount = (TextView) findViewById(R.id.FilmCount);
			filmPlayMedio = (TextView) findViewById(R.id.playMedio);
			filmStratTime = (TextView) findViewById(R.id.filmStratTime);
			scanSuccessOrFail = (TextView) findViewById(R.id.scanSucces);
			backerButton = (ImageView) findViewById(R.id.backer);
			scanSuccessOrFailImage = (ImageView) findViewById(R.id.ScanSuccessOrFailImage);
			scanLayout = (FrameLayout) findViewById(R.id.scanLayout);
			hasSurface = false;
			inactivityTimer = new InactivityTimer(this);
			builder = new AlertDialog.Builder(CaptureActivity.this);
			builder.setTitle(getResources().getString(R.string.Prompt));
			builder.setCancelable(false);
			// Starts the first film-info request; the receiver registered below can start more.
			getFilmInfo();
			IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(NetworkReceiver,filter);//注册Broadcast Receiver
			Totp.getTimestamp();
		}
	
		/**
		 * Runs GetFilmInfoTask on the shared thread pool. A result whose element 0 is "1" carries
		 * the name at index 1, the play medium at 2 and the start time at 3. A null result or any
		 * other status leaves the labels unchanged.
		 */
		private void getFilmInfo() {
			new GetFilmInfoTask(CaptureActivity.this,showid) {
				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					if (null != result) {
					if (result[0].equals("1")) {
						filmName.setText(result[1].toString().trim());
						filmStratTime.setText(result[3].toString().trim());
						filmPlayMedio.setText(result[2].toString().trim());
					}
					}
				}
			}.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
	
		}
	
		@Override
		protected void onResume() {
			super.onResume();
			// Reset on each resume so that the next tap on the flash button takes the OpenLightOn
			// branch.
			openFlashLight.setSelected(false);
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			// If the ticket-count dialog is still open on return, the camera handler is created
			// with R.id.restart instead of restart_preview.
			if (mDialog != null && mDialog.isShowing()) {
				id = R.id.restart;
			}
			if (hasSurface) {
				// The activity was paused but not stopped, so the surface still exists.
				// Therefore
				// surfaceCreated() won't be called, so init the camera here.
				initCamera(surfaceHolder,id);
			} else {
				// Install the callback and wait for surfaceCreated() to init the camera.
				surfaceHolder.addCallback(this);
				// Push-buffer type is what camera preview surfaces need on older Android versions.
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
	
			decodeFormats = null;
			characterSet = null;
	
			playBeep = true;
			AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				playBeep = false;
			}
			initBeepSound();
			vibrate = true;
	
			// Listeners are installed on every resume, each replacing the one set before.
			backerButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					finish();
				}
	
			});
			openFlashLight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Devices without a flash only get a toast. Otherwise the button's selected
					// state records whether the light is on and flips on each tap.
					if (!getPackageManager()
							.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
						Toast.makeText(CaptureActivity.this, getResources().getString(R.string.YouPhoneNotFlash), android.widget.Toast.LENGTH_SHORT).show();
					} else {
						if (!openFlashLight.isSelected()) {
							CameraManager.get().OpenLightOn();
							openFlashLight.setSelected(true);
						} else {
							openFlashLight.setSelected(false);
							CameraManager.get().CloseLightOff();
						}
					}
	
				}
			});
		}
	
		@Override
		protected void onPause() {
			super.onPause();
			// Stops the decoding handler before the camera driver is closed; removing message 1
			// keeps a pending hide from sending a restart to a handler that no longer exists.
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			CameraManager.get().closeDriver();
			resultHandler.removeMessages(1);
		}
	
		@Override
		protected void onStop() {
			super.onStop();
		}
	
		protected void onDestroy() {
			// Releases the timer, both media players and any pending hide message before
			// unregistering the network receiver.
			inactivityTimer.shutdown();
	
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			if (mPlayer != null) {
				mPlayer.release();
	
				mPlayer = null;
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			resultHandler.removeMessages(1);
			super.onDestroy();
			unregisterReceiver(NetworkReceiver);
		}
	
		/**
		 * Handler scan result
		 * 
		 * @param result
		 * @param barcode
		 */
		public void handleDecode(Result result, Bitmap barcode) {
			// Marks activity on the timer and gives beep or vibration feedback before any check.
			// With no network, even malformed text only triggers a toast and a preview restart.
			// With network, the text is split on "|". For example, a 32-character code, then "|",
			// then "123456" gives qrcode of length 32 and ttoken of length 6, which are sent to
			// the server. Any other shape is reported locally as status "10006" without a request.
			inactivityTimer.onActivity();
			playBeepSoundAndVibrate();
			String Qcode = result.getText();
			String qrcode, ttoken;
			boolean isNetWorkAvailable = NetWorkUtil.isNetConnected(CaptureActivity.this);
			if (isNetWorkAvailable) {
				if (!TextUtils.isEmpty(Qcode) && Qcode.length() > 0
						&& Qcode.contains("|") && !(Qcode).equals("|")) {
	
					String strArray[] = Tool.SplitS(Qcode, "\\|");
					qrcode = strArray[0] == null ? "" : strArray[0];
					ttoken = strArray[1] == null ? "" : strArray[1];
					if (qrcode.length() == 32 && ttoken.length() == 6) {
						// The access token of the stored account goes with each check request.
						String  storeUserToken = AccountDBTask.getAccountBean().getAccessToken();
						// Clears the count label before the request starts.
						filmTicketCount.setText("");
						// Clearing the count first keeps the previous ticket's text from
						// showing while this request runs; onPostExecute handles the task's
						// result on the UI thread.
						new QcodeTask(false, CaptureActivity.this, qrcode, ttoken,
								showid, storeUserToken,"1","") {
							@Override
							protected void onPostExecute(String[] resultScan) {
								super.onPostExecute(resultScan);
								if (null != resultScan) {
									if (resultScan[0].equals("1")) {
										String name = resultScan[1].toString();
										String count = resultScan[2].toString();
										// A count above one opens the dialog pre-filled with that
										// count, so "3" shows 3. A count of one goes straight to
										// the success display.
										if (Integer.parseInt(count) > 1) {
											showTicketsNumber(count,qrcode,ttoken,storeUserToken);
										}else {
											setTicketInfo(count, true);
										}
	
									} else {
										// On failure the status string from element 0 is passed as
										// the count, and setTicketInfo maps it to a message.
										setTicketInfo(resultScan[0], false);
									}
								}else {
									Toast.makeText(CaptureActivity.this,getResources().getString(R.string.PleaseCheckNetWork), android.widget.Toast.LENGTH_SHORT).show();
									// No result to show, so the preview is restarted here to let
									// scanning continue.
									if (handler != null) {
										handler.sendEmptyMessage(R.id.restart_preview);
									}
								}
							}
						}.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
	
					} else {
						setTicketInfo("10006", false);
					}
	
				} else {
					setTicketInfo("10006", false);
				}
			}else {
					Toast.makeText(CaptureActivity.this,getResources().getString(R.string.PleaseCheckNetWork), android.widget.Toast.LENGTH_SHORT).show();
					if (handler != null) {
						// Continue using the same config
						handler.sendEmptyMessage(R.id.restart_preview);
					}
			}
	
		}
	
		/**
		 * 手动多张扫码
		 */
		public void showTicketsNumber(final String count,final String qrcode,final String ttoken,final String storeUserToken) {
			// Builds the dialog for choosing a ticket count. filmNumber starts from the amount
			// view's initial text and follows every change through the add listener. The positive
			// button requires a number above zero and a value accepted by isNull, then sends a
			// mode "2" QcodeTask with that number. The negative button only resumes scanning.
			mDialog = new CustomDialog(CaptureActivity.this);
			mDialog.setMessage(getString(R.string.pleaseCheckTicketNumber));
			mDialog.setCancelable(false);
			mDialog.setPositiveButtonTextStyle(getResources().getDrawable(
					R.drawable.dialog_btn_ok_sel), Color.parseColor("#ffffff"),
					Color.parseColor("#333333"));
			mDialog.setNegativeButtonTextStyle(getResources().getDrawable(
					R.drawable.dialog_btn_cancel_sel), Color.parseColor("#666666"));
			mDialog.setAmountViewEtNumber(count,CaptureActivity.this);
			mDialog.setAmountViesable(true);
			filmNumber = mDialog.getAmountViewEtNumber();
			mDialog.setMessageTextSize(16);
			mDialog.setPositiveButtonText(getString(R.string.ok));
			mDialog.setOnAddClick(new OnAmountChangeListener() {
	
				@Override
				public void onAmountChange(View view, int amount) {
					filmNumber = String.valueOf(amount);
				}
			});
			mDialog.setOnPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(filmNumber)>0&&!mDialog.isNull()) {
						boolean isNetWorkAvailable = NetWorkUtil.isNetConnected(CaptureActivity.this);
	
						if (isNetWorkAvailable) {
							new QcodeTask(false, CaptureActivity.this, qrcode, ttoken,showid, storeUserToken,"2",filmNumber) {
								@Override
								protected void onPostExecute(String[] resultScan) {
									super.onPostExecute(resultScan);
									if (null != resultScan) {
										if (resultScan[0].equals("1")) {
												// On success the count reported back in element 2 is
												// shown, not the number the user chose.
												setTicketInfo(resultScan[2], true);
										} else {
											setTicketInfo(resultScan[0], false);
										}
									} else {
										Toast.makeText(CaptureActivity.this,getResources().getString(R.string.PleaseCheckNetWork), android.widget.Toast.LENGTH_SHORT).show();
										if (handler != null) {
											handler.sendEmptyMessage(R.id.restart_preview);
										}
									}
								}
							}.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
							// The dialog closes once the request is sent, whether it then succeeds
							// or fails; with no network it stays open so the user can retry.
							mDialog.dismiss();
						} else {
							Toast.makeText(CaptureActivity.this,getResources().getString(R.string.PleaseCheckNetWork), android.widget.Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(CaptureActivity.this,getResources().getString(R.string.checkTicketNumber), android.widget.Toast.LENGTH_SHORT).show();
					}
				}
			});
			mDialog.setOnNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling produces no result overlay, so the preview has to be restarted
					// here.
					if (handler != null) {
						// Continue using the same config
						handler.sendEmptyMessage(R.id.restart_preview);
					}
					mDialog.dismiss();
				}
			});
			mDialog.show();
	
		}
	
		public void onTrimMemory(int level) {
			super.onTrimMemory(level);
		}
	
		/**
		 * Both branches show the overlay, make it touchable and schedule its automatic hide. On
		 * success the count is shown with the 张 suffix, so "3" becomes "3张". On failure the status
		 * code selects a message string. A code not listed here leaves the label empty.
		 */
		private void setTicketInfo(final String count, boolean scanSuccSearchState) {
			if (scanSuccSearchState) {
				successOrFailContent(count,true);
				 filmTicketCount.setText(new StringBuilder(String.valueOf(count))
						.append("张").toString());
				scanLayout.setOnTouchListener(new LayoutOnclickLs());
				hideResultLater();
	
			} else {
				filmTicketCount.setText("");
				successOrFailContent(count,false);
				if (count.equals("10005")) {
					filmTicketCount.setText(getResources().getString(R.string.YouLoginNumberIsOutLogin));
				} else if(count.equals("10000")) {
				 filmTicketCount.setText(getResources().getString(R.string.PleaseRecheckTicket));
				 } else if(count.equals("10010")) {
				 filmTicketCount.setText(getResources().getString(R.string.ThisPlayIsNotStart));
				 } else if(count.equals("10006")) {
				 filmTicketCount.setText(getResources().getString(R.string.NoRecoverQcode));
				 } else if(count.equals("10007")) {
				 filmTicketCount.setText(getResources().getString(R.string.FilmTicketOverTime));
				 } else if(count.equals("10009")) {
				 filmTicketCount.setText(getResources().getString(R.string.AfterScann));
				 }
				scanLayout.setOnTouchListener(new LayoutOnclickLs());
				hideResultLater();
			}
		}
	
		/**
		 * Chooses the sound and the icon and label visibility for a result. "10005" plays no
		 * sound. "10006" hides the icon and label, although the overlay itself is still shown. A
		 * failure code not listed here plays successfail. A success whose count is not numeric and
		 * matches no code plays success.
		 */
		private void successOrFailContent(String count,boolean scanSuccSearchState) {
			// The previous result's player is released, so a code without its own sound plays
			// nothing.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			if (scanSuccSearchState && Tool.isNumberValue(count)) {
				// A successful count picks its sound by index count-1, so a count of 3 plays
				// sound[2]; failure codes fall through to the status-code strings below.
				mPlayer = MediaPlayer.create(CaptureActivity.this,AppConstants.sound[Integer.parseInt(count)-1]);
				scanSuccessOrFailImage.setVisibility(View.VISIBLE);
				scanSuccessOrFail.setVisibility(View.VISIBLE);
			 }else if(count.equals("10005")){
				 scanSuccessOrFailImage.setVisibility(View.VISIBLE);
				 scanSuccessOrFail.setVisibility(View.VISIBLE);
			 	} else if(count.equals("10000")) {
			 	mPlayer = MediaPlayer.create(CaptureActivity.this,
			 	R.raw.scanfail_please_recheck);
			 	scanSuccessOrFailImage.setVisibility(View.VISIBLE);
			 	scanSuccessOrFail.setVisibility(View.VISIBLE);
			 	} else if(count.equals("10010")) {
			 	mPlayer = MediaPlayer.create(CaptureActivity.this,
			 	R.raw.scanfail_playnotstart);
			 	scanSuccessOrFailImage.setVisibility(View.VISIBLE);
			 	scanSuccessOrFail.setVisibility(View.VISIBLE);
			 	} else if(count.equals("10006")) {
			 	mPlayer = MediaPlayer.create(CaptureActivity.this,
			 	R.raw.scanfail_wuxiao);
			 	scanSuccessOrFailImage.setVisibility(View.GONE);
			 	scanSuccessOrFail.setVisibility(View.GONE);
			 	} else if(count.equals("10007")) {
			 	mPlayer = MediaPlayer.create(CaptureActivity.this,
			 	R.raw.scanfail_wucipiao);
			 	scanSuccessOrFailImage.setVisibility(View.VISIBLE);
			 	scanSuccessOrFail.setVisibility(View.VISIBLE);
			 	} else if(count.equals("10009")) {
			 	mPlayer = MediaPlayer.create(CaptureActivity.this,
			 	R.raw.scanfail_yijian);
			 	scanSuccessOrFailImage.setVisibility(View.VISIBLE);
			 	scanSuccessOrFail.setVisibility(View.VISIBLE);
			 	}else {
				 mPlayer = MediaPlayer.create(CaptureActivity.this,
							scanSuccSearchState ? R.raw.success: R.raw.successfail);
					scanSuccessOrFailImage.setVisibility(View.VISIBLE);
					scanSuccessOrFail.setVisibility(View.VISIBLE);
			}
			if (null != mPlayer) {
				mPlayer.start();
			}
			// The overlay, icon and text are set after the branch, so they apply to every case.
			scanLayout.setVisibility(View.VISIBLE);
			scanSuccessOrFailImage.setImageResource(scanSuccSearchState ? R.drawable.success_icon: R.drawable.fail_icon);
			scanSuccessOrFail.setText(scanSuccSearchState ? getResources()
					.getString(R.string.ScanSuccess): getResources().getString(
					R.string.ScanFail));
		}
	
		/**
		 * Created on the main thread with no looper argument, so messages run there. Message 1
		 * hides the overlay and restarts the preview; if a touch has already hidden it, only the
		 * touch listener is cleared.
		 */
		private Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (scanLayout.getVisibility() == View.VISIBLE) {
						scanLayout.setVisibility(View.GONE);
						if (handler != null) {
	// Continue using the same config
							handler.sendEmptyMessage(R.id.restart_preview);
						}
					}
					scanLayout.setOnTouchListener(null);
	
					break;
				}
			}
	
		};
	
		private void hideResultLater() {
			// 结果提示显示的秒数，默认3秒
			String time = AccountDBTask.getAccountBean().getUser().getDialogShowTime().toString();
			 if(TextUtils.isEmpty(time)){
				 time = "3";
			 }
			Message message = new Message();
			message.what = 1;
			// Example: a setting of "5" delays the hide by 5000 ms.
			resultHandler.sendMessageDelayed(message, 1000 * Integer.parseInt(time));
		}
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Finishes the activity and drops any pending hide so it cannot fire after leaving.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
				resultHandler.removeMessages(1);
				return true;
			}
	
			return super.onKeyDown(keyCode, event);
		}
	
		/**
		 * 提示框，确定后关闭页面
		 */
		private void ShowDialog(int id) {
			// Used when the camera cannot be opened: confirming the dialog closes the activity.
			builder.setMessage(id);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.create().show();
		}
	
		private void initCamera(SurfaceHolder surfaceHolder, final int id) {
			try {
				// If opening the driver fails, the method returns before a handler exists, so no
				// decoding runs until a later initCamera succeeds.
				CameraManager.get().openDriver(surfaceHolder);
			} catch (Exception e) {
				ShowDialog(R.string.nopermission_of_carmear);
				e.printStackTrace();
			return;
			}
		// An existing handler is kept, so the id only takes effect when a new handler is built
		// after onPause cleared the old one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,characterSet,id);
		}
	
	}
	
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
	
		}
	
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The guard makes repeated surface callbacks open the camera once.
			if (!hasSurface) {
				hasSurface = true;
				initCamera(holder,id);
			}
		}
	
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}
	
		public ViewfinderView getViewfinderView() {
			return viewfinderView;
		}
	
		public Handler getHandler() {
			return handler;
		}
	
		public void drawViewfinder() {
			viewfinderView.drawViewfinder();
	
		}
	
		/**
		 * Ticket count chosen in the dialog, kept as a string; the amount listener writes it and
		 * the positive button parses it.
		 */
		private String filmNumber;
	
		/**
		 * When Enter is pressed and the input method is not active, the dialog's amount is reset
		 * to "1"; the event is still passed on to the default handling.
		 */
		public boolean dispatchKeyEvent(KeyEvent event) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_ENTER:
				InputMethodManager imm = (InputMethodManager) (this)
						.getSystemService(INPUT_METHOD_SERVICE);
				boolean isActive = imm.isActive();
				if (!isActive) {
				if (mDialog != null) {
						mDialog.setAmountViewEtNumber("1",CaptureActivity.this);
					}
				}
	
			break;
	
			}
			return super.dispatchKeyEvent(event);
		}
	
	// 初始化声音
	private void initBeepSound() {
		// Builds the beep player only once and only when beeping is allowed. The asset descriptor
		// is closed after setDataSource. On an IOException both the player and the descriptor are
		// released, so the player stays null and no beep plays.
		if (playBeep && mediaPlayer == null) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(beepListener);
	
		AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			mediaPlayer.prepare();
		} catch (IOException e) {
			mediaPlayer.release();
			mediaPlayer = null;
			try {
				file.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	}
	
	/**
	 * 震动
	 */
	private static final long VIBRATE_DURATION = 200L;
	
	/**
	 * Vibration does not depend on the ringer mode, because vibrate is set to true on every
	 * resume.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	
	}
	
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	
	/**
	 * Pressing the overlay stops and releases the result sound. If the overlay is visible, the
	 * pending automatic hide is cancelled and the overlay is hidden with a preview restart at
	 * once. If it is already hidden, the listener is only removed. Returning false leaves the
	 * touch unconsumed.
	 */
	class LayoutOnclickLs implements View.OnTouchListener{
	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mPlayer != null) {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
	
				}
				if (scanLayout.getVisibility() == View.VISIBLE) {
					resultHandler.removeMessages(1);
					scanLayout.setVisibility(View.GONE);
					if (handler != null) {
						// Continue using the same config
						handler.sendEmptyMessage(R.id.restart_preview);
					}
					break;
				}
				scanLayout.setOnTouchListener(null);
				break;
			}
			return false;
		}
	
	}
	
}
