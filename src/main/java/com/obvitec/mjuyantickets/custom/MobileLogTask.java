/*
 * Sends a MobileLogBean on a background thread and keeps its local copy in step with the result. A
 * failed send of an unsaved bean writes it to a file, and a successful send of a saved bean
 * deletes it.
 */
package com.obvitec.mjuyantickets.custom;

import com.obvitec.mjuyantickets.bean.MobileLogBean;

public class MobileLogTask extends MyAsyncTask<Void, Void, Void> {
	private MobileLogBean mobileLogBean;
	private JyException e;
	
	public MobileLogTask(MobileLogBean mobileLogBean) {
		this.mobileLogBean = mobileLogBean;
	}
	
	@Override    
	protected Void doInBackground(Void... params) {
		try {
			MobileLogDao mobileLogDao = new MobileLogDao(mobileLogBean);
			boolean result = mobileLogDao.send();
			// Each of these two checks needs both conditions, so a failed send of an already saved
			// bean leaves its file in place.
			if (!result && !mobileLogBean.isSaved()) {
				mobileLogDao.write();
			}
			if (result && mobileLogBean.isSaved()) {
				mobileLogBean.delete();
			}
		} catch (JyException e) {
			this.e = e;
			e.printStackTrace();
		}
		return null;
	}
}
