/*
 * Lists saved names, each with a delete icon, and reports deletions and selections to the owner's
 * Handler. Deleting removes the entry, saves the remaining list through StringUtils.delUserName
 * and refreshes the rows, sending what-code 1 when the list becomes empty. Tapping a name sends
 * what-code 2 with the tapped index and the list.
 */
package com.obvitec.mjuyantickets.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.util.StringUtils;

import java.util.ArrayList;

public class NameAdapter extends BaseAdapter {

	private ArrayList<String> datas;
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	public NameAdapter(ArrayList<String> datas , Context context,Handler handler) {
		// The caller's list is kept and changed in place by the delete icon.
		this.datas = datas;
		this.context =context;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View contentView,ViewGroup parent) {
		ViewHodler hodler=null;
		if (contentView==null) {
			hodler =new ViewHodler();
		  contentView = LayoutInflater.from(context).inflate(R.layout.dropdown_item, null);
		  hodler.imageView=(ImageView)contentView.findViewById(R.id.delete);
		  hodler.textView=(TextView)contentView.findViewById(R.id.textview);
		  contentView.setTag(hodler);
		}else {
			hodler =(ViewHodler) contentView.getTag();
		}
		
		String data = datas.get(position);
		hodler.textView.setText(data);
		// position is fixed when the row is bound; notifyDataSetChanged rebinds every row after a
		// removal, so the captured positions match the shorter list again.
		hodler.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				datas.remove(position);
				// Sent only when the last name is removed, before the empty list is saved.
				if(datas.size() == 0){
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
				StringUtils.delUserName(datas);
				notifyDataSetChanged();
			}
		});
		
		hodler.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datas.get(position);
                Message message = new Message();
				// "selIndex" carries the tapped position and "array" the current list.
				Bundle bundle = new Bundle();
				bundle.putInt("selIndex", position);
				bundle.putStringArrayList("array", datas);
				message.setData(bundle);
				message.what = 2;
				handler.sendMessage(message);
			}
		});
		return contentView;
	}
	class ViewHodler {
		TextView textView;
		ImageView imageView; 
		
	}

}
