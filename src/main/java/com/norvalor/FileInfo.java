/*
 * Keeps small settings in files under the app's private files directory, saving each pair as one
 * line joined by "##". Each save method overwrites its file and returns false if writing throws.
 * Each read method returns a map keyed by field name, or null when the file is missing or
 * unreadable or its line cannot be split into the expected parts. Both directions use the platform
 * default charset.
 */
package com.norvalor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FileInfo {

	/**
	 * 保存用户个人信息
	 * 
	 * @param context
	 *            上下文
	 * @param PersonnelNumber
	 *            人员编号
	 * @param PersonnelName
	 *            人员姓名
	 * @return 是否成功
	 */
	public static boolean savePersonnelNumber(Context context,
			String PersonnelNumber, String PersonnelName) {
		boolean flag = false;
		// A new FileOutputStream truncates the file, so each save replaces the earlier pair.
		File file = new File(context.getFilesDir(), "personinfo.ini");

		try {
			FileOutputStream fos = new FileOutputStream(file);
			String subdata = PersonnelNumber + "##" + PersonnelName;
			fos.write(subdata.getBytes());
			fos.close();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 读取用户个人信息
	 * 
	 * @param context
	 *            上下文
	 * @return Map集合
	 */
	public static Map<String, String> getPersonnelNumber(Context context) {
		File file = new File(context.getFilesDir(), "personinfo.ini");
		FileInputStream fis = null;
		Map<String, String> map = null;
		try {
			fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			// The limit -1 keeps a trailing empty field: "123##" splits to ["123", ""], so
			// infos[1] is an empty name rather than an error. An empty file makes readLine return
			// null, and the resulting exception makes the method return null.
			String[] infos = br.readLine().split("##", -1);

			map = new HashMap<String, String>();
			map.put("PersonnelNumber", infos[0]);
			map.put("PersonnelName", infos[1]);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * 保存注册信息
	 * 
	 * @param context
	 *            上下文
	 * @param Registrationdate
	 *            注册日期
	 * @param RegistrationFlag
	 *            注册标志
	 * @return 是否成功
	 */
	public static boolean saveFileUserInfo(Context context, String Registrationdate,
			String RegistrationFlag) {
		boolean flag = false;
		File file = new File(context.getFilesDir(), "userinfo.ini");

		try {
			FileOutputStream fos = new FileOutputStream(file);
			String subdata = Registrationdate + "##" + RegistrationFlag;
			fos.write(subdata.getBytes());
			fos.close();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 读取注册信息
	 * 
	 * @param context
	 *            上下文
	 * @return Map集合
	 */
	public static Map<String, String> getUserInfo(Context context) {
		File file = new File(context.getFilesDir(), "userinfo.ini");
		FileInputStream fis = null;
		Map<String, String> map = null;
		try {
			fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			// Without the -1 limit, trailing empty strings are dropped, so "x##" gives one element
			// and infos[1] throws; the catch then returns null, unlike the other pair readers.
			String[] infos = br.readLine().split("##");

			map = new HashMap<String, String>();
			map.put("Registrationdate", infos[0]);
			map.put("RegistrationFlag", infos[1]);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * 登录信息
	 * 
	 * @param context
	 *            上下文
	 * @param LoginName
	 *            登录名
	 * @param LoginPwd
	 *            登录密码
	 * @return 是否成功
	 */
	public static boolean saveFileLoginInfo(Context context, String LoginName,
			String LoginPwd) {
		boolean flag = false;
		File file = new File(context.getFilesDir(), "logininfo.ini");

		try {
			FileOutputStream fos = new FileOutputStream(file);
			String subdata = LoginName + "##" + LoginPwd;
			fos.write(subdata.getBytes());
			fos.close();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 读取登录信息
	 * 
	 * @param context
	 *            上下文
	 * @return Map集合
	 */
	public static Map<String, String> getLoginInfo(Context context) {
		File file = new File(context.getFilesDir(), "logininfo.ini");
		FileInputStream fis = null;
		Map<String, String> map = null;
		try {
			fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			// Same split rule as getPersonnelNumber: an empty password after the separator is kept
			// as "".
			String[] infos = br.readLine().split("##", -1);

			map = new HashMap<String, String>();
			map.put("LoginName", infos[0]);
			map.put("LoginPwd", infos[1]);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * 保存WCF地址
	 * 
	 * @param context
	 *            上下文
	 * @param Wcfaddress
	 *            URL
	 * @return 是否成功
	 */
	public static boolean saveFileWcfAddress(Context context, String Wcfaddress) {

		boolean flag = false;
		File file = new File(context.getFilesDir(), "wcfaddress.ini");

		try {
			FileOutputStream fos = new FileOutputStream(file);
			// The address is written as is, with no separator or newline, and the reader takes its
			// first line.
			fos.write(Wcfaddress.getBytes());
			fos.close();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 读取WCF地址
	 * 
	 * @param context
	 *            上下文
	 * @return Map集合
	 */
	public static Map<String, String> getWcfAddress(Context context) {
		File file = new File(context.getFilesDir(), "wcfaddress.ini");
		FileInputStream fis = null;
		Map<String, String> map = null;
		try {
			fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			// An empty file gives a null line, which is stored as the value instead of failing, so
			// callers receive a map whose WcfAddress is null.
			String subdata = br.readLine();
			map = new HashMap<String, String>();
			map.put("WcfAddress", subdata);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

}
