/*
 * Callbacks a downloader invokes for progress, completion and failure.
 */
package com.evvetra.cloudorder.base.util.DownUtil;

public interface DownloadCallable {

	public void downRefresh(BeanDownload bean);

	public void downFinish();
	
	public void downFaile();

}
