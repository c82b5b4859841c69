package com.dravilix.net;

import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Java side of the native K2Pagent library. Native calls receive this object only through the
 * WeakReference handed to CreateObj.
 */
public class K2Pagent{
	private static final String TAG = K2Pagent.class.getSimpleName(); 
	public static int NET_MODE_UDP = 0; // udp 网络.
	public static int NET_MODE_FEC = 1; // fec 网络.
	public static int USER_MODE_PULL = 1; // 拉取模式.
	public static int USER_MODE_PUSH = 0; // 推送模式.
	public final static String APPLICATION_ID = "com.dravilix.net";
	private long mInstance;
	static {
		// Runs once when the class loads, so the library is present before any native method below
		// is called.
		System.loadLibrary("K2Pagent");
	}
	/**
	 * 终端结果回调接口.
	 */
	public static interface K2PagentCallback  {
		void onPostSpeed(double send, double recv);
		void onPostInfo(String info);
	}
	private K2PagentCallback mK2PagentCallback = null;
	
	/**
	 * 创建K2Pagent实例.
	 * @param netMode   用于指定网络模式
	 * @param userMode  用于指定用户接口模式
	 * @param url       获取数据的地址
	 * @param client    用户自定义数据
	 */	
	public K2Pagent(int netMode, int userMode, String url, int alldups, byte[] client, K2PagentCallback cb) {
		mInstance = 0;
		// The callback is set before CreateObj, so the info reported during creation reaches it.
		mK2PagentCallback = cb;
		int ret = CreateObj(new WeakReference<K2Pagent>(this), netMode, userMode, url, alldups, client, client == null ? 0 : client.length);
		Log.d(TAG, "K2Pagent: " + ret);
	}

	/**
	 * 销毁实例，释放资源.
	 */
	public void destroy() {
		DestroyObj();
	}

	/**
	 * 获取URL.
	 * @return url
	 */
	public String getUrl() {
		return GetUrl();
	}
	
	/**
	 * 获取版本信息.
	 */
	public String getVersion() {
		return version();
	}

	/**
	 * get version
	 * @return String
	 */
	private native String version();
	
	private native int CreateObj(Object weak_this, int netMode, int userMode, String url, int allDups, byte[] client, int len);
	private native void DestroyObj();
    private native String GetUrl();
    
    /**
     * Static, and receives the same weak_this that CreateObj was given. A null weak_this, or one
     * whose agent was collected, is only logged.
     */
    private static void onPostSpeed(Object weak_this, double send_speed, double recv_speed) {
    	Log.w(TAG, "onPostSpeed send: " + send_speed + "   recv: " + recv_speed);
    	if (null == weak_this)
    		return;
    	K2Pagent pagent = (K2Pagent)((WeakReference)weak_this).get();
    	if (pagent != null && pagent.mK2PagentCallback != null) {
    		pagent.mK2PagentCallback.onPostSpeed(send_speed, recv_speed);
    	}
    }
    /**
     * Same pattern as onPostSpeed: it logs first, then forwards to the callback if one is set.
     */
    private static void onPostInfo(Object weak_this, String info) {
    	Log.w(TAG, "onPostInfo info: " + info);
    	if (null == weak_this)
    		return;
    	K2Pagent pagent = (K2Pagent)((WeakReference)weak_this).get();
    	if (pagent != null && pagent.mK2PagentCallback != null) {
    		pagent.mK2PagentCallback.onPostInfo(info);
    	}
    }

}
