/*
 * Sends HTTP requests from Android screens to one backend through the Apache HttpClient classes,
 * and shares a single cookie store so that cookies set by one response go out on later requests.
 * Each request method first checks connectivity, builds a fresh AndroidHttpClient, rewrites the
 * URL scheme from a saved preference, adds app identification headers and, where asked, a signed
 * session header, and then closes the client in finally. String methods return the body on 200 and
 * null otherwise. Streaming methods hand the response stream to an HttpCallback. SSL failures are
 * rethrown, while other failures show a network error dialog first.
 */
package com.zalderia.guge.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Proxy;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.zalderia.guge.android.activity.LoginActivity;
import com.zalderia.guge.android.security.SignUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * 30 * 1000 = 30000 ms; most methods use it as the "http.socket.timeout" parameter, and
	 * uploadMyAdvise also uses it as the connect timeout.
	 */
	private final static int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒钟
	/**
	 * Read only by uploadMyAdvise, which sets it as the socket read timeout.
	 */
	private final static int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时时间30秒钟

	private static HttpUtil httpUtil;

	/**
	 * Lazily creates the single instance; every field in the class is static, so the instance
	 * holds no state of its own.
	 */
	public static HttpUtil instance() {
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
		}
		return httpUtil;
	}
	/**
	 * Shared by every request that executes with basicHttpContext, so a cookie received on login
	 * is sent on all later calls made with that context.
	 */
	public static CookieStore cookieStore;
	public static BasicHttpContext basicHttpContext;
	static {
		// Both fields are still null when the class initializes, so these objects are always
		// created here exactly once.
		if (cookieStore == null) {
			cookieStore = new BasicCookieStore();
		}
		if (basicHttpContext == null) {
			basicHttpContext = new BasicHttpContext();
		}

		// 设置后，一次请求后的所有cookie会在后来的请求中自动使用。
		basicHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}
	/**
	 * Both are read on every getHttpClient call to build the user agent, so values set before a
	 * request are the ones that go out; the defaults are 0 and an empty string.
	 */
	public static int versionCode = 0;
	public static String phoneNumber ="";
	public static final String APP_ID_ANDROID = "1005";
	public static final String CUSTOMER_ID="1";
	/**
	 * Header names are paired with the values above in addRequestHeaders and getPostRequest;
	 * getContent and getContentContanue send only APPID_HEADER and the optional session header.
	 */
	public final static String APPID_HEADER="X-SINITEK-APPID";
	public final static String SESSIONID_HEADER="X-SINITEK-SESSIONID";
	public final static String APPID_HEADER_JPUSH="X-TOPRS-JPUSH-ID";
	public final static String APPID_HEADER_CUSTOMER="X-TOPRS-CUSTOMER";
	public final static String APPID_SERIAL_NUMBER="X-TOPRS-TOKEN-ID";
	public final static String APPID_SERIALNUMBER_NUMBER="X-SINITEK-SERIALNUMBER";
	/**
	 * The endpoint strings below are concatenated once at class initialization, so assigning
	 * BASEURL later does not change them.
	 */
	public static String BASEURL = "https://www.service.example/";//服务器地址
	public static String USER ="user";
	/**
	 * For example, this evaluates to BASEURL + "user" + "/checkMobile.json".
	 */
	public static String VERTIFICATIONPHONE =BASEURL+USER+"/checkMobile.json";//检查手机号
	public static String GAINVERTIFICATIONPHONE  =BASEURL+USER+"/genMobileConfirmCode.json";//获取验证码
	public static String CHECKVERTIFICATIONPHONE =BASEURL+USER+"/checkMobileConfirm.json";//验证验证码
	
	public static String REGISTERLOGIN =BASEURL+USER+"/login.json";
	public static String REGISTER =BASEURL+USER+"/register.json";

	/**
	 * Returns the body on 200. On 302 it returns the Location value unless that value triggers a
	 * forced logout. It returns null when offline, on other statuses, on 500 (after logging the
	 * body), or after a non-SSL failure.
	 */
	public static String getPostRequest(Context activityContext, String url, Map<String, String> params, boolean beforeLogin) throws Exception,SSLException,
			SocketTimeoutException {
		if (Tool.instance().isNetworkUnavailable(activityContext)) {
			return null;
		}
		// Replaces the calling thread's StrictMode policy with one that detects disk and network
		// access, on API levels above GINGERBREAD_MR1 only.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().build());
		}
		// checkNeedSSL may swap http for https or back, so the scheme in url is only a hint.
		HttpPost httppost = new HttpPost(checkNeedSSL(activityContext, url));

		// A new client is built for each call and closed in finally; nothing is pooled between
		// requests.
		AndroidHttpClient httpclient = getHttpClient(activityContext);
		httpclient.getParams().setParameter("http.socket.timeout", new Integer(REQUEST_TIMEOUT));
		try {
			httppost.addHeader(APPID_HEADER, APP_ID_ANDROID);
			httppost.addHeader(APPID_HEADER_CUSTOMER,CUSTOMER_ID);
			httppost.addHeader(APPID_HEADER_JPUSH,ConsValue.REGISTERID);
			httppost.addHeader(APPID_SERIALNUMBER_NUMBER, ConsValue.IMEI);
			httppost.addHeader(APPID_SERIAL_NUMBER,ConsValue.IMEI);
			// The session header is added only when a session value is already stored. getLogin
			// instead decides this through its beforeLogin flag.
			if(!ConsValue.SESSIONID_VALUE.equals("")){
				httppost.addHeader(SESSIONID_HEADER,getSessionidHeader());
			}
			// Pairs follow the map's keySet order; a null map gives an empty form body.
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			if (params != null) {
				for(String key : params.keySet()){
					paramList.add(new BasicNameValuePair(key, params.get(key)));
				}
			}

			// Values are form-encoded as UTF-8, so {q: "a b"} is sent as "q=a+b".
			httppost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
			
			setProxy(activityContext, httpclient);
			// Executing with basicHttpContext makes the shared cookie store both supply and
			// receive cookies.
			HttpResponse response = httpclient.execute(httppost, basicHttpContext);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY){// 302时取Location头，并检查会话是否超时
			       String result = "";
			       for(Header header:response.getAllHeaders()){  
			              if(header.getName().equals("Location")){  
			                  result=header.getValue();  
			           }  
			       }  
				       if(isCheckSeesionOutTime(activityContext,result)){
				    	   return result;
				       }else{
				    	   return null;
				       }
			}else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR){
				// After logging, control falls through to the final return null.
				String errorBody = EntityUtils.toString(response.getEntity());
				Log.e("", errorBody);
			} else {
				return null;
			}
		} catch (SSLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			if (httppost != null) {
				httppost.abort();
			}
			Tool.instance().showNetworkErrorDialog(activityContext, e.getMessage());
		} finally {
			if (httpclient != null) {
				httpclient.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns true when result may be passed on to the caller. For
	 * '{"check_session_status":1,"message":"m"}' it clears auto login and stored JSON, opens
	 * LoginActivity with MESSAGE "m" and session_out true, and returns false. activityContext must
	 * be an Activity for the cast below.
	 */
	static boolean isCheckSeesionOutTime(Context activityContext ,String result) {
		// The cheap substring test skips JSON parsing for ordinary bodies, which pass straight
		// through.
		if(result==null||result.indexOf("check_session_status")==-1){
			return true;
		}
		Map<String, Object> resultMap = JsonConvertor
				.getMap(result);
		if(resultMap==null){
			return true;
		}
		Object check_session_status = resultMap
				.get("check_session_status");

		// A key that is present but mapped to null still counts as no timeout.
		if(check_session_status!=null){
			SharePreferenceUtil.cancelAutoLogin(activityContext);
			SharePreferenceUtil.clearAllJson(activityContext);
			Intent mainIntent = new Intent(activityContext, LoginActivity.class);
			if(resultMap.get("message")!=null){
				String message = resultMap.get("message").toString();
				mainIntent.putExtra("MESSAGE", message);
			}
			mainIntent.putExtra("session_out", true);
			((Activity) activityContext).startActivity(mainIntent);
			return false;
		}
		
		return true;
	}

	/**
	 * Uses the platform's global proxy host and the context's port; the proxy is applied only when
	 * a host exists and the port is not -1.
	 */
	private static void setProxy(Context context, AndroidHttpClient httpclient) {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getPort(context);
		if (host != null && port != -1) {
			HttpHost proxy = new HttpHost(host, port);
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}

	/**
	 * The user agent is built from versionCode, the SDK level and phoneNumber. The caller owns the
	 * returned client and must close it. Because this is static synchronized, it shares the class
	 * lock with getContent, getRequestContent and getContentContanue, so creating a client waits
	 * while one of those runs.
	 */
	private static synchronized AndroidHttpClient getHttpClient(Context activityContext) {
		AndroidHttpClient client = AndroidHttpClient.newInstance("yanjiutoutiao android client " + versionCode + " " + Build.VERSION.SDK_INT+" "+phoneNumber, activityContext);
		// Registers plain sockets for the "http" scheme on port 80 in this client's scheme
		// registry.
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		return client;
	}

	public static String getAppVersionString(Context context) {
		// For name "1.2" and code 5 this gives "1.2.5"; if the package lookup fails, it gives
		// ".-1".
		return getAppVersionName(context) + "." + getAppVersionCode(context);
	}

	public static String getAppVersionName(Context context) {
		String sVersionName = "";
		try {
			PackageInfo pi = context.getPackageManager()
					.getPackageInfo(
							"com.zalderia.guge.android", 0);
			// A null or empty versionName is normalized to "".
			sVersionName = pi.versionName;
			if (TextUtils.isEmpty(sVersionName)) {
				sVersionName = "";
			}
		} catch (Exception e) {
			Log.e("tips", "Exception", e);
		}
		return sVersionName;
	}

	/**
	 * 判断是否需要转成https协议
	 */
	private static String checkNeedSSL(Context activityContext, String url) {
		// The preference defaults to true, so https is used unless SHARE_LOGIN_CONNECT_STATUS was
		// saved as false.
		SharedPreferences sharedPre=activityContext.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		boolean isSsl = sharedPre.getBoolean(SharePreferenceUtil.SHARE_LOGIN_CONNECT_STATUS, true);
		if (isSsl) {
			if (url.startsWith("http")) {
				int indexOf = url.indexOf(":");
				url = "https"+url.substring(indexOf);
			}
		}else{
			if (url.startsWith("https")) {
				int indexOf = url.indexOf(":");
				url = "http"+url.substring(indexOf);
			}
		}
		return url;
	}

	public static int getAppVersionCode(Context context) {
		// -1 marks a failed package lookup.
		int sVersionCode = -1;
		try {
			PackageInfo pi;
				pi = context.getPackageManager()
						.getPackageInfo(
								"com.zalderia.guge.android", 0);
			sVersionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e("tips", "Exception", e);
		}
		return sVersionCode;
	}

	/**
	 * Returns the same request so calls can be chained. The session header depends on beforeLogin,
	 * not on whether a session value is stored. An exception stops the remaining headers, but the
	 * request still goes out with those already added.
	 */
	private static HttpPost addRequestHeaders(HttpPost httppost, boolean beforeLogin) {
		try {
			httppost.addHeader(APPID_HEADER, APP_ID_ANDROID);
			httppost.addHeader(APPID_HEADER_CUSTOMER,CUSTOMER_ID);
			httppost.addHeader(APPID_HEADER_JPUSH,ConsValue.REGISTERID);
			httppost.addHeader(APPID_SERIALNUMBER_NUMBER, ConsValue.IMEI);
			httppost.addHeader(APPID_SERIAL_NUMBER,ConsValue.IMEI);
			if (!beforeLogin) {
				httppost.addHeader(SESSIONID_HEADER,getSessionidHeader());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httppost;
	}
	/**
	 * Builds the signed session token. Parts are joined in the fixed order nonce, sessionid,
	 * timestamp; for nonce "12345678", session "abc" and time 1000, the signed text is
	 * "nonce12345678sessionidabctimestamp1000". The resulting query string is URL-encoded whole,
	 * so '=' and '&' become %3D and %26. Returns null on any failure.
	 */
	public static String getSessionidHeader(){
		try {
			long timestamp = System.currentTimeMillis();
			String nonce =Tool.instance().getRandomNumber(8);
			String sessionid="";
			if(!ConsValue.SESSIONID_VALUE.equals("")){
				if(ConsValue.SESSIONID_VALUE==null){
					sessionid="";
				}else{
					sessionid=ConsValue.SESSIONID_VALUE;
				}
			}
			String to_sign="nonce"+nonce+"sessionid"+sessionid+"timestamp"+timestamp;
			// The digest comes from SignUtil.digestSHA256, and the server must rebuild to_sign in
			// exactly this order.
			String sign = SignUtil.inStance().digestSHA256(to_sign);
			sign=URLEncoder.encode("sessionid="+sessionid+"&nonce="+nonce+"&timestamp="+timestamp+"&sign="+sign, HTTP.UTF_8);
			return sign;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
				
			} catch (Exception e1) {
				e1.printStackTrace();	
				}
		}
		return null;
	}

	/**
	 * Saves cookies under "cookieid" as "name=value;" pairs. For JSESSIONID=abc and lang=en it
	 * stores "JSESSIONID=abc;lang=en;", and any cookie with an empty name or value is left out.
	 */
	private static void getCookie(HttpClient client, Context activityContext) {
		List<Cookie> cookies = cookieStore.getCookies();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < cookies.size(); i++){
			Cookie ck = cookies.get(i);
			String name = ck.getName();
			String value = ck.getValue();
			if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)){
				sb.append(name + "=");
				sb.append(value + ";");
			}
		}
		SharePreferenceUtil.savePreference(activityContext,"cookieid",sb.toString());
			}

	
	/**
	 * Like getPostRequest, but headers come from addRequestHeaders and there is no 302 handling,
	 * so anything but 200 returns null. Cookies set by the response stay in the shared store for
	 * later calls.
	 */
	public static String getLogin(Context activityContext, String url, Map<String, String> params, boolean beforeLogin) throws Exception,SSLException,
			SocketTimeoutException {
		if (Tool.instance().isNetworkUnavailable(activityContext)) {
			return null;
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().build());
		}
		HttpPost httppost = new HttpPost(checkNeedSSL(activityContext, url));
		
		AndroidHttpClient httpclient = getHttpClient(activityContext);
		httpclient.getParams().setParameter("http.socket.timeout", new Integer(REQUEST_TIMEOUT));
		try {
			httppost = addRequestHeaders(httppost, beforeLogin);
			
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			if (params != null) {
				for(String key : params.keySet()){
					paramList.add(new BasicNameValuePair(key, params.get(key)));
				}
			}
			
			httppost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
			
			setProxy(activityContext, httpclient);
			HttpResponse response = httpclient.execute(httppost, basicHttpContext);
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR){
				String errorBody = EntityUtils.toString(response.getEntity());
				Log.e("", errorBody);
			}
				
		} catch (SSLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			if (httppost != null) {
				httppost.abort();
			}
			Tool.instance().showNetworkErrorDialog(activityContext, e.getMessage());
		} finally {
			if (httpclient != null) {
				httpclient.close();
			}
		}
		return null;
	}

	/**
	 * Sends one multipart part named "file" and returns the body on 200. params go into the query
	 * string, and the fixed URL skips checkNeedSSL. Unlike the form posts, non-SSL failures are
	 * rethrown after the dialog.
	 */
	public static String uploadCrashLog(Context activityContext, String fileName, List<NameValuePair> params) throws Exception,SSLException,
			SocketTimeoutException {
		if (Tool.instance().isNetworkUnavailable(activityContext)) {
			return null;
		}
		String urlServer = "https://www.service.example/crash/upload_report.json";
		// getParams(null) returns "", so the bare URL is used.
		HttpPost httppost = new HttpPost(urlServer + getParams(params));
		
		AndroidHttpClient httpclient = getHttpClient(activityContext);
		try {
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// fileName is appended to getLogCrashPath() with no separator inserted.
			String filepath = new FileUtils().getLogCrashPath()+ fileName;
			File file = new File(filepath);
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(file);
			mpEntity.addPart("file", cbFile);

			httppost.setEntity(mpEntity);
			setProxy(activityContext, httpclient);
			HttpResponse response = httpclient.execute(httppost, basicHttpContext);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}
		} catch (SSLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			
			if (httppost != null) {
				httppost.abort();
			}
			Tool.instance().showNetworkErrorDialog(activityContext, e.getMessage());
			throw e;
		} finally {
			if (httpclient != null) {
				httpclient.close();
			}
		}
		return null;
	}
	
	/**
	 * Trusts only the certificate in the asset "start.crt" for https on port 443 and performs a
	 * plain GET, with no app headers and no shared cookies. It returns the body on 200, and "" on
	 * any other status or failure.
	 */
	public static String requestHTTPSPage(Context context, String mUrl) {
        HttpClient mHttpClient = null;
        InputStream ins = null;
        try {
        	// 取得AssetManager
        	ins = context.getAssets().open("start.crt");
        	 // 取得CertificateFactory
        	CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
        	// 取得证书(原来的InputStream)
        	Certificate cer = cerFactory.generateCertificate(ins);
        	// 取得KeyStore
        	KeyStore keyStore = KeyStore.getInstance("PKCS12","BC");
        	// Loading with null initializes an empty key store; setCertificateEntry needs the
        	// store to be loaded first.
        	keyStore.load(null, null);
        	// load证书
        	keyStore.setCertificateEntry("trust", cer);
        	// 建立的SSLSocketFactory来自于含有证书的keyStore
        	SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
        	 // 取得scheme"https", socketFactory,443(注册)
        	Scheme sch = new Scheme("https", socketFactory, 443);
        	mHttpClient = new DefaultHttpClient();
        	mHttpClient.getConnectionManager().getSchemeRegistry().register(sch);
           HttpGet mHttpGet = new HttpGet();
           mHttpGet.setURI(new URI(mUrl));
           HttpResponse mHttpResponse;
           mHttpResponse = mHttpClient.execute(mHttpGet);
           if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
               String mResponse;
               StringBuffer mStringBuffer = null;
               BufferedReader mBufferedReader = null;
               try {
            	   mBufferedReader = new BufferedReader(new InputStreamReader(mHttpResponse.getEntity().getContent()));
                   mStringBuffer = new StringBuffer();
                   // readLine drops line terminators, so a body "a\nb" comes back as "ab".
                   while ((mResponse = mBufferedReader.readLine()) != null) {
                       mStringBuffer.append(mResponse);
                   }
                   return mStringBuffer.toString();
               } catch (Exception e) {
                   e.printStackTrace();
               } finally {
                   if (mBufferedReader != null) {
                	   mBufferedReader.close();
                       mBufferedReader = null;
                   }
                   if (mStringBuffer != null) {
                       mStringBuffer = null;
                   }
               }
           } else {
               // A non-200 response is aborted and the method ends in "".
               mHttpGet.abort();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }finally{
           if (mHttpClient != null) {
        	   mHttpClient = null;
           }

           if (ins != null) {
               try {
            	   ins.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
       }
       return "";
   }
	
	/**
	 * [(a,"1"),(b,"x y")] becomes "?a=1&b=x+y", where deleteCharAt removes the trailing '&'. An
	 * empty list yields "?", whose only character is removed, giving "". Names are not encoded.
	 */
	private static String getParams(List<NameValuePair> params) {
		StringBuffer sb = new StringBuffer();
		if(params != null){
			sb.append("?");
			for (NameValuePair p : params) {
				try {
					sb.append(p.getName()).append("=").append(URLEncoder.encode(p.getValue(), "UTF-8")).append("&");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	
	/**
	 * Performs a GET. On 200 it passes the headers, the content length and the body stream to the
	 * callback and returns the callback's result; other statuses give null. Failures are rethrown
	 * after the dialog. isCookieContent chooses whether the shared cookie context is used.
	 */
	public static synchronized Object getContent(Context activityContext, String url, HttpCallback callback,boolean withSession, boolean isCookieContent) throws Exception {
		if (Tool.instance().isNetworkUnavailable(activityContext)) {
			return null;
		}

		HttpGet httpGet = new HttpGet(checkNeedSSL(activityContext, url));

		AndroidHttpClient httpClient = getHttpClient(activityContext);
		httpClient.getParams().setParameter("http.socket.timeout", new Integer(REQUEST_TIMEOUT));
		try {
			httpGet.addHeader(APPID_HEADER, APP_ID_ANDROID);
			if(withSession){
				httpGet.addHeader(SESSIONID_HEADER,getSessionidHeader());
			}
			setProxy(activityContext, httpClient);
			HttpResponse response;
			if (isCookieContent) {
				response = httpClient.execute(httpGet, basicHttpContext);
			} else {
				response = httpClient.execute(httpGet);
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// HttpEntity reports -1 when the server sends no length, so callbacks must handle
				// an unknown total.
				long total = response.getEntity().getContentLength();
				InputStream is = response.getEntity().getContent();
				Object result = callback.contentReceived(response.getAllHeaders(), total, is);
				
				// The stream is closed as soon as contentReceived returns, so the callback must
				// read everything it needs before returning.
				is.close();
				
				return result;
			} else {
				
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (httpGet != null) {
				httpGet.abort();
			}
			Tool.instance().showNetworkErrorDialog(activityContext, e.getMessage());
			throw e;
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
		}
	}
	
	
	/**
	 * Sends a POST with session headers and an empty form body, and hands a 200 response to the
	 * callback the same way getContent does. No proxy is applied here.
	 */
	public static synchronized Object getRequestContent(Context activityContext, String url, HttpCallback callback,	boolean isCookieContent) throws Exception {
		if (Tool.instance().isNetworkUnavailable(activityContext)) {
			
			return null;
		}

		HttpPost httpPost = new HttpPost(checkNeedSSL(activityContext, url));
		AndroidHttpClient httpClient = getHttpClient(activityContext);
		httpClient.getParams().setParameter("http.socket.timeout", new Integer(REQUEST_TIMEOUT));
		try {
			httpPost=addRequestHeaders(httpPost,false);
			Map<String, String> map = new HashMap<String, String>();
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			for (String key : map.keySet()) {
				valuePairs.add(new BasicNameValuePair(key, map.get(key)));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, HTTP.UTF_8));
			
			HttpResponse response;
			if (isCookieContent) {
				response = httpClient.execute(httpPost, basicHttpContext);
			} else {
				response = httpClient.execute(httpPost);
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				long total = response.getEntity().getContentLength();
				InputStream is = response.getEntity().getContent();
				Object result = callback.contentReceived(response.getAllHeaders(), total, is);

				is.close();
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (httpPost != null) {
				httpPost.abort();
			}
			Tool.instance().showNetworkErrorDialog(activityContext, e.getMessage());
			throw e;
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
		}
	}
	
	
	/**
	 * Uploads one file as part key with type image/jpeg. A 200 body passes through the
	 * session-timeout check. I/O failures abort without a dialog, while other failures show one
	 * without an abort. All other outcomes return null.
	 */
	public static String upload(String filePathString,String key, String urls,Context activity ) throws IOException{
		if (Tool.instance().isNetworkUnavailable(activity)) {
			return null;
		}
	  AndroidHttpClient httpClient=getHttpClient(activity);
	  httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

	  // The entity is built before try, so only the execution and the header steps are inside the
	  // error handling.
	  HttpPost post=new HttpPost(checkNeedSSL(activity, urls));
	  File f=new File(filePathString);
	  MultipartEntity mpEntity = new MultipartEntity();
	  ContentBody contentBod = new FileBody(f, "image/jpeg");
	  mpEntity.addPart(key, contentBod);
	  post.setEntity(mpEntity);
	  try {	
		  post=addRequestHeaders(post, false);
		  setProxy(activity, httpClient);
		  HttpResponse response=httpClient.execute(post,basicHttpContext);
		   if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			   String result=EntityUtils.toString(response.getEntity());
			   if(isCheckSeesionOutTime(activity,result)){
				   return result;
			   }else{
				   return null;
			   }
       }
	} catch (IOException e) {
		e.printStackTrace();
		if (post != null) {
			post.abort();
		}
	}catch (Exception e) {
		e.printStackTrace();
		Tool.instance().showNetworkErrorDialog(activity, e.getMessage());
	}finally {
		if (httpClient != null) {
			httpClient.close();
			Log.v("tips", "closed!");
		}
	}
	return null;
	  
}
	
	/**
	 * Resumes a download in two requests. A bare GET on a second client reads the full length, and
	 * then the real GET asks for a Range from completedSize to that length; for example, 1000 done
	 * of 5000 gives "bytes=1000-5000". Either a 200 or a 206 is handed to the callback.
	 */
	public static synchronized Object getContentContanue(Context activityContext, String url, HttpCallback callback,
			boolean withSession,boolean isCookieContent, long completedSize) throws Exception {
		if (Tool.instance().isNetworkUnavailable(activityContext)) {
			return null;
		}

		HttpGet httpGet = new HttpGet(checkNeedSSL(activityContext, url));
		HttpGet httpGetLength = new HttpGet(checkNeedSSL(activityContext, url));
		AndroidHttpClient httpClient = getHttpClient(activityContext);
		AndroidHttpClient httpClientGetLength=getHttpClient(activityContext);
		httpClient.getParams().setParameter("http.socket.timeout", new Integer(REQUEST_TIMEOUT));
		try {
			httpGet.addHeader(APPID_HEADER, APP_ID_ANDROID);
			if(withSession){
				httpGet.addHeader(SESSIONID_HEADER,getSessionidHeader());
			}
			setProxy(activityContext, httpClient);
			
			// The length probe sends no app headers, no session and no cookies, and uses no proxy.
			HttpResponse httpResponseGetContentLength= httpClientGetLength.execute(httpGetLength);
			long	 content_length=httpResponseGetContentLength.getEntity().getContentLength();
			Header rangeHeader=new BasicHeader("Range", "bytes="+
					completedSize+"-"+content_length);
			httpGet.addHeader(rangeHeader);
			HttpResponse response;
			if (isCookieContent) {
				response = httpClient.execute(httpGet, basicHttpContext);
			} else {
				response = httpClient.execute(httpGet);
			}
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				long total = response.getEntity().getContentLength();

				InputStream is = response.getEntity().getContent();
				Object result = callback.contentReceived(response.getAllHeaders(), total, is);
				
				is.close();
				
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (httpGet != null) {
				httpGet.abort();
			}
			Tool.instance().showNetworkErrorDialog(activityContext, e.getMessage());
			throw e;
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
			// The probe client is closed here too, so both clients are released on every path.
			httpClientGetLength.close();
		}
	}
	
	
	/**
	 * Builds a multipart body of the UTF-8 text fields followed by one "photo" part per file, each
	 * typed image/jpeg. filenames must not be null. The url skips checkNeedSSL, and non-SSL
	 * failures are rethrown after the dialog.
	 */
	public static String uploadMyAdvise(Context activityContext, List<String> filenames, Map<String, String> params, String url) throws Exception,SSLException,
			SocketTimeoutException {
		if (Tool.instance().isNetworkUnavailable(activityContext)) {
			return null;
		}
		HttpPost httppost = new HttpPost(url);
		
		AndroidHttpClient httpclient = getHttpClient(activityContext);
		
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), SO_TIMEOUT);// 设置等待数据超时时间30秒钟
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), REQUEST_TIMEOUT);
		try {
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			MultipartEntity mpEntity = new MultipartEntity();
			if(params != null && !params.isEmpty()){
				for(Map.Entry<String, String>entryEntry : params.entrySet()){
					// Null values and values that are blank after trim, such as "  ", are not
					// sent.
					if(entryEntry.getValue()!=null&&entryEntry.getValue().trim().length()>0){
						mpEntity.addPart(entryEntry.getKey(), new StringBody(entryEntry.getValue(), Charset.forName(HTTP.UTF_8)));
					}
				}
			}
			for (int i = 0; i < filenames.size(); i++) {
				File file = new File(filenames.get(i));
				ContentBody cbFile = new FileBody(file, "image/jpeg");
				// Every file uses the same part name "photo", so the server receives repeated
				// parts under that name.
				mpEntity.addPart("photo", cbFile);
			}
			httppost = addRequestHeaders(httppost, false);
			httppost.setEntity(mpEntity);
			setProxy(activityContext, httpclient);
			HttpResponse response = httpclient.execute(httppost, basicHttpContext);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}
		} catch (SSLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			if (httppost != null) {
				httppost.abort();
			}
			Tool.instance().showNetworkErrorDialog(activityContext, e.getMessage());
			throw e;
		} finally {
			if (httpclient != null) {
				httpclient.close();
			}
		}
		return null;
	}

	
}
