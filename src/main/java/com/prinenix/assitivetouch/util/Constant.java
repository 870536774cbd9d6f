/*
 * Shared string constants: two form field names and two endpoint URLs on the same host as ApiList.
 */
package com.prinenix.assitivetouch.util;

public class Constant {
    public static String databaseName = "databaseName";
	public static String appName = "appName";
	public static String BASE_URL = "http://apphost.example/api/getListByType.php";
	public static String GETUPDATE_URL = "http://apphost.example/api/getUpdateList.php";

}
