/*
 * Builds a directory path string for a storage category, preferring external storage when it is
 * mounted and using internal storage otherwise, then appending an optional sub-directory. getDir
 * dispatches on TYPE to three private resolvers, each of which calls isSDAvailable itself. Paths
 * are only composed here; nothing creates the directories on disk.
 */
package com.alnetro.application;

import android.content.Context;
import android.os.Environment;

/**
 * 系统的目录
 *
 */
public class FileUtils {

	/**
	 * <br/>功能简述:获取手机系统的目录
	 * <br/>注意:如果没有SD卡则默认返回手机内部的存储路径
	 * @return 返回SD卡路径如果没有SD卡则返回手机内部存储的路径
	 */
	public static String getDir(Context context,String subDir,TYPE type) {
		// A null type is treated as CACHE, so callers can omit the category.
		if(type==null){
			type=TYPE.CACHE;
		}
		String path;
		switch(type){
		case CACHE:
			path=getCacheDir(context, subDir);
			break;
		case PERSITENT_PRIVATE:
			path=getPrivatePersistentDir(context, subDir);
			break;
		case PERSISTENT_SD:
			path=getExternalPublicDir(subDir);
			// The public external directory yields null when storage is not mounted, so this case
			// falls back to the cache path, which is then internal.
			if(path==null){
				path=getCacheDir(context, subDir);
			}
			break;
		default:
			path=getCacheDir(context, subDir);
			break;
		}
		return path;
	}
	
	private static String getCacheDir(Context context,String subDir){
		String path;
		if(isSDAvailable()){
			path=context.getExternalCacheDir().getAbsolutePath();
		}else{
			path=context.getCacheDir().getAbsolutePath();
		}
		if(subDir!=null){
			// The sub-directory is joined with a single slash, e.g. a cache dir ending in /cache
			// plus "img" gives /cache/img; a subDir with a leading slash would produce a double
			// slash.
			path+="/"+subDir;
		}
		return path;
	}
	
	private static String getPrivatePersistentDir(Context context,String subDir){
		String path;
		if(isSDAvailable()){
			path=context.getExternalFilesDir(null).getAbsolutePath();//存储在sd卡上
		}else{
			path=context.getFilesDir().getAbsolutePath();//存储在手机内部
		}
		if(subDir!=null){
			path+="/"+subDir;
		}
		return path;
	}
	
	/**
	 * 获取SD卡上公用目录
	 * @param subDir 子目录，可为null
	 * @return null表示不存在SD卡
	 */
	private static String getExternalPublicDir(String subDir){
		String path=null;
		if(isSDAvailable()){
			path=Environment.getExternalStorageDirectory().getAbsolutePath();
			if(subDir!=null){
				path+="/"+subDir;
			}
		}
		return path;
	}
	
	/**
	 * Returns true only when the external storage state equals MEDIA_MOUNTED, so a read-only mount
	 * counts as unavailable and sends callers to internal storage.
	 */
	private static boolean isSDAvailable(){
		// 得到当前外部存储设备的状态（SDCard）
		String state = Environment.getExternalStorageState();
		// 判断SD卡是否存在
		boolean sDCardExist = Environment.MEDIA_MOUNTED.equals(state)?true:false;
		// 判断是否SDCard可写
		boolean sDCardReadable = false;
		if (sDCardExist){
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				sDCardReadable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				sDCardReadable = false;
			} else {
				sDCardReadable = false;
			}
		}
		// SD卡可用时返回true
		boolean useSD = false;
		if (sDCardExist && sDCardReadable) {
			useSD = true;
		}
		return useSD;
	}
	
	/**
	 * 目录的类型
	 */
	public static enum TYPE{
		CACHE,//缓存目录
		PERSITENT_PRIVATE,//应用私有目录，有SD卡时在SD卡上，否则在手机内部
		PERSISTENT_SD,//SD卡公共目录，无SD卡时使用缓存目录
		
	};
	
}
