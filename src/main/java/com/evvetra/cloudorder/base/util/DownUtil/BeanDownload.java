/*
 * Mutable record of one download's URL, target file, total size and bytes loaded so far.
 */
package com.evvetra.cloudorder.base.util.DownUtil;

import java.io.File;

public class BeanDownload {
	public int size;// 下载文件的总大小
	public int loadedSize;// 已下载文件的大小
	public File file;// 下载文件将保存成的文件
	public String url;

	public BeanDownload(String url, File file) {
		this.file = file;
		this.url = url;
	}

}
