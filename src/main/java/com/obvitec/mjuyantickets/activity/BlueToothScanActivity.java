/*
 * Runs a ticket-check screen where a Bluetooth scanner types QR text into a keyboard-less field,
 * and each result is voiced, saved and listed. initView loads film details through
 * GetFilmInfoTask, restores the paired-device label from the "bleName" preferences and registers
 * BluetoothReceiver, which reports back through the IBluetooth methods. Scanned text flows from
 * afterTextChanged to checkTicket to a QcodeTask. A single ticket goes straight to setTicketInfo;
 * several open showTicketsNumber, which sends a second QcodeTask with the chosen count. The
 * handler is the one place that writes the device label and its preferences. onPostResume opens
 * GATT clients to bonded devices, and onPause closes them.
 */
package com.obvitec.mjuyantickets.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.adapter.ScanResultAdapter;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.DriverScanBean;
import com.obvitec.mjuyantickets.bean.DriverScanBeanSP;
import com.obvitec.mjuyantickets.custom.GetFilmInfoTask;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.custom.QcodeTask;
import com.obvitec.mjuyantickets.interfaces.IBluetooth;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.push.BluetoothReceiver;
import com.obvitec.mjuyantickets.unit.AmountView;
import com.obvitec.mjuyantickets.unit.CustomDialog;
import com.obvitec.mjuyantickets.util.NetWorkUtil;
import com.obvitec.mjuyantickets.util.Toast;
import com.obvitec.mjuyantickets.util.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.summer.utils.SPUtils;

