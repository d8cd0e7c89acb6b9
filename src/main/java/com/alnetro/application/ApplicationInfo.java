package com.alnetro.application;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Device and app details are captured once in the constructor. The getters return that snapshot
 * and never re-read the system.
 */
public class ApplicationInfo {
	private String TAG = "ApplicationInfo";
	
	String osType;
	String osVersion;
	String deviceModel;
	String deviceCpu;	
	String appName;
	String appID;
	String deviceId;
	String haierAPPName;
	String sdkVersion;
	String serverUri;
	
	public ApplicationInfo(Context context, String serverUri){
		osType = "Android";
		osVersion = Build.VERSION.RELEASE;
		
		deviceModel = Build.MODEL;
		deviceCpu = Build.CPU_ABI;
		
		appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		appID = context.getPackageName();
		
		TelephonyManager tm   =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device id needs the READ_PHONE_STATE permission.
        deviceId = tm.getDeviceId(); 
        
        this.serverUri = serverUri;
        
        Properties prop = new Properties();
        // read haierAPPName from asset
  		// fall back to the application id if no property in the asset
        try (InputStream configIS = context.getAssets().open("AlneTro.properties")) {
    		prop.load(configIS);
    		if(prop.get("HaierAPPName") != null){
    			haierAPPName = prop.get("HaierAPPName").toString(); 
    		}else{
    			haierAPPName =  appID;
    		}
		} catch (IOException e) {
			// A missing AlneTro.properties asset falls back to the package name, the same as a
			// missing HaierAPPName key.
			haierAPPName =  appID;
		}                                                                                                                                                                                                                             
	}
	
	public String getOsType() {
		return osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceCpu() {
		return deviceCpu;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppID() {
		return appID;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	public String getHaierAPPName() {
		return haierAPPName;
	}
	
	public String getServerUri(){
		return serverUri;
	}

	/**
	 * Stays null until initLog finds SDKVersion in the SDK properties file.
	 */
	public String getSdkVersion() {
		return sdkVersion;
	}
	
	/**
	 * 根据类名获取jar包内载入的配置文件
	 * @param callerClassName	调用的类名，必须完整包路径
	 * @param sdkPrefixName		SDK的名称, 注意：传入的参数必须类似 AlneTro_MqttService，而不是HaierSDK_MqttService.properties
	 * @param context			Activity上下文类型
	 */
	public static String getServerUri(String callerClassName,String sdkPrefixName,Context context) {
		 /**
		 * first read Haier+SDKName_ServerURL from asset
		 * then read Haier+SDKName_ServerURL in the SDK jar package if no property in the asset
		 */
		 String serverUriKey = sdkPrefixName + "_ServerURL";
		 // Example: sdkPrefixName "AlneTro_MqttService" looks up the key
		 // "AlneTro_MqttService_ServerURL". An asset value takes precedence over the value in the
		 // jar.
		 Properties prop = new Properties();
		 String uri = null;
		 String uriFromLocal = null;
		 try (InputStream configIS = context.getAssets().open("AlneTro.properties")) {
		        prop.load(configIS);
		        if(prop.get(serverUriKey) != null){
		        	uri = prop.get(serverUriKey).toString();
		        }
		 } catch (IOException e) {}
		 
		 /**
		 * load AlneTro properties configuration file in the library 
		 */
		 InputStream is = null;
	     // If the class is not found, is stays null, and the not-exist exception below is thrown.
	     try {
	    	 	is = Class.forName(callerClassName).getResourceAsStream(sdkPrefixName + ".properties");
		 } catch (ClassNotFoundException e1) {
			 // fatal exceptions
			 e1.printStackTrace();
		 }      
		 	
		 // The jar properties file must exist even when the asset already supplies the URI.
		 // Otherwise a RuntimeException is thrown.
		 if (is != null) {
				 try (InputStream in = is) {
				        // prop still holds the asset entries, so a key missing from the jar file
				        // can read back the asset value. The outcome is unchanged, because uri
				        // already wins.
				        prop.load(in);
				        if(prop.get(serverUriKey) != null){
				        	uriFromLocal = prop.get(serverUriKey).toString();
				        }
				 } catch (IOException e) {}
		 }else{
				 throw new RuntimeException(sdkPrefixName + ".properties is not exist!");
		 }
		 
		 // Throws only when neither the asset nor the jar file defines the key.
		 if(uri == null){
			 if(uriFromLocal == null){
				 throw new RuntimeException(serverUriKey + "is not configed");
			 }
			 uri = uriFromLocal;
		 }
		 return uri;
	}
	
	/**
	 * 初始化日志记录
	 * @param callerClassName	调用的类名，必须完整包路径
	 * @param sdkPrefixName		SDK的名称, 注意：传入的参数必须类似 AlneTro_MqttService，而不是HaierSDK_MqttService.properties
	 * @param context			Activity上下文类型
	 */
	public void initLog(String callerClassName,String sdkPrefixName,Context context){
		// load AlneTro properties configuration file in the library 
		 InputStream is = null;
	     try {
	    	 	is = Class.forName(callerClassName).getResourceAsStream(sdkPrefixName + ".properties");
		 } catch (ClassNotFoundException e1) {
			 e1.printStackTrace();
			 return;
		 }      
		 
		 Properties prop = new Properties();
		 try (InputStream in = is) {
			 // sdkVersion is set only when the key exists. A read failure returns before analytics
			 // are enabled.
			 prop.load(in);
			 if(prop.getProperty("SDKVersion") != null){
				 sdkVersion = prop.getProperty("SDKVersion");
			 }
		 } catch (IOException e) {
			 return;
		 }
		 
		 // enable Worklight logging and analytics through reflection, if the library is present
		 try {
			 // Worklight is reached by reflection so the SDK runs without it. Any failure,
			 // including a missing class, is ignored.
			 Class<?> loggerClass = Class.forName("com.worklight.common.Logger");
			 Class<?> analyticsClass = Class.forName("com.worklight.common.WLAnalytics");
			 Method setContext = loggerClass.getMethod("setContext", Context.class);
			 Method enable = analyticsClass.getMethod("enable");
			 setContext.invoke(null, context);
			 enable.invoke(null);
		 } catch (Exception e) {}
	}
	
	/**
	 * 记录SDK使用信息并发送
	 * @param sdkName		SDK的名称
	 * @param sdkVersion	SDK的版本
	 */
	public void analysis(String sdkName, String sdkVersion){
		JSONObject additionalMetadata = new JSONObject();
		try {
			additionalMetadata.put("sdkName", sdkName);
			additionalMetadata.put("sdkVersion", sdkVersion);
			// The metadata is always written to logcat. Without Worklight, this log line is all
			// that happens.
			Log.i(TAG, additionalMetadata.toString());
			Class<?> analyticsClass = Class.forName("com.worklight.common.WLAnalytics");
			Method log = analyticsClass.getMethod("log", String.class, JSONObject.class);
			Method send = analyticsClass.getMethod("send");
			log.invoke(null, "sdkAnalytics", additionalMetadata);
			send.invoke(null);
		} catch (Exception e) {}
	}

}
