/*
 * Holds per-request options: a timeout that defaults to 3000 and a progress dialog flag that
 * defaults to true. Each constructor leaves the field it does not take at its default. It also
 * provides a helper that redirects server URLs to a host set by a system property.
 */
package com.evvetra.cloudorder.base.network;

/**
 * 网络请求设置
 *
 */
public class HttpSetting {
	/**
	 * 超时时间
	 */
	private int timeout = 3000;
	/**
	 * 显示进度条
	 */
	private boolean showProg = true;
	
	public HttpSetting(int timeout) {
		this.timeout = timeout;
	}
	
	public HttpSetting(int timeout, boolean showProg) {
		this.timeout = timeout;
		this.showProg = showProg;
	}
	
	public HttpSetting(boolean showProg) {
		this.showProg = showProg;
	}

	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public boolean isShowProg() {
		return showProg;
	}
	public void setShowProg(boolean showProg) {
		this.showProg = showProg;
	}
	
	/**
	 * 系统属性 cloudorder.server 设置时，代码中的服务器地址都指向它（如 http://127.0.0.1:8080）
	 */
	public static String server(String url) {
		String server = System.getProperty("cloudorder.server");
		// If the property is unset or the url is null, the url is returned as is. Otherwise only a
		// leading match of the pattern, meaning http, host and port 8080, is replaced, so URLs
		// that do not match pass through unchanged.
		return server == null || url == null ? url : url.replaceFirst("^http://203\\.0\\.113\\.\\d+:8080", server);
	}
}
