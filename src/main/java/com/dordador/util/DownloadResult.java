/*
 * Mutable download outcome: a status code chosen from the constants below, plus an error message.
 */
package com.dordador.util;

public class DownloadResult {
	public int status;// 1.还在下载
	public String errMsg;

	
	public static int NOTCOMPLETE = 1;
	public static int CANCELDOWNLOAD = 2;
	public static int COMPLETE = 0;
	public DownloadResult(int status,String errMsg) {
		this.status = status;
		this.errMsg = errMsg;
	}

}
