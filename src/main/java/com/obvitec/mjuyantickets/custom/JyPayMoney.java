/*
 * Starts a payment and routes the user based on the result. myWpwShopPay builds a quoted key=value
 * order string, signs it through SignUtils with RSA_PRIVATE, and runs PayTask.pay on a new thread.
 * The result string comes back to mHandler as an SDK_PAY_FLAG message. The handler parses it with
 * Result, shows a toast and opens either the order detail page or the iu page, finishing the
 * activity in both cases. The nine-argument constructor supplies the order fields that
 * myWpwShopPay reads.
 */
package com.obvitec.mjuyantickets.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.kit.Result;
import com.obvitec.mjuyantickets.util.SignUtils;
import com.obvitec.mjuyantickets.util.Toast;
import com.obvitec.mjuyantickets.util.UiJump;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class JyPayMoney {
	public Activity WpwPayMoneyActivity;

    // 商户PID
    public static final String PARTNER = "";
    // 商户收款账号
    public static final String SELLER = "";
    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "";
    // 支付宝公钥
    public static final String RSA_PUBLIC = "";

    /**
     * Tags the pay-result message so handleMessage can tell it apart; other what values are
     * ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created in a field initializer, so it runs on the Looper of the thread that constructs
     * JyPayMoney; the pay thread posts here so toasts and activity changes happen on that thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WpwPayMoneyActivity, "支付成功", android.widget.Toast.LENGTH_SHORT).show();
                        openOrderPage();
                    } else {
                        // “8000”代表支付结果等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(WpwPayMoneyActivity, "支付结果确认中", android.widget.Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(WpwPayMoneyActivity, "请重新支付", android.widget.Toast.LENGTH_SHORT).show();
                        }
                    	// Reached for the pending status as well as for failures, so both navigate
                    	// away after their toast.
                    	if(iu!=null&&!iu.equals("")){
	                    	openReturnPage();
                    	}else{
                    		openOrderPage();
                    	}
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
	/**
	 * Sets only the activity and context; the order fields stay null, and a null iu sends
	 * non-success results to openOrderPage.
	 */
	public JyPayMoney(Activity wpwPayMoneyActivity, Context c){
		WpwPayMoneyActivity = wpwPayMoneyActivity;
		context = c;
	}

	String subject;
	String body;
	String price;
	String out_trade_no;
	String notify_url;
	String app_id;
	String it_b_pay;
	String iu;
	
	public JyPayMoney(Activity _wpwPayMoneyActivity, String _subject, String _body, String _price, String _out_trade_no, String _notify_url, String _app_id, String _it_b_pay, String _iu) {
		WpwPayMoneyActivity = _wpwPayMoneyActivity;
		subject = _subject;
		body = _body;
		price = _price;
		out_trade_no = _out_trade_no;
		notify_url = _notify_url;
		app_id = _app_id;
		it_b_pay = _it_b_pay;
		iu = _iu;
	}
	
	/**
	 * Reads subject, body, price, out_trade_no, notify_url, app_id and it_b_pay, which only the
	 * nine-argument constructor sets.
	 */
	public void myWpwShopPay() {
		// 订单
        String orderInfo = getOrderInfo(subject, body, price, out_trade_no ,notify_url, app_id, it_b_pay);

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not run in
            // practice; if it did, the unencoded signature would be used.
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        // The signature covers only orderInfo; sign and sign_type are appended after signing,
        // giving orderInfo&sign="<url-encoded sig>"&sign_type="RSA".
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(WpwPayMoneyActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // pay blocks the worker thread until the payment flow returns, so the result is
                // handed to mHandler instead of being used here.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
	}
	
	Context context;
	
	/**
	 * create the order info. 创建订单信息(subject商品名称,body商品详情,price商品金额,orderNumber商品订单号,urlNotify异步通知的URL,_app_id应用ID,_it_b_pay超时时间)
	 * 
	 */
	public String getOrderInfo(String _subject, String _body, String _price, String _orderNumber,String _urlNotify, String _app_id, String _it_b_pay) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + JyPayMoney.PARTNER + "\"";

		// 签约卖家账号
		orderInfo += "&seller_id=" + "\"" + JyPayMoney.SELLER + "\"";
		// 商户网站唯一待处理订单号
		orderInfo += "&out_trade_no=" + "\"" + _orderNumber + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + _subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + _body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + _price + "\"";
		// 异步通知URL
		orderInfo += "&notify_url=" + "\"" + _urlNotify + "\"";

		// 接口名称，固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型，固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码，固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"" + _it_b_pay + "\"";
		// Every value is inserted as given between double quotes with no encoding; for example, a
		// price of 0.01 gives &total_fee="0.01".
		orderInfo += "&app_id=\"" + _app_id + "\"";

		return orderInfo;
	}
	
	public void openOrderPage () {
		// With an out_trade_no of 123 this gives the "userorder" config URL followed by
		// /todetail?orderid=123.
		String mreturn_url = ConfigProvider.getConfigUrl("userorder") + "/todetail?orderid=" + out_trade_no;
		UiJump.MainGo(WpwPayMoneyActivity, "", mreturn_url);
		// Finishing the payment activity after navigating keeps it from staying on the back stack.
		WpwPayMoneyActivity.finish();
	}

	public void openReturnPage () {
		// iu is used directly as the target URL; the handler calls this only when iu is non-null
		// and non-empty.
		UiJump.MainGo(WpwPayMoneyActivity, "", iu);
		WpwPayMoneyActivity.finish();
	}
	
	
	/**
	   * sign the order info. 对订单信息进行签名
	   * 
	   * @param content
	   *            待签名订单信息
	   */
	  public String sign(String content) {
	      // Delegates to SignUtils with the class-wide key, so every order is signed with the same
	      // key.
	      return SignUtils.sign(content, JyPayMoney.RSA_PRIVATE);
	  }

	  /**
	   * get the sign type we use. 获取签名方式
	   * 
	   */
	  public String getSignType() {
	      // Must match the RSA signing done by sign(), because this pair is appended to the
	      // payload after the signature.
	      return "sign_type=\"RSA\"";
	  }
}
