/*
 * Compares the configured versioncode with this package's versionCode. When the configured one is
 * higher, it asks the user whether to update and opens the configured apkurl on confirm. Every
 * value comes from ConfigProvider, so no update is reported until ConfigProvider.initApiUrl has
 * succeeded.
 */
package com.obvitec.mjuyantickets.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.unit.CustomDialog;

/**
 * 版本检查: 配置里的 versioncode / versionname / apkurl 与本应用的版本比较
 */
public class UpdateManager {
	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** 当前版本名 */
	public String currentVersion() {
		return AppConstants.getPackInfo(mContext).versionName;
	}

	/** 配置里的版本号比当前的大 */
	public boolean hasNewVersion() {
		try {
			// Before loading, getConfigUrl returns "", which parseInt rejects. A configured "12"
			// against an installed 11 gives true; "11" gives false.
			return Integer.parseInt(ConfigProvider.getConfigUrl("versioncode")) > AppConstants.getPackInfo(mContext).versionCode;
		} catch (NumberFormatException e) {
			// 配置还没有加载
			return false;
		}
	}

	/** 有新版本时弹出更新对话框并返回新版本名, 已是最新时返回 null */
	public String checkVersion() {
		if (!hasNewVersion()) {
			return null;
		}
		String versionName = ConfigProvider.getConfigUrl("versionname");
		// Only shows the dialog. The version name is returned at once, before the user answers.
		final CustomDialog dialog = new CustomDialog(mContext);
		dialog.setAmountViesable(false);
		dialog.setMessage("发现新版本 " + versionName + "，是否更新？");
		dialog.setMessageTextSize(16);
		dialog.setPositiveButtonText(mContext.getString(R.string.ok));
		dialog.setNegativeButtonButtonText(mContext.getString(R.string.cancel));
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 打开新版本的下载地址
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigProvider.getConfigUrl("apkurl")));
				mContext.startActivity(intent);
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return versionName;
	}
}
