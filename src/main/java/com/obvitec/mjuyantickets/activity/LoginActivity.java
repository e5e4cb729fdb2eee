/*
 * Login screen that checks a locally held captcha, signs the user in and then opens
 * TabMainActivity. onCreate binds the views, starts a ten-minute captcha refresh cycle and, after
 * a successful config load, schedules an update check. A login tap goes through login, which
 * reloads config over the network, to LoginIn, which validates the fields and captcha and passes
 * encoded credentials to SignIn. captchaCode and the image in VerificationCode are always replaced
 * together, so the typed code is checked against what is shown. Remembered usernames come from the
 * usernamelist preferences and feed both the prefilled field and the dropdown popup, whose row
 * actions come back through handleMessage.
 */
package com.obvitec.mjuyantickets.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v7.internal.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.adapter.NameAdapter;
import com.obvitec.mjuyantickets.custom.InitConfigTask;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.custom.SignIn;
import com.obvitec.mjuyantickets.custom.UpdateManager;
import com.obvitec.mjuyantickets.interfaces.OnTestListening;
import com.obvitec.mjuyantickets.kit.MyApplication;
import com.obvitec.mjuyantickets.unit.MyProgressDialog;
import com.obvitec.mjuyantickets.util.Code;
import com.obvitec.mjuyantickets.util.NetWorkUtil;
import com.obvitec.mjuyantickets.util.NoDoubleClickListener;
import com.obvitec.mjuyantickets.util.StringUtils;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Toast;
import com.obvitec.mjuyantickets.util.Tool;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity implements OnClickListener,TextWatcher,Callback{

    private ImageView VerificationCode;
	/**
	 * Expected answer for the captcha image currently on screen; LoginIn compares the typed code
	 * with it, ignoring case.
	 */
	private String captchaCode=null;
    private EditText VerificationCodeInput;
    private LinearLayout usernameLayout;
    private ImageView Spinner;
    private Button loginBut;
    private EditText usernameET,userPwdET;
    private ImageView seeThePassWord;
    private NameAdapter mSelectAdapter;
    private PopupWindow popView;
    private ListView listView;
    /**
     * Delivers NameAdapter's row messages to this activity's handleMessage callback.
     */
    private Handler nameListHandler;
    /**
     * Latest timer created by Timers; onDestroy cancels it to end the refresh cycle.
     */
    private Timer captchaTimer;
    private ListPopupWindow listPopu;
    private MyProgressDialog progressDialog;
    
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
        Timers();
        checkVersion();
    }
    

    @Override
    protected void onRestart() {
    	super.onRestart();
    	     
    }
    
	//监测版本号并提示用户更新
	private void checkVersion() {
		// A daemon timer, so a pending update check does not keep the process alive.
		Timer timer = new Timer(true);
		// Created here on the main thread, so UpdateManager runs on the main thread even though
		// the timer fires on its own thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						new UpdateManager(LoginActivity.this).checkVersion();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}

		};

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};

		// Without a connection no config is loaded and no update check is scheduled for this
		// launch.
		if (NetWorkUtil.isNetConnected(this)) {
			new InitConfigTask(LoginActivity.this) {
				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					// The update check is scheduled only after the config task reports "success", and
					// then 1000 ms later. Any other result skips it.
					if (result[0] != null && result[0].equals("success")) {
						timer.schedule(task, 1000);
					}
				}
			}.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.timeout), android.widget.Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Starts one 600000 ms (ten-minute) countdown. When it fires, the task cancels its own timer
     * and posts to handler, whose refresh calls Timers again, so the captcha changes every ten
     * minutes until onDestroy cancels captchaTimer and clears handler's queue.
     */
    private void Timers(){
		final Timer timer = captchaTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Cancelling ends this timer's thread; each cycle gets a fresh Timer instead.
				timer.cancel();
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 600000);
    }
	
    /**
     * Acts on any message, whatever its what value. It swaps the image and captchaCode together so the
     * typed code is checked against the image on screen.
     */
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			VerificationCode.setImageBitmap(Code.getInstance().getBitmap());
			captchaCode = Code.getInstance().getCode();	
			Timers();
		}
	};
	
	/**
	 * Must run after setContentView because it looks the views up in that layout. The login button
	 * starts disabled until onTextChanged sees a username and password.
	 */
	private void init() {
		nameListHandler = new Handler(this);
        usernameLayout = (LinearLayout) findViewById(R.id.usernameLayout);
        Spinner = (ImageView) findViewById(R.id.Spinner);
        loginBut = (Button) findViewById(R.id.loginBut);
        usernameET = (EditText) findViewById(R.id.UserNameET);
        userPwdET = (EditText) findViewById(R.id.UserPwdET);
	    VerificationCode = (ImageView) findViewById(R.id.VerificationCode);
	    VerificationCodeInput = (EditText) findViewById(R.id.VerificationCodeInput);
	    seeThePassWord = (ImageView) findViewById(R.id.SeeThePassWord);
	    // Shows the first captcha and records its answer before any login can be attempted.
	    VerificationCode.setImageBitmap(Code.getInstance().getBitmap());	
	    captchaCode = Code.getInstance().getCode();	
	    loginBut.setEnabled(false);
	    loginBut.setBackgroundResource(R.drawable.but_login_forbid);
	    VerificationCode.setOnClickListener(this);	
	    usernameET.addTextChangedListener(this);
	    Spinner.setOnClickListener(this);
	    userPwdET.addTextChangedListener(this);
	    // All three inputs are trimmed before login, so leading or trailing spaces are dropped.
	    loginBut.setOnClickListener(new NoDoubleClickListener() {				
				@Override
				public void onNoDoubleClick(View v) {
					String username = usernameET.getText().toString().trim();
			        String userpwd = userPwdET.getText().toString().trim();
			        String v_code = VerificationCodeInput.getText().toString().trim();
			        login(username, userpwd,v_code);
				}
		});
		seeThePassWord.setOnClickListener(this);
		// With no remembered names the dropdown arrow is hidden; otherwise the first stored name
		// is filled in with the cursor placed after it.
		if(getName().size() == 0){
			Spinner.setVisibility(View.GONE);
		}else{
			usernameET.setText(getName().get(0));
			usernameET.setSelection(usernameET.getText().toString().length());
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Recycling is skipped when the bitmap is already recycled.
        if (!Code.getInstance().getBitmap().isRecycled()) {  
       	 			Code.getInstance().getBitmap().recycle();
        }  
		// Ends the captcha refresh: the pending timer and a refresh message already posted.
		captchaTimer.cancel();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Spinner:
			ShowPopuWindow();
			break;
		case R.id.SeeThePassWord:
			// Compares with the shared PasswordTransformationMethod instance to tell whether the
			// password is masked, then switches to plain text or back and swaps the eye icon to
			// match.
			if (userPwdET.getTransformationMethod().equals(
					PasswordTransformationMethod.getInstance())) {
				userPwdET.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				seeThePassWord.setImageDrawable(getResources().getDrawable(R.drawable.visible_icon));
			} else {
				userPwdET
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				seeThePassWord.setImageDrawable(getResources().getDrawable(R.drawable.invisible_icon));
			}
			// Puts the cursor back at the end of the password after the display mode changes.
			userPwdET.setSelection(userPwdET.getText().toString().length());
			break;
		// A tap shows a new captcha on demand; unlike handler it does not restart the timer, so
		// the scheduled ten-minute refresh still fires on its old schedule.
		case R.id.VerificationCode:
			VerificationCode.setImageBitmap(Code.getInstance().getBitmap());	
			captchaCode = Code.getInstance().getCode();	
			break;
		}
	}

	/**
	 * The popup and adapter are built only on the first call, with the popup as wide as the
	 * username row. The adapter reports row actions back through nameListHandler.
	 */
	private void ShowPopuWindow() {
		listView = new ListView(this);	
		if (popView == null) {			
			mSelectAdapter = new NameAdapter(getName(), this, nameListHandler);
			listView.setAdapter(mSelectAdapter);
			popView = new PopupWindow(listView, usernameLayout.getWidth(),
					LayoutParams.WRAP_CONTENT, true);
		}
		popView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.spinner_list));
		popView.setOutsideTouchable(true);
		popView.showAsDropDown(usernameLayout);
	}
	 	    
    /**
     * LoginIn runs only after InitConfigTask reports success; offline shows the timeout toast, and
     * a failed config load ends with no message here.
     */
    private void login(final String username, final String userpwd,final String v_code){
    					    			    	
		if (NetWorkUtil.isNetConnected(this)) {
			Totp.getTimestamp();
			new InitConfigTask(LoginActivity.this) {
				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					if(result[0] != null && result[0].equals("success")){
						LoginIn(username, userpwd, v_code);
					}
				}
			}.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.timeout), android.widget.Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * The order of checks decides which message appears: with an empty password and a wrong code,
     * only the name/password message is shown. The captcha match here ignores case, so "AbC"
     * passes for "abc".
     */
    private void LoginIn(final String username, final String userpwd,final String v_code){
        if(!Tool.isEmptyString(username) && !Tool.isEmptyString(userpwd) && v_code.equalsIgnoreCase(captchaCode)){
        	showProgressDialog();
        	final String encoderUsername = Tool.encryptBase64(username);
        	// The password is encoded together with the username, and the token is derived from
        	// the Base64 form of that result, so both depend on the exact trimmed username.
        	final String encoderUserpwd = Tool.PasswordEncryption(username, userpwd);
        	final String ttoken = Totp.totpEncode(Tool.encryptBase64(encoderUserpwd));
        	final SignIn signin = new SignIn(this,encoderUsername, encoderUserpwd, ttoken);
        	signin.signIn();
        	signin.setOnTestListening(new OnTestListening() {
				@Override
				public void TestListening(int status) {
					// 0 表示登录成功
					if(status == 0){
						// On success the username is remembered for the dropdown before this
						// activity is replaced by TabMainActivity.
						StringUtils.setUserNameList(username);					
        	 			Intent intent = new Intent(LoginActivity.this, TabMainActivity.class);
        	 			startActivity(intent);
	        	 		closeProgressDialog();
		  	 			finish();
					}else{
						// Any failed sign-in shows a new captcha, so the user must type a fresh
						// code before retrying.
						VerificationCode.setImageBitmap(Code.getInstance().getBitmap());
						captchaCode = Code.getInstance().getCode();
						closeProgressDialog();
					}
				}
			});          		 
     	} else if(Tool.isEmptyString(username) || Tool.isEmptyString(userpwd)){
     		Toast.makeText(this,getResources().getString(R.string.No_InputUserNameOrPwd) , android.widget.Toast.LENGTH_SHORT).show();
     	}else if(Tool.isEmptyString(v_code)){
     		Toast.makeText(this,getResources().getString(R.string.No_InputVerificationCode) , android.widget.Toast.LENGTH_SHORT).show();
     	}else if(!v_code.equals(captchaCode)){
     		Toast.makeText(this,getResources().getString(R.string.VerificationCodeError) , android.widget.Toast.LENGTH_SHORT).show();
     	}
    }

    /**
     * Both dialog helpers check for null, so repeated calls do nothing; because the reference is
     * dropped here, the next showProgressDialog builds a new dialog.
     */
    private void closeProgressDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("");
			progressDialog.show();
		}
	}
    
    /**
     * Splits the stored value on commas and drops empty pieces: "a,,b," gives [a, b], and a
     * missing value, read as "", gives an empty list.
     */
    private ArrayList<String> getName() {
        ArrayList<String> arrayList = new ArrayList<String>();
		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences("usernamelist", MODE_PRIVATE);
		String content = settings.getString("username", ""); 
		String[] ss = content.split(","); 
		for (String str : ss) {    			
			if (str == null || str.length() == 0) {  
			        continue;   
			}
			arrayList.add(str);
		}
        return arrayList;
    }
    
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * The username and password fields share this watcher; the captcha field is not watched, so
	 * the button can be enabled with an empty code, which LoginIn then reports. Text of only
	 * spaces counts as empty.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
    	boolean hasUserName = usernameET.getText().toString().trim().length() > 0;
        boolean hasPassword = userPwdET.getText().toString().trim().length() > 0;
        if (hasUserName & hasPassword) {
        	loginBut.setEnabled(true);
         	loginBut.setBackgroundResource(R.drawable.but_login);
        } else {
        	loginBut.setEnabled(false);
        	loginBut.setBackgroundResource(R.drawable.but_login_forbid);
        }
	}

	public void afterTextChanged(Editable s) {
		
	}


	/**
	 * Callback for nameListHandler. A message with what 1 hides the dropdown arrow. A message with what 2
	 * puts the name at selIndex from the "array" list into the field. Both close the popup, which
	 * exists by then because the adapter sending these messages is created along with it.
	 */
	public boolean handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		ArrayList<String> arrayList = bundle.getStringArrayList("array");		
		switch (msg.what) {
		case 1:			
			Spinner.setVisibility(View.GONE);
			popView.dismiss();
			break;
		case 2:
			int selIndex = bundle.getInt("selIndex");
			usernameET.setText(arrayList.get(selIndex));
			usernameET.setSelection(usernameET.getText().toString().length());
			popView.dismiss();
			break;
		}	
		
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

}
