package com.teltaria.framework.net;

public interface LogListener {

	/**
	 * RetrofitClient's listener ignores null logs and prints on its handler's thread.
	 */
	public void onLog(HttpLog log);

}
