/*
 * Holds one crash report (device identifiers, error text and application type) and persists it
 * with Java object serialisation to a named file under AppConstants.OTHER_LOG_DIR on external
 * storage. save writes the whole object, load rebuilds it, and delete removes the file named by
 * fileName, which save or load records. All file work is skipped when external storage is not
 * mounted.
 */
package com.obvitec.mjuyantickets.bean;

import android.os.Environment;

import com.obvitec.mjuyantickets.kit.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**错误日志 */
public class CrashLogBean implements Serializable{

	/**
	 * 手机IMEI
	 */
	private String imei;
    /** 手机ICCID */
    private String iccid;
    /**手机MAC*/
    private String mac;
    /**错误文本*/
    private String errorText;
    /**产生错误的应用类型*/
    private int appType;
    
    /**
     * 获取IMEI
     * @return
     */
    public String getImei() {
		return imei;
	}

    /**
     * 设置IMEI
     * @param imei
     */
	public void setImei(String imei) {
		this.imei = imei;
	}
	  /**
     * 获取ICCID
     * @return
     */
	public String getIccid() {
		return iccid;
	}

	  /**
     * 设置ICCID
     * @param iccid
     */
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	/**
     * 获取MAC
     * @return
     */
	public String getMac() {
		return mac;
	}

	/**
     * 设置MAC
     * @param mac
     */
	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
     * 获取错误文本
     * @return
     */
	public String getErrorText() {
		return errorText;
	}

	/**
     * 设置错误文本
     * @param errorText
     */
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
	
	/**
     * 获取app类型
     * @return
     */
	public int getAppType() {
		return appType;
	}

	/**
     * 设置app类型
     * @param appType
     */
	public void setAppType(int appType) {
		this.appType = appType;
	}

	/**
	 * 保存到文件
	 * @param file 要保存到的文件名
	 */
    public void save(String file){
		try{
			// When external storage is not mounted, nothing is written and no error is raised.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File saveDir = new File(AppConstants.OTHER_LOG_DIR);
				if(!saveDir.exists()){
					saveDir.mkdirs();
				}
				File saveFile = new File(saveDir,file);
				// fileName is set before writeObject, so it is included in the serialised object
				// as well as used later by delete.
				fileName = file;
				
				FileOutputStream outStream = new FileOutputStream(saveFile);  
				ObjectOutputStream os = new ObjectOutputStream(outStream);
				os.writeObject(this);  
				os.close();
				outStream.close();
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace(); 
		}
	}
    
    /**
     * 从文件加载
     * @param file 要从哪个文件名加载
     * @return
     */
    public static CrashLogBean load(String file){
    	// A fresh empty bean is returned whenever the directory or file is missing, storage is
    	// unmounted, or reading fails; the result is never null.
    	CrashLogBean crashLogBean = new CrashLogBean();
    	try{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File saveDir = new File(AppConstants.OTHER_LOG_DIR);
				if(!saveDir.exists()){
					return crashLogBean;
				}
				
				// This path is built by joining the directory string and the name directly, while
				// save joins them with new File(saveDir, file).
				File loadFile = new File(AppConstants.OTHER_LOG_DIR + file);
				if(!loadFile.exists()){
					return crashLogBean;
				}
				
				FileInputStream inputStream = new FileInputStream(loadFile);
				try {
					ObjectInputStream is = new ObjectInputStream(inputStream);
					crashLogBean = (CrashLogBean) is.readObject();
					// Restores the name used to load the file so that delete can find it again.
					crashLogBean.fileName = file;

					is.close();
				} finally {
					inputStream.close();
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace(); 
		}catch(StreamCorruptedException e)  {  
			e.printStackTrace();    
		}catch(IOException e) {   
			e.printStackTrace();  
		}catch(ClassNotFoundException e)  {   
			e.printStackTrace();   
		}
		
		return crashLogBean;
    }

    /**已保存*/
    private boolean isSaved;
    
    public boolean isSaved() {
		return isSaved;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	/**文件名*/
    private String fileName;
    /**删除文件*/
    public void delete(){
		// Does nothing if storage is unmounted, the directory is missing or the file is absent;
		// the result of File.delete is ignored.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File saveDir = new File(AppConstants.OTHER_LOG_DIR);
			if(!saveDir.exists()){
				return;
			}
			
			File file = new File(AppConstants.OTHER_LOG_DIR + fileName);
			if(!file.exists()){
				return;
			}
			file.delete();
		}
	}
    
}
