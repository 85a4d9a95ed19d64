/*
 * Stores and reads app data in Android SharedPreferences. Each method opens a private preferences
 * file by name, then writes or reads one or more keys, and most writes use commit, which writes
 * synchronously. Login details, user habits, cached JSON, session values, cookies and
 * watched-stock values sit in separate files, and objects or images go in as Base64 text. Save and
 * read methods form pairs that share a file name and key; readers return a default ("", 0, false,
 * or true for first run) when nothing was saved. There is no in-memory state: the files themselves
 * are what the methods share.
 */
package com.zalderia.guge.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * 关于本地存放数据模块
 */
public class SharePreferenceUtil {
	
	
	/**
	 * File name shared by savePreference, the two-argument getData and isCookId, so cookie values
	 * live apart from the login file.
	 */
	public static final String COOKIE = "cookie";
	public static final String SHARE_OBJECT = "OBJECT";
	public static final String SHARE_OBJECT_CONTACT = "contact";
	public static final String SHARE_OBJECT_TAG = "base64";
	/**
	 * Login file name used by saveSharePreferences, saveLoginConnectStaus, clearSharePreferences,
	 * cancelAutoLogin and getLoginInfo. These fields are not final, so reassigning one changes
	 * where every one of those methods reads and writes.
	 */
	public static String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	public static String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	public static String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	public static String SHARE_LOGIN_AUTOLOGIN = "MAP_LOGIN_AUTO";
	public static String SHARE_LOGIN_CONNECT_STATUS = "CONNECT_STATUS";
	public final static String STRING_TAG = "string_tag";
	public final static String STRING_KEY = "string_key";
	private final static String SHARE_SERVER_KEY_TAG= "server_key_tag";
	private final static String SHARE_SERVER_KEY = "server_key";
	
	/**
	 * Habit file holding the read mode, the send-image size and the push flag under the three keys
	 * below it.
	 */
	public static String SHARE_USER_HABIT = "MAP_USER_HABIT";
	public static String SHARE_USER_HABIT_READMODE = "MAP_READMODE";
	public static String SHARE_USER_HABIT_BOOL = "MAP_BOOL";
	public static String SHARE_USER_HABIT_PUSH_ENABLE = "MAP_PUSH";
	public static String SHARE_USER_HABIT_SEND_IMAGE_SIZE = "MAP_IMAGESIZE";
	
	/**
	 * One file caches the user-right, industry and column JSON plus three list caches;
	 * clearAllJson blanks only the three lists.
	 */
	public static String SHARE_JSON_CACHE_TAG = "JSON_CACHE";
	public static String SHARE_JSON_MAINLIST =  "JSON_MAINLIST";
	public static String SHARE_JSON_MYSUBSCRIBE =  "JSON_MYSUBSCRIBELIST";
	public static String SHARE_JSON_MYSTOCK =  "JSON_MYSTOCKLIST";
	public static String SHARE_JSON_USERRIGHT=  "JSON_USERRIGHT";
	public static String SHARE_JSON_INDUSTRY=  "JSON_INDUSTRY";
	public static String SHARE_JSON_COLUMN=  "JSON_COLUMN";
	public static String SHARE_ISFIRSTRUN_TAG=  "ISFIRSTRUN_TAG";
	public static String SHARE_ISFIRSTRUN=  "ISFIRSTRUN";
	/**
	 * The session id and session key each get their own file, so clearing the JSON cache or the
	 * login file leaves them alone.
	 */
	private static String SHARE_JSESSIONID_TAG=  "JSESSIONID_TAG";
	private static String SHARE_JSESSIONID=  "JSESSIONID";
	private static String SHARE_JSESSIONKEY_TAG=  "JSESSIONKEY_TAG";
	private static String SHARE_JSESSIONKEY=  "JSESSIONKEY";
	/**
	 * 存入用户账号密码与是否自动登录
	 * 
	 * @param context
	 * @param saveUserName
	 * @param userName
	 * @param savePassword
	 * @param password
	 * @param autoLogin
	 */
	public static void saveSharePreferences(Context context, boolean saveUserName, String userName, boolean savePassword, String password,
			boolean autoLogin) {
		// Each put opens its own editor and commits on its own, so this is up to three separate
		// disk writes. When saveUserName or savePassword is false, the value already stored is
		// kept rather than cleared, but auto-login is always overwritten.
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		if (saveUserName) {
			share.edit().putString(SHARE_LOGIN_USERNAME, userName).commit();
		}
		if (savePassword) {
			share.edit().putString(SHARE_LOGIN_PASSWORD, password).commit();
		}
		share.edit().putBoolean(SHARE_LOGIN_AUTOLOGIN, autoLogin).commit();
	}
	