@SuppressLint("NewApi") public class BlueToothScanActivity extends BaseActivity 
									implements View.OnClickListener,TextWatcher,IBluetooth {
	private ImageButton btnBacker;
	private TextView filmName,showBlue_content_drivice;// 影片名称
	private TextView filmPlayMedio; // 播放介质
	private TextView filmStratTime; // 开始时间
	private EditText scanResult; //自动接收的文本数据
	private ImageView no_result;//没有验票记录显示
	private String showid;//场次Id
	private ListView listviewBlueTooth;
	/**
	 * Every check result in the order it happened; setTicketInfo shows a reversed copy, so this
	 * list keeps its original order.
	 */
	private ArrayList<DriverScanBean> datas;
	private ScanResultAdapter adapter;
	/**
	 * Holds at most one prompt sound at a time; it is released before the next result and in
	 * onDestroy.
	 */
	private MediaPlayer mPlayer = null;
	private LinearLayout conncetion_Drivice;
	private  BluetoothReceiver mBluetoothReceiver;
	/**
	 * Ticket count for the multi-ticket dialog: it starts from the dialog's initial amount, is
	 * updated by the AmountView listener and is parsed when OK is pressed.
	 */
	private String filmNumber;
	private CustomDialog mDialog;
	// GATT clients opened by onPostResume, closed again in onPause
	private ArrayList<BluetoothGatt> gatts = new ArrayList<BluetoothGatt>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetoothscan);
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 接收器是通过registerReceiver注册的,需用同一方式注销
		unregisterReceiver(mBluetoothReceiver);
		if (null != mPlayer) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		// The show id from the launching intent is sent with the film lookup and with every check
		// request.
		showid = getIntent().getStringExtra("showid");
		filmName = (TextView) findViewById(R.id.Filmname);
		filmPlayMedio = (TextView) findViewById(R.id.playMedio);
		filmStratTime = (TextView) findViewById(R.id.filmStratTime);
		btnBacker = (ImageButton) findViewById(R.id.backer_lable);
		listviewBlueTooth=(ListView) findViewById(R.id.check_list_content);
		scanResult = (EditText) findViewById(R.id.scanResult);
		no_result = (ImageView) findViewById(R.id.no_result);
		conncetion_Drivice=(LinearLayout) findViewById(R.id.Conncetion_Drivice);
		showBlue_content_drivice=(TextView) findViewById(R.id.showBlue_content_drivice);
		
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Together with TYPE_NULL below, this keeps the soft keyboard away, so text only reaches
		// the field from the scanner acting as an input device.
		imm.hideSoftInputFromWindow(scanResult.getWindowToken(), 0);
		
		
		scanResult.addTextChangedListener(this);
		btnBacker.setOnClickListener(this);
		conncetion_Drivice.setOnClickListener(this);
		// 设置默认显示的图片和列表
		no_result.setVisibility(View.VISIBLE);
		listviewBlueTooth.setVisibility(View.GONE);
		datas = new ArrayList<DriverScanBean>();
		scanResult.setInputType(InputType.TYPE_NULL);
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothManager.getAdapter();
        BluetoothAdapter mBluetoothAdapter1=BluetoothAdapter.getDefaultAdapter();
        
        //已经配对过的蓝牙
        showBondedDeviceNames(mBluetoothAdapter1);
        //获得配对的蓝牙name
		SPUtils spUtils = new SPUtils(BlueToothScanActivity.this,
				"bleName");
		// Messages posted by showBondedDeviceNames are handled only after initView returns, so this reads
		// the state saved earlier; those messages then overwrite it, and the last bonded device
		// wins.
		boolean isconnec = spUtils.getBoolean("isconnec");
		if (isconnec) {
			String name = spUtils.getString("spname");
			showBlue_content_drivice.setText(
					"已与设备 "+name+" 配对完成 >");
		}
        // Connect-state codes from the receiver arrive in getBluetoothConnectState and are turned
        // into handler messages.
        registerBoradcastReceivers();
		getFilmInfo();
	}
	/***保存配对完成的蓝牙*/
	private Handler handler=new Handler(){
		public void  handleMessage(android.os.Message msg) {
			SPUtils spUtils=new SPUtils(BlueToothScanActivity.this, "bleName");
			switch (msg.what) {
			
			case 5:
				String name=(String) msg.obj;
				spUtils.putBoolean("isconnec", true);
				spUtils.putString("spname", name);
				showBlue_content_drivice.setText(
						"已与设备 "+name+" 配对完成 >");
				
				break;
			case 6:
				showBlue_content_drivice.setText("正在连接");
				break;
			case 7:
				// Only the flag is cleared; "spname" keeps the last name, but initView shows it
				// only while the flag is true.
				spUtils.putBoolean("isconnec", false);
				showBlue_content_drivice.setText("未连接到外部设备  >");
				break;
			default:
				break;
			}
		};
	};
	
	
	private void showBondedDeviceNames(BluetoothAdapter mBluetoothAdapter) {
		
		Set<BluetoothDevice> bts = mBluetoothAdapter.getBondedDevices();
        // One message is posted per bonded device, so the label and stored name end on the last
        // device in iteration order. With no bonded devices nothing is posted and the saved state
        // stands.
        for (BluetoothDevice bd : bts) {
        	String name = bd.getName();
        	Message message=Message.obtain();
        	message.what=5;
        	message.obj=name;
        	handler.sendMessage(message);
        }
	}
	/**
	 * 获取影片信息
	 */
	private void getFilmInfo() {
		// Runs on the shared thread pool, so the film lookup does not queue behind, or hold up, a
		// check request.
		new GetFilmInfoTask(BlueToothScanActivity.this, showid) {
			@Override
			protected void onPostExecute(String[] filmInfo) {
				super.onPostExecute(filmInfo);
				// Runs on the UI thread when the task ends. Result: [0] is "1" on success, [1]
				// film name, [2] play medium, [3] start time. On failure the labels stay
				// unchanged.
				if (null != filmInfo && filmInfo[0].equals("1")) {
					filmName.setText(filmInfo[1].toString().trim());
					filmStratTime.setText(filmInfo[3].toString().trim());
					filmPlayMedio.setText(filmInfo[2].toString().trim());
				}
			}
		}.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backer_lable:
			finish();
			break;
		case R.id.Conncetion_Drivice:
			openBlueToothSetting();
			break;
		default:
			break;
		}
	}
	/**打开蓝牙的设置界面*/
	private void openBlueToothSetting() {
		// Pairing done in the system screen comes back through the bond-state broadcasts
		// registered below.
		Intent intent=new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intent);
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Called for every character the scanner types, and also when code clears the field; the
		// empty text from a clear is skipped.
		String scannedText = scanResult.getText().toString().trim();
		if (!TextUtils.isEmpty(scannedText)) {
			// Length is read from the untrimmed field text; 39 is a 32-char key, the "|" separator
			// and a 6-char ttoken, the same split checkTicket checks again.
			if (scanResult.length() == 39) {
				// 2.提取qrcode和ttoken,成功后验票
				checkTicket(scannedText);
			}
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	/**
	 * 验票服务
	 * @param resultString
	 */
	private void checkTicket(String resultString) {
		// Offline, the field is cleared so the next scan starts in an empty field instead of being
		// appended to this text.
		if (NetWorkUtil.isNetConnected(BlueToothScanActivity.this)) {
			// 1.判断是否验证的是正常的二维码
			if (!TextUtils.isEmpty(resultString) && resultString.length() > 0 && resultString.contains("|")
					&& !resultString.equals("|")) {
				// key is the text before the bar and ttoken the text after it; a null entry
				// becomes "".
				String[] array = Tool.SplitS(resultString, "\\|");
				/*
				 * 获取密钥和密码的令牌:key表示密钥,ttoken表示密码的令牌
				 */
				String key = array[0] == null ? "" : array[0];
				String ttoken = array[1] == null ? "" : array[1];
				// Only a 32-character key with a 6-character ttoken is sent; any other split is
				// reported locally as 10006, with its sound.
				if (key.length() == 32 && ttoken.length() == 6) {
					String storeUserToken = AccountDBTask.getAccountBean().getAccessToken();
					/*
					 * mResult[0]为返回码,1为成功;mResult[2]为票数,
					 * 票数大于1时弹出选择检票数量的对话框
					 */
					new QcodeTask(false, BlueToothScanActivity.this, key, ttoken, showid, storeUserToken, "1", "") {
						@Override
						protected void onPostExecute(String[] mResult) {
							super.onPostExecute(mResult);
							// Runs on the UI thread. On success [2] holds the ticket count;
							// otherwise [0] holds the server's code, and a null result is
							// reported as a network problem and clears the field for the next scan.
							if (null != mResult && mResult[0].equals("1")) {

								mResult[1].toString();
								String ticket = mResult[2].toString();
								mResult[3].toString();
								// 显示验票记录列表
								listviewBlueTooth.setVisibility(View.VISIBLE);
								no_result.setVisibility(View.GONE);
								// For example, a count of "3" opens the count dialog, while "1" is
								// recorded at once as one admitted ticket.
								if (Integer.parseInt(ticket) > 1) {

									showTicketsNumber(ticket, key, ttoken, storeUserToken);
								} else {
									// 验证码相关的结果操作
									setTicketInfo(ticket, true);
								}

							} else {
								/**
								 * 返回的码为10000 ，弹出的是（请认真核对影票）10006 ，弹出的是（此码无效）10007
								 * ，弹出的是（此为无次票）10009，弹出的是（此票已检，不再重复发码！）相关的错误提示
								 */
								if (null != mResult) {
									listviewBlueTooth.setVisibility(View.VISIBLE);
									no_result.setVisibility(View.GONE);
									// The server code stands in the ticket argument, and flag
									// false selects the failure text and sound for it.
									setTicketInfo(mResult[0], false);
								} else {
									Toast.makeText(BlueToothScanActivity.this,
											getResources().getString(R.string.PleaseCheckNetWork), android.widget.Toast.LENGTH_SHORT)
											.show();
									scanResult.setText("");
								}
							}
						}
					}.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// 二维码格式无效
					setTicketInfo("10006", false);
				}
			} else {
				// 二维码格式无效
				setTicketInfo("10006", false);
			}

		} else {
			Toast.makeText(BlueToothScanActivity.this, getResources().getString(R.string.PleaseCheckNetWork), android.widget.Toast.LENGTH_SHORT).show();
			scanResult.setText("");
		}
	}
	/**
	 * 根据服务返回的类型来设置显示内容,播放提示音并保存验票记录
	 */
	private void setTicketInfo(String ticket, boolean flag) {
		// Clearing fires afterTextChanged with empty text, which is ignored, and leaves the field
		// ready for the next scan.
		scanResult.setText("");
		// The previous check's player is released, so a code without its own sound plays nothing.
		if (null != mPlayer) {
			mPlayer.release();
			mPlayer = null;
		}
		DriverScanBean bean = DriverScanBeanSP.getDriverScan();
		if (flag) {
			// 根据返回的数据来判断播放声音
			if (Tool.isNumberValue(ticket)) {
				// A count of n plays AppConstants.sound[n - 1], so "2" plays sound[1]; non-numeric
				// text plays nothing.
				mPlayer = MediaPlayer.create(BlueToothScanActivity.this, AppConstants.sound[Integer.parseInt(ticket) - 1]);
			}
			bean.setCheckType(getResources().getString(R.string.ScanSuccess));
			bean.setCheckNumber(ticket + " 张");

		} else {
			bean.setCheckType(getResources().getString(R.string.ScanFail));
			// 10005 gets the failure text with no sound; any other code not listed here sets no
			// count text and plays no sound.
			if (ticket.equals("10005")) {
				bean.setCheckNumber(getResources().getString(R.string.ScanFail));

			} else if (ticket.equals("10000")) {

				mPlayer = MediaPlayer.create(BlueToothScanActivity.this, R.raw.scanfail_please_recheck);
				bean.setCheckNumber(getResources().getString(R.string.PleaseRecheckTicket));
			} else if (ticket.equals("10006")) {

				mPlayer = MediaPlayer.create(BlueToothScanActivity.this, R.raw.scanfail_wuxiao);
				bean.setCheckNumber(getResources().getString(R.string.NoRecoverQcode));

			} else if (ticket.equals("10007")) {

				mPlayer = MediaPlayer.create(BlueToothScanActivity.this, R.raw.scanfail_wucipiao);
				bean.setCheckNumber(getResources().getString(R.string.FilmTicketOverTime));

			} else if (ticket.equals("10009")) {

				mPlayer = MediaPlayer.create(BlueToothScanActivity.this, R.raw.scanfail_yijian);
				bean.setCheckNumber(getResources().getString(R.string.AfterScann));
			}
		}
		if (null != mPlayer) {
			mPlayer.start();
		}
		// The bean is stamped, saved through DriverScanBeanSP and appended to datas. The adapter
		// is then rebuilt from a reversed copy, so the newest check appears at the top.
		bean.setCheckDate(getCurrentTime());
		/************************** 保存到本地的数据库 中 *****************************************/
		DriverScanBeanSP.addOrUpdateDriverScan(bean);
		datas.add(bean);
		adapter = new ScanResultAdapter(BlueToothScanActivity.this, descendingList(datas));
		listviewBlueTooth.setAdapter(adapter);
		/************************** 保存到本地的数据库 中 *****************************************/
	}
	/***
	 * 弹出的自定义的对话框
	 */
	public void showTicketsNumber(final String ticket, final String qrcode, final String ttoken, final String storeUserToken) {
		// A new dialog is built for each multi-ticket result and replaces the one held in mDialog,
		// which the listeners below use.
		mDialog = new CustomDialog(BlueToothScanActivity.this);
		mDialog.setMessage(getString(R.string.pleaseCheckTicketNumber));
		// The dialog cannot be dismissed by back or by touching outside, so the user must press OK
		// or cancel.
		mDialog.setCancelable(false);
		mDialog.setPositiveButtonTextStyle(//
				getResources().getDrawable(R.drawable.dialog_btn_ok_sel),//
				Color.parseColor("#ffffff"), Color.parseColor("#333333"));
		mDialog.setNegativeButtonTextStyle(getResources().getDrawable(R.drawable.dialog_btn_cancel_sel),
				Color.parseColor("#666666"));
		// The amount starts at the server's count, and filmNumber copies it so OK works even when
		// the amount is never changed.
		mDialog.setAmountViewEtNumber(ticket, BlueToothScanActivity.this);
		mDialog.setAmountViesable(true);
		filmNumber = mDialog.getAmountViewEtNumber();
		mDialog.setMessageTextSize(16);

		mDialog.setPositiveButtonText(getString(R.string.ok));

		mDialog.setOnAddClick(new AmountView.OnAmountChangeListener() {

			@Override
			public void onAmountChange(View view, int amount) {
				filmNumber = String.valueOf(amount);

			}
		});

		mDialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A count above zero and a passing isNull check are both needed; otherwise a toast
				// asks for a valid number and the dialog stays open.
				if (Integer.parseInt(filmNumber) > 0 && !mDialog.isNull()) {
					// 判断网络是否连接
					if (NetWorkUtil.isNetConnected(BlueToothScanActivity.this)) {
						new QcodeTask(false, BlueToothScanActivity.this, qrcode, ttoken, showid,
								storeUserToken, "2", filmNumber) {
							@Override
							protected void onPostExecute(String[] mResult) {
								super.onPostExecute(mResult);
								if (null != mResult && mResult[0].equals("1")) {
									String ticket = mResult[2].toString();
									// The count the server returns, not the one chosen, is what
									// gets recorded and voiced.
									setTicketInfo(ticket, true);
								} else if (null != mResult) {
									setTicketInfo(mResult[0], false);
								} else {
									Toast.makeText(BlueToothScanActivity.this,
											getResources().getString(R.string.PleaseCheckNetWork), android.widget.Toast.LENGTH_SHORT).show();
									scanResult.setText("");
								}
							}
						}.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
						// Dismissed once the request is sent, whatever its result, so a failed check
						// still closes the dialog.
						mDialog.dismiss();
					} else {

						Toast.makeText(BlueToothScanActivity.this, getResources().getString(R.string.PleaseCheckNetWork),
								android.widget.Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(BlueToothScanActivity.this, getResources().getString(R.string.checkTicketNumber),
							android.widget.Toast.LENGTH_SHORT).show();
				}
			}
		});

		mDialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != handler) {
					handler.sendEmptyMessage(R.id.restart_preview);
				}
				// Cancelling admits nothing; the field is cleared for the next scan.
				scanResult.setText("");
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}
	/**
	 * 获得当前的日期
	 * */
	private String getCurrentTime() {
		// A new formatter per call, in the device's default time zone, gives text such as
		// "2000-01-31 18:05:00".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}
	/**
	 * 对列表的数据进行反序排列!
	 */
	private <T> ArrayList<T> descendingList(ArrayList<T> datas) {
		ArrayList<T> lists = new ArrayList<T>();
		lists.clear();
		if (null == datas || datas.size() <= 0) {
			return lists;
		} else {

			for (int i = datas.size() - 1; i >= 0; i--) {
				lists.add(datas.get(i));
			}
		}

		return lists;

	}
	/**获取已经配对完成的设备*/
	private void connectBondedDevices(BluetoothAdapter mBluetoothAdapter) {
		Set<BluetoothDevice> bts = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bd : bts) {
        	String mac = bd.getAddress();
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
            //询问远程设备的蓝牙控制访问和初始化一个连接到gatt服务器的BLE设备。
            if(device != null){
            	gatts.add(bd.connectGatt(this, false, bluetoothGattCallback));
            }
        }
	}
	/** GATT连接状态回调 */
	private BluetoothGattCallback bluetoothGattCallback=new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			if (newState==BluetoothProfile.STATE_CONNECTED) {
				BluetoothDevice bluetoothDevice = gatt.getDevice();
				Message message=Message.obtain();
				message.what=2;
				message.obj=bluetoothDevice;
				handler.sendMessage(message);
				
			}else {
				handler.sendEmptyMessage(0);
				
			}
		}
	};
	@Override
	protected void onPostResume() {
		super.onPostResume();
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothManager.getAdapter();
        BluetoothAdapter mBluetoothAdapter1=BluetoothAdapter.getDefaultAdapter();
        //已经配对过的蓝牙
        connectBondedDevices(mBluetoothAdapter1);
	}
	@Override
	protected void onPause() {
		super.onPause();
		for (BluetoothGatt gatt : gatts) {
			if (gatt != null) {
				// close releases each client so no GATT connection outlives the paused screen.
				gatt.close();
			}
		}
		gatts.clear();
	}
	private void registerBoradcastReceivers() {
		
		// The receiver gets this activity as its IBluetooth listener and is registered for
		// device-found, adapter-state and bond-state actions.
		mBluetoothReceiver=new BluetoothReceiver(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		
		LocalBroadcastManager.getInstance(this);
		// It is registered with the activity context, not the local broadcast manager, because
		// these Bluetooth actions are system-wide broadcasts.
		registerReceiver(mBluetoothReceiver, filter);
	}
	@Override
	public void getBluetoothState(String state) {
		
	}
	@Override
	public void getBluetoothConnectState(String state,int code,BluetoothDevice bluetoothDevice) {
		switch (code) {
		case 0:
			//未连接
			handler.sendEmptyMessage(7);
			break;
		case 1:
			//正在连接
			handler.sendEmptyMessage(6);
			break;
		case 2:
			//配对完成
			String name = bluetoothDevice.getName();
        	Message message=Message.obtain();
        	message.what=5;
        	message.obj=name;
        	handler.sendMessage(message);
			
			break;

		default:
			break;
		}
	}
	@Override
	public void getBluetoothDevice(String devices) {
		
	}
}
