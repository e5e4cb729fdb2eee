/*
 * Shows the signed-in user's push messages in a pull-to-refresh list and lets a long press delete
 * one. onCreate shows a progress dialog, builds the header and views, then initData fetches the
 * list. The fetch callback hands the JSON to parsenPushData, which fills the static pushMessages
 * and reverses it; the callback then binds a new MessageAdapter to that list. LongClickDeletedData
 * asks the server to delete one message by id and, on success, removes it from that same list so
 * the adapter refresh shows the change. The empty-state icon and the list swap visibility whenever
 * the list becomes empty or a fetch fails.
 */
package com.obvitec.mjuyantickets.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.adapter.MessageAdapter;
import com.obvitec.mjuyantickets.bean.AccountBean;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.PushHanderNewsBean;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.unit.CustomDialog;
import com.obvitec.mjuyantickets.unit.Header;
import com.obvitec.mjuyantickets.unit.MyProgressDialog;
import com.obvitec.mjuyantickets.unit.PullToRefreshBase;
import com.obvitec.mjuyantickets.unit.PullToRefreshListView;
import com.obvitec.mjuyantickets.util.HttpUtil;
import com.obvitec.mjuyantickets.util.Toast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageShowActivity extends BaseActivity {

	private PullToRefreshListView mListView;
	private MessageAdapter mAdapter;
	/**
	 * Static, so every instance of this activity shares it. parsenPushData clears it and then
	 * points it at a reversed copy, and both the adapter and the delete path work on whichever
	 * list it holds when the adapter is built.
	 */
	private static List<PushHanderNewsBean> pushMessages = new ArrayList<PushHanderNewsBean>();
	private String mflag;
	private Intent intent;
	CustomDialog customDialog = null;
	private  MyProgressDialog progressDialog;
	private CustomDialog mDialog;
	private ImageView No_Message_Icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_show_layout);
		showProgressDialog();
		intent = getIntent();
		String headerType = args("headerType", "default");
		header = new Header(this, headerType);
		header.setTitle("推送助手");
		initView();
		initData();
	}
	/**
	 * Creates and shows a dialog only when none is open, so repeated calls never stack dialogs.
	 * closeProgressDialog nulls the field so a later call can show a new one.
	 */
	private void showProgressDialog(){
		if(progressDialog==null&&MessageShowActivity.this!=null){
			progressDialog=MyProgressDialog.createDialog(MessageShowActivity.this);
			progressDialog.setMessage("");
			progressDialog.show();
		}
	}
	private void closeProgressDialog(){
		if(progressDialog!=null&&MessageShowActivity.this!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.show_notification_listview);
		No_Message_Icon = (ImageView) findViewById(R.id.No_Message_Icon);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only onCreate shows the progress dialog, so a pull refresh runs without one. The
				// refresh indicator is closed right after initData returns, without waiting for
				// the response.
				initData();
				mListView.onRefreshComplete();
			}
		});
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				mDialog = new CustomDialog(MessageShowActivity.this);
				mDialog.setMessage("确定删除这条通知吗？");
				mDialog.setAmountViesable(false);
				mDialog.setMessageTextSize(16);
				mDialog.setPositiveButtonText("删除");
				mDialog.setOnPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the pressed row and indexes pushMessages, which is the list
						// the adapter shows.
						LongClickDeletedData(pushMessages,position,mDialog);
					}
				});
				mDialog.setOnNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.show();
				return true;
			}
		});
	}

	private void initData() {
		String newsUrl = ConfigProvider.getConfigUrl("pushmsg");
		final AccountBean accountBean = AccountDBTask.getAccountBean();
		RequestParams params = new RequestParams();
		// Without a stored account, the request goes out with no parameters at all.
		if (accountBean != null) {
			String token = accountBean.getAccessToken();
			params.put("token", token);
			params.put("apptype", "2");
			params.put("systemtype", "2");
		}
		HttpUtil.get(newsUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody,
					Throwable error) {
				// Any failure hides the list and shows the empty-state icon, even if messages were
				// loaded earlier.
				No_Message_Icon.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				closeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
				if (statusCode == HttpStatus.SC_OK && response != null) {
					try {
						JSONObject obj = new JSONObject(new String(response, "UTF-8"));
						if (obj != null) {
							// Only a response whose code field is the string "1" rebuilds the
							// list. Any other code leaves the previous list and adapter in place.
							if(obj.optString("code").equals("1")){
								String responsePushDatas = new String(response, "UTF-8");
								parsenPushData(responsePushDatas);
								// The adapter is created after parsenPushData so that it receives
								// the reversed list pushMessages now refers to.
								mAdapter = new MessageAdapter(MessageShowActivity.this, pushMessages);
								mListView.getRefreshableView().setAdapter(mAdapter);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				closeProgressDialog();
			}
		});
	}

	private void parsenPushData(String datas) {
		// Cleared first so a refresh never appends to the previous results.
		pushMessages.clear();
		if (datas != null) {
			try {
				JSONObject object = new JSONObject(datas);
				JSONArray msglistArray;
				JSONObject mslistobject;
				// The messages sit in a msglist array nested inside a msglist object. If either
				// level is missing, JSONException is thrown and the list stays empty.
				mslistobject = object.getJSONObject("msglist");
				msglistArray = mslistobject.getJSONArray("msglist");
				// Visibility follows the array length, not the number of items parsed, so the list
				// is shown even if parsing stops partway.
				if (msglistArray.length()>0) {
					mListView.setVisibility(View.VISIBLE);
					No_Message_Icon.setVisibility(View.GONE);
				}else{
					No_Message_Icon.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				for (int i = 0; i < msglistArray.length(); i++) {
					JSONObject msgobj = msglistArray.getJSONObject(i);
					PushHanderNewsBean pushNewsInfo = new PushHanderNewsBean();
					// Id must be numeric text. Otherwise NumberFormatException escapes this catch
					// and reaches the one in initData's callback, so no adapter is set.
					pushNewsInfo.setId(Integer.parseInt(msgobj.getString("Id")));
					pushNewsInfo.setMessage(msgobj.getString("Message"));
					pushNewsInfo.setAdditionalKey(msgobj.getString("AdditionalKey"));
					pushNewsInfo.setAdditionalValue(msgobj.getString("AdditionalValue"));
					pushNewsInfo.setStatus(msgobj.getString("Status"));
					pushNewsInfo.setAddTime(msgobj.getString("AddTime"));
					pushMessages.add(pushNewsInfo);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reversing puts the server's last entry first, e.g. ids 1,2,3 become 3,2,1. If parsing
		// stopped partway, the items parsed so far are still reversed.
		pushMessages = descendingList(pushMessages);
	}

	/**
	 * Returns a new list in reverse order, and the input list is left unchanged. Null or empty
	 * input gives a new empty list.
	 */
	private <T> List<T> descendingList(List<T> datas) {
		List<T> lists = new ArrayList<T>();
		lists.clear();
		if (datas != null && datas.size() > 0) {
			for (int i = datas.size()-1; i >= 0; i--) {
				lists.add(datas.get(i));
			}
			return lists;
		}
		return lists;
	};
	/**
	 * With no stored account nothing is sent and the dialog stays open. A network failure shows
	 * the timeout text and dismisses it, as a response does.
	 */
	public void LongClickDeletedData(List<PushHanderNewsBean> datas,final int position,final CustomDialog mDialog ) {
		final AccountBean accountBean = AccountDBTask.getAccountBean();
		if(accountBean!=null){
			String newsUrl = ConfigProvider .getConfigUrl("delpushmsg");
			RequestParams params = new RequestParams();
			String token = accountBean.getAccessToken();
			params.put("token", token);
			params.put("apptype", "2");
			// The server identifies the message by the id of the row's bean, not by its position.
			params.put("msgid", datas.get(position).getId());
			HttpUtil.get(newsUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody,
						Throwable error) {
					Toast.makeText(MessageShowActivity.this, getResources().getString(R.string.timeout), android.widget.Toast.LENGTH_SHORT).show();
					mDialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
					if (statusCode == HttpStatus.SC_OK && response != null) {
						try {
							String[] res = new String[2];
							JSONObject obj = new JSONObject(new String(response));
							res[0] = obj.optString("code");
							res[1] = obj.optString("message");
							// On success the row is removed from the same list object the adapter
							// holds, so notifyDataSetChanged redraws it without a refetch.
							if (res[0].equals("1")) {
								Toast.makeText(MessageShowActivity.this, getString(R.string.delSuccess), android.widget.Toast.LENGTH_SHORT).show();
								if (datas.get(position).toString() != null) {
									datas.remove(position);
									mAdapter.notifyDataSetChanged();
									if(datas.size()<=0){
										No_Message_Icon.setVisibility(View.VISIBLE);
										mListView.setVisibility(View.GONE);
									}
								}
							} else {
								// Codes 10000 to 10006 map to specific messages. Any other numeric
								// code keeps the timeout text.
								String errorMsg = getResources().getString(R.string.timeout);
								switch (Integer.parseInt(res[0])) {
								case 10000:
									// 执行异常
									errorMsg = "执行异常";
									break;
								case 10001:
									// Token 为空
									errorMsg = "Token 为空";
									break;
								case 10002:
									// Msgid为空
									errorMsg = "Msgid为空";
									break;
								case 10003:
									// 用户不存在
									errorMsg = "用户不存在";
									break;
								case 10004:
									// 信息不存在
									errorMsg = "信息不存在";
									break;
								case 10005:
									// 信息不属于该用户
									errorMsg = "信息不属于该用户";
									break;
								case 10006:
									// 信息删除失败
									errorMsg = "信息删除失败";
									break;
								}
								Toast.makeText(MessageShowActivity.this, errorMsg, android.widget.Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Reached for non-200 responses, error codes and unparseable JSON as well as
					// success, so the confirmation dialog closes in each of those cases.
					mDialog.dismiss();
				}
			});
		}
	}
}
