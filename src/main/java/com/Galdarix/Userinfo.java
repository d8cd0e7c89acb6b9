/*
 * Keeps login credentials and server and app settings in static fields, so every part of the
 * process reads and writes one shared copy through the static getters and setters. No field has an
 * initializer, so each value stays null until its setter runs. Each getter returns its field as
 * stored, and each setter overwrites it with no checks.
 */
package com.Galdarix;

import android.app.Application;

/**
 * Extends Application but holds nothing on the instance, so the values are reachable without a
 * Context and last as long as the class stays loaded.
 */
public class Userinfo extends Application {
	
	public static String UrlEncoded;
	public static String user_name;
	public static String password;
	public static String auth;
	public static String source;
	
	public static String SvnServer;
	public static String SvnServerBackup;
	public static String PackageNames;
	public static String HomeActivity;
	
	public static String getUrlEncoded() {
		return UrlEncoded;
	}

	public static void setUrlEncoded(String urlEncoded) {
		UrlEncoded = urlEncoded;
	}

	public static String getUser_name() {
		return user_name;
	}

	public static void setUser_name(String user_name) {
		Userinfo.user_name = user_name;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		Userinfo.password = password;
	}

	public static String getAuth() {
		return auth;
	}

	public static void setAuth(String auth) {
		Userinfo.auth = auth;
	}

	public static String getSource() {
		return source;
	}

	public static void setSource(String source) {
		Userinfo.source = source;
	}

	public static String getSvnServer() {
		return SvnServer;
	}

	public static void setSvnServer(String svnServer) {
		SvnServer = svnServer;
	}

	public static String getSvnServerBackup() {
		return SvnServerBackup;
	}

	public static void setSvnServerBackup(String svnServerBackup) {
		SvnServerBackup = svnServerBackup;
	}

	public static String getPackageNames() {
		return PackageNames;
	}

	public static void setPackageNames(String packageName) {
		PackageNames = packageName;
	}

	public static String getHomeActivity() {
		return HomeActivity;
	}

	public static void setHomeActivity(String homeActivity) {
		Userinfo.HomeActivity = homeActivity;
	}
}
