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
	
}
