/*
 * Provides string checks and keeps a short list of recent user names in two places. DisposeName
 * keeps up to five names in the shared static array and returns them comma-joined with the given
 * name first. StringCut appends names from such a comma string to that same array. setUserNameList
 * and delUserName keep a comma-joined list in the "usernamelist" preferences under key "username",
 * and Paixu moves the current user to the front of a name array.
 */
package com.obvitec.mjuyantickets.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvitec.mjuyantickets.kit.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class StringUtils {
	private static final Pattern EMAILER = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	// The shared list of up to five recent names, read and changed by DisposeName and filled by
	// StringCut.
	public static ArrayList<String> array=new ArrayList<String>();
	public static int WW=0;
	/**
	 * char whether has chinese word
	 * @param pStr
	 * @return true :has chinese word,false : has no chinese word
	 */
	public static boolean hasChinese(String pStr) {
		// Tests each char alone against the CJK range U+4E00 to U+9FA5; a null string throws.
		for (int i = 0; i < pStr.length(); i++) {
			String str = pStr.substring(i, i + 1);
			if (str.matches("[\\u4e00-\\u9fa5]+")) {
				return true;
			}
		}
		return false;
	}
	/** 
	* use regex to judge whether a string is a digit
	*/  
	 public static boolean isNumber(String str){  
       // The pattern allows zero digits, so "" counts as a number, while "-1" and "1.5" do not.
       Pattern pattern = Pattern.compile("[0-9]*");  
       Matcher match=pattern.matcher(str);  
       if(match.matches()==false){  
          return false;  
       }else{  
          return true;  
       }  
    }  
	
	/**
	 * 标志用于判断名字是否已在列表中
	 */
	public static String DisposeName(String name) {

		boolean flag = true;

		int flaga = 0;

		String backarry = "";
		if (array.size() > 0) {
			for (String s : array) {
				if (s.equals(name) == true) {
					flag = false;
					flaga = array.indexOf(s);
					break;
				}
			}
		}

		// A new name is appended while there are fewer than five; at five it overwrites index 4.
		if (flag == true) {
			if (array.size() < 5) {
				array.add(name);
				flaga = array.size() - 1;
			} else {
				array.set(array.size() - 1, name);
				flaga = array.size() - 1;
			}
		}

		int counta = flaga;

		int stopindex = flaga;

		// For example, with [a,b,c] and new name d, d goes to index 3 and ReorderT returns
		// "d,a,b,c"; for the existing name b, ReorderF returns "b,a,c" and the list keeps its
		// order.
		if (array.size() > 0) {
			if (flag == true) {
				backarry = ReorderT(counta, stopindex, array);
			} else {
				backarry = ReorderF(counta, stopindex, array);
			}

		}
		return backarry;
	}

	// Walks the list circularly from count back to stopindex, so each entry appears once. The
	// do-while runs the body before testing, which is needed because callers pass count equal to
	// stopindex.
	private static String ReorderT(int count, int stopindex,
			ArrayList<String> array) {
		String strarry = "";
		do {
			strarry += array.get(count) + ",";
			count++;
			if (count == array.size())
				count = 0;

		} while (count != stopindex);

		return strarry.substring(0, strarry.length() - 1);
	}

	// Puts the entry at stopindex first, then the others in list order, stepping ww over
	// stopindex.
	private static String ReorderF(int count, int stopindex,
			ArrayList<String> array) {
		String strarry = "";
		int ww = 0;
		strarry += array.get(count++) + ",";
		for (ww = 0; ww < array.size(); ww++) {
			if (ww == stopindex)
				ww++;

			if (ww < array.size())
				strarry += array.get(ww) + ",";
		}
		return strarry.substring(0, strarry.length() - 1);

	}

	/**
	 * 按"，"拆分字符串并加入列表
	 * 
	 * @param val
	 *            传入的字符串
	 */
	public static void StringCut(String val) {
		// Appends to the shared array without clearing it first. For example, "a,b" adds a then b,
		// and "a," adds a and then an empty string.
		if (val.equals("") == false) {
			int before = 0, after = 0;
			while (true) {
				after = val.indexOf(",", before);
				if (after != -1) {
					String string = val.substring(before, after);
					array.add(string);
					before = after + 1;
				} else if (after == -1 && before == 0) {
					String string = val.substring(before, val.length());
					array.add(string);
					break;
				} else if (after == -1 && before != 0) {
					String string = val.substring(before, val.length());
					array.add(string);
					break;
				}
			}
		}
	}

	// currentUsername must be one of the entries. For ["a","b","c"] with "c", the result is
	// ["c","a","b"]; if the name is absent, the write to strs[i + 1] runs past the end of the
	// array.
	public static String[] Paixu(String[] userStrs, String currentUsername) {
		String[] strs = null;
		String next = null;
		strs = new String[userStrs.length];
		if (currentUsername != null && !TextUtils.isEmpty(currentUsername)) {
			for (int i = 0; i < userStrs.length; i++) {
				if (!userStrs[i].equals(currentUsername)) {
					if (i == 0) {
						if (i < userStrs.length - 1) {
							next = userStrs[i + 1];
						}
						strs[i + 1] = userStrs[i];
					} else {
						strs[i + 1] = next;
					}

					if (i < userStrs.length - 1 && next != null && i > 0) {

						next = userStrs[i + 1];
					}
				} else {
					for (int j = i + 1; j < userStrs.length; j++) {
						strs[j] = userStrs[j];
					}
					break;
				}
			}
			strs[0] = currentUsername;
		} else {
			strs = userStrs;
		}
		return strs;
	}

	/***
	 * 存储储登陆成功的用户名
	 * 
	 * @param val
	 *            用户名
	 */
	public static void setUserNameList(String val) {
		// Moves val to the front of the stored list, dropping any earlier copy and any empty
		// entry, and keeps at most five names. For example, stored "a,b,c,d,e" with val f becomes
		// "f,a,b,c,d", and with val c it becomes "c,a,b,d,e".
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences("usernamelist", Context.MODE_PRIVATE);
		ArrayList<String> list = new ArrayList<String>();
		String strs = "";
		String[] names = sp.getString("username", "").split(",");
		for (int i = 0; i < names.length; i++) {
			if (!names[i].equals("") && !val.equals(names[i])) {
				list.add(names[i]);
			}
		}
		if (list.size() >= 5) {
			list.remove(list.size() - 1);
		}
		list.add(0, val);
		for (int i = 0; i < list.size(); i++) {
			if (i == list.size() - 1) {
				strs += list.get(i);
			} else {
				strs += list.get(i) + ",";
			}
		}
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("username", strs);
		// commit writes synchronously and blocks until the value is saved.
		ed.commit();
	}
	// Replaces the stored list with exactly the given names joined by commas; an empty list stores
	// "".
	public static void delUserName(List<String> userNames) {
		String strs="";
		for (int i = 0; i < userNames.size(); i++) {
			if (i == userNames.size() - 1) {
				strs += userNames.get(i);
			} else {
				strs += userNames.get(i) + ",";
			}
		}
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences("usernamelist", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("username", strs);
		ed.commit();
	}
	public static boolean isEmptyNull(String pStr) {
		// The four-letter text "null" counts as empty, the same as null or "".
		if (TextUtils.isEmpty(pStr) || pStr.equals("null")) {
			return true;
		} else {
			return false;
		}
	}

	
}
