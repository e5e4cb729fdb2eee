/*
 * Binds push notifications to list rows, each showing a relative time, the trimmed message and,
 * for one kind of notification, a "see details" link. getView recycles rows through ViewHolder,
 * and tapping the link opens MainActivity with the notification's URL.
 */
package com.obvitec.mjuyantickets.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.activity.MainActivity;
import com.obvitec.mjuyantickets.bean.PushHanderNewsBean;
import com.obvitec.mjuyantickets.util.DateUtils;
import com.obvitec.mjuyantickets.util.NoDoubleClickListener;

import java.util.List;

/**
 * 消息适配器
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<PushHanderNewsBean> data;
	private Context context;

	public MessageAdapter(Context context, List<PushHanderNewsBean> data) {
		this.context = context;
		// The list is kept by reference, so callers must call notifyDataSetChanged after changing
		// it.
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder vh = null;
		// A row is inflated only when no recycled view is offered; its ViewHolder tag spares later
		// findViewById calls.
		if (contentView == null) {
			vh = new ViewHolder();
			contentView = layoutInflater.inflate(
					R.layout.push_notification_item_layout, null);
			vh.notification_show_time = (TextView) contentView
					.findViewById(R.id.notification_show_time_push);
			vh.notification_content = (TextView) contentView
					.findViewById(R.id.notification_content_push);
			vh.arrow = (ImageView) contentView.findViewById(R.id.arrow);
			vh.see_details = (TextView) contentView
					.findViewById(R.id.notification_txet_push);
			vh.line = contentView.findViewById(R.id.separation_line);
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}
		// getAddTime must hold a whole number or Long.parseLong throws; getMessage must not be
		// null because it is trimmed.
		vh.notification_show_time.setText(DateUtils.translateDate(
				Long.parseLong(data.get(position).getAddTime()),
				DateUtils.currentTime()));
		vh.notification_content.setText(data.get(position).getMessage().trim());
		String mAdditionalKey = data.get(position).getAdditionalKey();
		// Only additionalKey "10001" shows the link, separator and arrow; a null, empty or other
		// key hides all three. Both branches set visibility because a recycled row may carry the
		// previous row's state.
		if (mAdditionalKey != null && !mAdditionalKey.equals("")) {
			if (mAdditionalKey.equals("10001")) {
				vh.see_details.setVisibility(View.VISIBLE);
				vh.line.setVisibility(View.VISIBLE);
				vh.arrow.setVisibility(View.VISIBLE);
				// The listener captures this position and reads the URL at click time; a null or
				// empty additionalValue makes the click do nothing.
				vh.see_details.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						String url = data.get(position)
								.getAdditionalValue();
						if (url != null && !url.equals("")) {
							Intent intent = new Intent(context,
									MainActivity.class);
							intent.putExtra("url", url);
							context.startActivity(intent);
						}
					}
				});
			} else {
				vh.see_details.setVisibility(View.GONE);
				vh.line.setVisibility(View.GONE);
				vh.arrow.setVisibility(View.GONE);
			}
		} else {
			vh.see_details.setVisibility(View.GONE);
			vh.line.setVisibility(View.GONE);
			vh.arrow.setVisibility(View.GONE);
		}
		return contentView;
	}

	/**
	 * Child views of one row, stored as the row's tag.
	 */
	public final class ViewHolder {
		public TextView notification_show_time;
		public TextView notification_content;
		public ImageView arrow;
		public View line;
		public TextView see_details;
	}

}