	/**
	 * 存入通道连接状态
	 * 
	 * @param context
	 * @param isConnect
	 */
	public static void saveLoginConnectStaus(Context context, boolean isConnect) {
		// The connect status shares the login file, but clearSharePreferences does not reset it.
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		share.edit().putBoolean(SHARE_LOGIN_CONNECT_STATUS,isConnect).commit();
	}
	
	
	
	
	
	/**
	 * 公用保有存储
	 * @param context
	 * @param tag
	 * @param key
	 * @param vaule
	 */
	public static void saveString(Context context,String tag ,String key,String vaule){
		// Generic pair with getString: tag names the file, key the entry, and both must match for
		// a read to find the value.
		SharedPreferences share = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		share.edit().putString(key, vaule).commit();
	}
	
	/**
	 * 公用保有获取
	 * @param context
	 * @param tag
	 * @param key
	 */
	public static String getString(Context context,String tag ,String key){
		SharedPreferences share = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		// A missing key yields "", which a caller cannot tell apart from a stored empty string.
		return share.getString(key, "");
	}
	
	/**
	 * 公用保有存储
	 * @param context
	 * @param tag
	 * @param key
	 * @param vaule
	 */
	public static void saveInt(Context context,String tag ,String key,int vaule){
		SharedPreferences share = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		share.edit().putInt(key, vaule).commit();
	}
	
	/**
	 * 公用保有获取
	 * @param context
	 * @param tag
	 * @param key
	 */
	public static int getInt(Context context,String tag ,String key){
		SharedPreferences share = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		// A missing key yields 0, the same as a stored 0.
		return share.getInt(key, 0);
	}
	
