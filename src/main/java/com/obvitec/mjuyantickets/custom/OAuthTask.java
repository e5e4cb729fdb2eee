package com.obvitec.mjuyantickets.custom;

import com.obvitec.mjuyantickets.bean.AccountBean;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.UserBean;
import com.obvitec.mjuyantickets.bean.UserSPTask;

public class OAuthTask extends MyAsyncTask<Void, Void, String[]> {
	private JyException e;
	
	@Override    
	protected String[] doInBackground(Void... params) {
		// Stores the fetched user in both UserSPTask and the account DB; on JyException (also a
		// reply without the user) nothing is stored. Always returns null.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		try {
			UserBean user = new OAuthDao(accountBean.getAccessToken()).getOAuthUserInfo();
			UserSPTask.addOrUpdateUser(user);
			accountBean.setUser(user);
			AccountDBTask.addOrUpdateAccount(accountBean);
		} catch (JyException e) {
			this.e = e;
			e.printStackTrace();
		}
		return null;
	}
}
