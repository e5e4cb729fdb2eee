/*
 * Shows DriverScanBean records, one row each, with the check type, number and date in three text
 * fields; rows are recycled through a ViewHodler kept as the view's tag.
 */
package com.obvitec.mjuyantickets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.bean.DriverScanBean;

import java.util.ArrayList;

public class ScanResultAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<DriverScanBean> datas;
	private LayoutInflater inflater;
	
	/**
	 * The list is kept by reference, so changes show only after notifyDataSetChanged.
	 */
	public ScanResultAdapter(Context ctx,ArrayList<DriverScanBean> datas){
		this.ctx=ctx;
		this.datas=datas;
		inflater=LayoutInflater.from(ctx);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler=null;
		
		// Without a recycled view a row is inflated and its holder saved; otherwise the saved
		// holder is reused, and all three fields are rewritten below so no old values remain.
		if(convertView == null){
			hodler =new ViewHodler();
			convertView =inflater.inflate(R.layout.bluetoothcontentlitem, null);
			hodler.checkType =(TextView)convertView.findViewById(R.id.checkType);
			hodler.checkNumber =(TextView)convertView.findViewById(R.id.checkNumber);
			hodler.checkDate =(TextView)convertView.findViewById(R.id.checkDate);
		    convertView.setTag(hodler);
		}else{
			hodler=(ViewHodler)convertView.getTag();
		}
		
		DriverScanBean bean =datas.get(position);
		hodler.checkType.setText(bean.getCheckType());
		hodler.checkNumber.setText(bean.getCheckNumber());
		hodler.checkDate.setText(bean.getCheckDate());
		
		return convertView;
	}

	class ViewHodler{
		TextView checkType;
		TextView checkNumber;
		TextView checkDate;
	}
}