	/**
	 * 清空用户账号密码
	 * @param context
	 */
	public static void clearSharePreferences(Context context) {
		// Writes empty strings instead of removing the keys, so getLoginInfo afterwards returns ""
		// for both fields, just as if nothing had ever been saved.
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_LOGIN_USERNAME,"").commit();
		share.edit().putString(SHARE_LOGIN_PASSWORD,"").commit();
		share.edit().putBoolean(SHARE_LOGIN_AUTOLOGIN,false).commit();
	}
	
	/**
	 * 取消自动登录
	 * @param context
	 */
	public static void cancelAutoLogin(Context context) {
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		share.edit().putBoolean(SHARE_LOGIN_AUTOLOGIN,false).commit();
	}
	
	/**
	 * 保存默认读取的报告模式
	 * @param context
	 * @param code
	 */
	public static void saveReadMode(Context context,int code){
		// The code can be read back with getInt(context, SHARE_USER_HABIT,
		// SHARE_USER_HABIT_READMODE), which returns 0 when unset.
		SharedPreferences share = context.getSharedPreferences(SHARE_USER_HABIT, Context.MODE_PRIVATE);
		share.edit().putInt(SHARE_USER_HABIT_READMODE,code).commit();
	}
	
	/**
	 * 保存默认发送图片的大小
	 * @param context
	 * @param code
	 */
	public static void saveSendImageSize(Context context,int code){
		SharedPreferences share = context.getSharedPreferences(SHARE_USER_HABIT, Context.MODE_PRIVATE);
		share.edit().putInt(SHARE_USER_HABIT_SEND_IMAGE_SIZE,code).commit();
	}
	
	/**
	 * 保存默认开启推送
	 * @param context
	 * @param bool
	 */
	public static void savePushEnable(Context context,boolean bool){
		SharedPreferences share = context.getSharedPreferences(SHARE_USER_HABIT, Context.MODE_PRIVATE);
		share.edit().putBoolean(SHARE_USER_HABIT_PUSH_ENABLE,bool).commit();
	}
	/**
	 * 获取是否开启推送
	 * @param context
	 * @return
	 */
	public static boolean getPushEnable(Context context){
		SharedPreferences share = context.getSharedPreferences(SHARE_USER_HABIT, Context.MODE_PRIVATE);
		// Defaults to false, so push counts as off until savePushEnable(true) has run.
		return share.getBoolean(SHARE_USER_HABIT_PUSH_ENABLE, false);
	}
	
	/**
	 * 保存所有权限Json
	 * @param context
	 * @param jsonStr
	 */
	public static void saveUserRight(Context context,String jsonStr){
		// Stored in the JSON cache file, but clearAllJson does not blank this key.
		SharedPreferences share = context.getSharedPreferences(SHARE_JSON_CACHE_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_JSON_USERRIGHT,jsonStr).commit();
	}
	
	/**
	 * 返回所有权限Json
	 * @param context
	 * @return
	 */
	public static String getUserRight(Context context){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSON_CACHE_TAG, Context.MODE_PRIVATE);
		return share.getString(SHARE_JSON_USERRIGHT, "");
	}
	
	public static void saveJsessionid(Context context,String jsonStr){
		// Paired with getJsessionid, which returns "" until this has run.
		SharedPreferences share = context.getSharedPreferences(SHARE_JSESSIONID_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_JSESSIONID,jsonStr).commit();
	}
	
	public static String getJsessionid(Context context){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSESSIONID_TAG, Context.MODE_PRIVATE);
		return share.getString(SHARE_JSESSIONID, "");
	}
	
	
	public static void saveJsessionKey(Context context,String jsonStr){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSESSIONKEY_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_JSESSIONKEY,jsonStr).commit();
	}
	
	public static String getJsessionKey(Context context){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSESSIONKEY_TAG, Context.MODE_PRIVATE);
		return share.getString(SHARE_JSESSIONKEY, "");
	}
	/**
	 * 保存所有行业Json
	 * @param context
	 * @param jsonStr
	 */
	public static void saveIndustry(Context context,String jsonStr){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSON_CACHE_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_JSON_INDUSTRY,jsonStr).commit();
	}
	
	/**
	 * 返回所有行业Json
	 * @param context
	 * @return
	 */
	public static String getIndustry(Context context){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSON_CACHE_TAG, Context.MODE_PRIVATE);
		return share.getString(SHARE_JSON_INDUSTRY, "");
	}
	
	/**
	 * 保存所有专栏Json
	 * @param context
	 * @param jsonStr
	 */
	public static void saveColumn(Context context,String jsonStr){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSON_CACHE_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_JSON_COLUMN,jsonStr).commit();
	}
	
	/**
	 * 返回所有专栏Json
	 * @param context
	 * @return
	 */
	public static String getColumn(Context context){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSON_CACHE_TAG, Context.MODE_PRIVATE);
		return share.getString(SHARE_JSON_COLUMN, "");
	}
	/**
	 * 保存上次Json
	 * @param context
	 * @param jsonStr
	 */
	public static void saveLastMainListJson(Context context,String jsonStr){
		// This list cache and the two after it are the keys clearAllJson resets to "".
		SharedPreferences share = context.getSharedPreferences(SHARE_JSON_CACHE_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_JSON_MAINLIST,jsonStr).commit();
	}
	/**
	 * 保存上次Json
	 * @param context
	 * @param jsonStr
	 */
	public static void saveLastMySubstribesListJson(Context context,String jsonStr){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSON_CACHE_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_JSON_MYSUBSCRIBE,jsonStr).commit();
	}
	/**
	 * 保存上次Json
	 * @param context
	 * @param jsonStr
	 */
	public static void saveLastMyStockListJson(Context context,String jsonStr){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSON_CACHE_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_JSON_MYSTOCK,jsonStr).commit();
	}
	
	/**
	 * 获取用户登录数据
	 * 
	 * @param context
	 * @return
	 */
	public static Map<String, String> getLoginInfo(Context context) {
		// The map keys are "email" and "password"; missing values come back as "", so callers must
		// check for emptiness rather than null.
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		String userName = share.getString(SHARE_LOGIN_USERNAME, "");
		String password = share.getString(SHARE_LOGIN_PASSWORD, "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", userName);
		map.put("password", password);
		return map;
	}
	
	/**
	 * The tag serves as both file name and key, so get_Boolean must be given the same tag to read
	 * this value back.
	 */
	public static void save_Boolean(Context context,boolean bool,String tag){
		SharedPreferences share = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		share.edit().putBoolean(tag, bool).commit();
	}
	
	public static boolean get_Boolean(Context context,String tag){
		SharedPreferences share = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		return share.getBoolean(tag, false);
	}
	
	public static void saveFirstRun(Context context,boolean bool){
		SharedPreferences share = context.getSharedPreferences(SHARE_ISFIRSTRUN_TAG, Context.MODE_PRIVATE);
		share.edit().putBoolean(SHARE_ISFIRSTRUN, bool).commit();
	}
	
	public static boolean getIsFirstRun(Context context){
		SharedPreferences share = context.getSharedPreferences(SHARE_ISFIRSTRUN_TAG, Context.MODE_PRIVATE);
		// The default is true, so a fresh install reports a first run until saveFirstRun(false) is
		// called.
		return share.getBoolean(SHARE_ISFIRSTRUN, true);
	}
	
	/**
	 * Sets the three list caches to "" rather than removing them; the user-right, industry and
	 * column entries stay.
	 */
	public static void clearAllJson(Context context){
		SharedPreferences share = context.getSharedPreferences(SHARE_JSON_CACHE_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_JSON_MAINLIST,"").commit();
		share.edit().putString(SHARE_JSON_MYSUBSCRIBE,"").commit();
		share.edit().putString(SHARE_JSON_MYSTOCK,"").commit();
	}
	
	
	/**
	 * The arguments run jsonStr, name, key, while getData takes name before key; mixing them up
	 * writes to the wrong file.
	 */
	public static void saveData(Context context,String jsonStr, String name,String key) {
		SharedPreferences share = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		share.edit().putString(key,jsonStr).commit();
	}
	
	public static String getData(Context context,String name,String key) {
		SharedPreferences share = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// The three-argument getData reads any file; the two-argument overload further down always
		// reads the cookie file.
		return share.getString(key, "");
	}
	
	/**
	 * 存储oauth认证信息
	 * @param context
	 * @param obj
	 * @param key
	 */
	public static void saveOAuth(Context context,Object obj, String key) {
		// The file name matches SHARE_OBJECT_TAG, and readOAuth and deleteAuth use the same file.
		SharedPreferences share = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		    //保存前将对象进行序列化
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    // Java serialization needs obj to implement Serializable; otherwise writeObject throws
		    // NotSerializableException, an IOException that the empty catch swallows, and nothing
		    // is stored. The log call after the try runs either way.
		    try {
				ObjectOutputStream oos = new ObjectOutputStream(baos);
			    oos.writeObject(obj);
			    // SharedPreferences holds only strings, so the serialized bytes are Base64-encoded
			    // into text before storing.
			    String oAuth_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
			    SharedPreferences.Editor ed = share.edit();
			    ed.putString(key, oAuth_Base64);
			    //提交
			    ed.commit();
			} catch (IOException e) {
			}
			Log.i("ok", "存储成功");
	}
	/**
	 * 读取oauth认证信息
	 */
	public static Object readOAuth(Context context,String key) {
		Object obj = null;
		SharedPreferences share = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		// With no saved key the string is "", decoding gives an empty array, and the
		// ObjectInputStream constructor fails to read a stream header; the IOException catch then
		// leaves obj as null.
		String myoauth_base64 = share.getString(key,"");			
		//将base64格式字符串还原成byte数组
		byte[] base64Bytes = Base64.decodeBase64(myoauth_base64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream bis;
		try {
			bis = new ObjectInputStream(bais);
			try {
				// The stored class must be loadable when reading; a ClassNotFoundException leaves
				// obj null.
				obj =  bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * 删除用户认证
	 * @param context
	 * @param key
	 */
	public static void deleteAuth(Context context,String key) {
		try {
			SharedPreferences share = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = share.edit();
			// Removes only this key from the "base64" file; other stored objects stay.
			ed.remove(key);
			ed.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static final String ICON_IMG_OBJECT = "icondate";

	public static final String ICON_IMG_OBJECT_KEY = "icondatekey";

	/**
	 * 用户头像的保存--数据类型：二进制/String
	 * @param bit
	 * @param activity
	 */
	public static void saveUserIconImg(Bitmap bit, Context activity) {
		// The avatar has a single slot, "icondatekey" in file "icondate", so each save replaces
		// the previous image.
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				ICON_IMG_OBJECT, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sharedPreferences.edit();
		// 将Bitmap转换为byte[]
		byte[] mBitmapBytes;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 50 is lossy, so the image read back differs from the Bitmap passed in.
		bit.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		// 缓存索引信息
		String mBitmapString;
		mBitmapBytes = baos.toByteArray();
		mBitmapString = new String(Base64.encodeBase64(mBitmapBytes));

		ed.putString(ICON_IMG_OBJECT_KEY, mBitmapString);
		ed.commit();
	}

	public static void readUserIconImg(Context activity, ImageView imageView) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				ICON_IMG_OBJECT, Context.MODE_PRIVATE);
		String mBitmapString = sharedPreferences.getString(ICON_IMG_OBJECT_KEY,
				"");
		// 把base64的字符重新转换为byte[]
		byte[] mBitmapBytes = null;
		// Decodes the slot written by saveUserIconImg and hands the bytes to a Drawable for the
		// view.
		mBitmapBytes = Base64.decodeBase64(mBitmapString.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(mBitmapBytes);
		imageView.setImageDrawable(Drawable.createFromStream(bais,
				"product_image"));
	}

	public static final String USER_ICON_IMG_OBJECT = "usericondate";

	public static final String USER_ICON_IMG_OBJECT_KEY = "usericondatekey";

	public static final String USER_ICON_OBJECT = "usericon";

	 /**
	  * bitmap图片保存
	  * @param bitmap
	  * @param c
	  */
	 public static void Write_Image(Bitmap bitmap,Context c) throws Throwable {
		 	// Single slot, "image" in file "complex", read back by Read_Image.
		 	SharedPreferences sharedPreferences = c.getSharedPreferences("complex", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sharedPreferences.edit();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality argument 50 here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos); 
			String img= new String(Base64.encodeBase64(baos.toByteArray()));
			ed.putString("image",img);
			ed.commit();
			baos.close();
	 }
	 
	 
	 
	 
	 /**
	  * bitmap图片读取
	  * @param c
	  */
	 public static Bitmap Read_Image(Context c) throws Throwable {
		 SharedPreferences sharedPreferences = c.getSharedPreferences("complex", Context.MODE_PRIVATE);
		 String img = sharedPreferences.getString("image","");
		 byte[] mBitmapBytes = null;
		 mBitmapBytes = Base64.decodeBase64(img.getBytes());
		 ByteArrayInputStream bais = new ByteArrayInputStream(mBitmapBytes);
		 // BitmapFactory returns null when the bytes cannot be decoded, for example when nothing
		 // has been saved and the array is empty.
		 Bitmap bitmap = BitmapFactory.decodeByteArray(mBitmapBytes,0,mBitmapBytes.length); 
		 Drawable.createFromStream(bais, "image");
		 bais.close();
		 return bitmap;  
	 }
	 /**
	  * 保存cookie数据
	  * @param context
	  * @param id_key
	  * @param id
	  */
	 public  static void  savePreference(Context context ,String id_key,String id){
			// The caller picks the key; isCookId checks specifically the key "cookieid".
			SharedPreferences preference = context.getSharedPreferences(COOKIE, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = preference.edit();
			ed.putString(id_key, id);
			ed.commit();
	 }
	 private static final String SHARE_CHOICE_STOCK_TAG = "choiceStkcode";
	 /**
	  * 保存自选股数据
	  * @param context
	  * @param id_key
	  * @param id
	  */
	 public  static void  savePreferenceChicoe(Context context ,String id_key,String id){
			// The watched-stock file, read back by getPreferenceChoice and isChoiceBuy.
			SharedPreferences preference = context.getSharedPreferences(SHARE_CHOICE_STOCK_TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = preference.edit();
			ed.putString(id_key, id);
			ed.apply();
			ed.commit();
	 }
	 
	 public  static String  getPreferenceChoice(Context context ,String choicestkode){
			SharedPreferences preference = context.getSharedPreferences(SHARE_CHOICE_STOCK_TAG, Context.MODE_PRIVATE);
		    return preference.getString(choicestkode, "");
	 }
	 
	 
	 
	 public  static   boolean isChoiceBuy(Context context){
		 	SharedPreferences preference = context.getSharedPreferences(SHARE_CHOICE_STOCK_TAG, Context.MODE_PRIVATE);
		 	Log.d("cook", preference.getString("choiceBuy", ""));
		 	// True only for a stored non-empty value other than the literal text "null": "" gives
		 	// false, "null" gives false, "abc" gives true.
		 	if(preference.getString("choiceBuy", "")!=null 
		 			&&	!preference.getString("choiceBuy", "").equals("")
		 			&&  !preference.getString("choiceBuy", "").equals("null")){
		 		return true;
		 	}else{
		 		return false;
		 	}
	 }
	 
	 
	 
	 
	 
	 
	 
	 
	 public  static String  getData(Context context,String key){
	    	// Reads from the cookie file, pairing with savePreference.
	    	SharedPreferences preference = context.getSharedPreferences(COOKIE, Context.MODE_PRIVATE);
	    	return preference.getString(key, "");
	 }
	 
	 public  static   boolean isCookId(Context context){
		 	SharedPreferences preference = context.getSharedPreferences(COOKIE, Context.MODE_PRIVATE);
		 	// The same test as isChoiceBuy, applied to "cookieid" in the cookie file.
		 	if(preference.getString("cookieid", "")!=null 
		 			&&	!preference.getString("cookieid", "").equals("")
		 			&&  !preference.getString("cookieid", "").equals("null")){
		 		return true;
		 	}else{
		 		return false;
		 	}
	 }
}
