/*
 * Stores login accounts in a SQLite table, keyed by user name, and reads back the account of the
 * user who is currently logged in. Each account row holds the user name, the access token, the
 * expiry date and the user object as Gson JSON. The logged-in user name comes from the USER_INFO
 * shared preferences, which UserSPTask writes. So UserSPTask.addOrUpdateUser must run before
 * getAccountBean can find anything, and UserSPTask.deleteUser makes getAccountBean return null
 * again. Every call opens its own database handle and closes it before returning.
 */
package com.obvitec.mjuyantickets.bean;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.obvitec.mjuyantickets.custom.JyWebView;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.MyApplication;

public class AccountDBTask{
    private AccountDBTask(){
    }
    
    /**获取写入模式*/
    private static SQLiteDatabase getWritableDb(){
        // A new helper is built on every call with schema version 1, so all three methods open the
        // same database file under the same version.
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(
                MyApplication.getInstance(), AppConstants.SQLITE_DB_NAME, null, 1);
        return mySQLiteHelper.getWritableDatabase();
    }
    
    /**获取只读模式*/
    private static SQLiteDatabase getReadableDb(){
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(
                MyApplication.getInstance(), AppConstants.SQLITE_DB_NAME, null, 1);
        return mySQLiteHelper.getReadableDatabase();
    }
    
    /**增加或更新一个账户*/
    public static JyWebView.DBResult addOrUpdateAccount(AccountBean account){
    	JyWebView.DBResult update_successfully;
        ContentValues cv = new ContentValues();
        cv.put("username", account.getUser().getUserName());
        cv.put("access_token", account.getAccessToken());
        cv.put("expiry_date", account.getExpiryDate());
        cv.put("json", new Gson().toJson(account.getUser()));
        String username = account.getUser().getUserName();
        SQLiteDatabase db = getWritableDb();
        // The lookup only decides between update and insert; the row contents are not read.
        Cursor c = db.query(AppConstants.DB_TABLE_USER,
        		null,"username=?",new String[]{username},null,null,null);
        // Any existing row with this user name is overwritten in place, so a user name maps to at
        // most one row as long as writes go through this method.
        if(c!=null&&c.getCount()>0){
        	db.update(AppConstants.DB_TABLE_USER,cv,"username=?",new String[]{username});
        	db.close();
        	update_successfully=JyWebView.DBResult.update_successfully;
        }else{
        	// The second argument is the null-column hack that insert needs for an empty
        	// ContentValues; here cv always holds four columns.
        	db.insert(AppConstants.DB_TABLE_USER, "username", cv);
        	db.close();
        	update_successfully=JyWebView.DBResult.add_successfuly;
        }
        if(c!=null){
        	c.close();
        }
		return update_successfully;
    }
    
    /**查询当前登录用户的账户信息*/
    public static AccountBean getAccountBean(){
    	// The user name is read from the preferences written by UserSPTask, not from the database,
    	// so the two stores must agree on the name.
    	SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, Context.MODE_PRIVATE);
    	// SharedPreferences 中读取的用户名(已登录的)
    	String username = sp.getString("username", "");
    	// An empty or missing user name means nobody is logged in, and the method returns null.
    	if(!username.equals("")){
    		AccountBean accountBean = new AccountBean();
    		// 数据库读取用户信息
    		MySQLiteHelper dbHelper = new MySQLiteHelper(
                    MyApplication.getInstance(), AppConstants.SQLITE_DB_NAME, null, 1);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(AppConstants.DB_TABLE_USER, new String[]{"id",
                    "access_token", "expiry_date", "json"}, "username=?",new String[]{username}, null, null, null);
            // If several rows match, the last row's values win; if none match, the bean comes back
            // non-null but with its token, expiry date and user left unset.
            while(cursor.moveToNext()){
            	 int tokenIndex = cursor.getColumnIndex("access_token");
                 String accessToken = cursor.getString(tokenIndex);
                 int expiryIndex = cursor.getColumnIndex("expiry_date");
                 String expiryDate = cursor.getString(expiryIndex);
                 int jsonindex = cursor.getColumnIndex("json");
                 String json = cursor.getString(jsonindex);
                 // This reverses the Gson serialisation done in addOrUpdateAccount, turning the
                 // stored JSON back into a UserBean.
                 UserBean userBean = new Gson().fromJson(json, UserBean.class);
                 // 设置token值
                 accountBean.setAccessToken(accessToken);
                 // 设置过期时间
                 accountBean.setExpiryDate(expiryDate);
                 // 设置用户信息
                 accountBean.setUser(userBean);
            }
            cursor.close();
            db.close();
            // 返回用户信息
            return accountBean;
    	}
    	return null;
    }
    
    public static void deleteAccount(AccountBean accountBean){
        // A null bean is ignored; otherwise every row with that user name is deleted, and zero
        // matches is not an error.
        if (accountBean != null) {
            UserBean userBean = accountBean.getUser();
            String selection = "username=?";
            String[] selelectionArgs = { String.valueOf(userBean.getUserName()) };
            SQLiteDatabase db = AccountDBTask.getWritableDb();
            db.delete(AppConstants.DB_TABLE_USER, selection, selelectionArgs);
            db.close();
        }
    }
}
