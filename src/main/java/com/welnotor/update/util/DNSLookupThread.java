package com.welnotor.update.util;

import android.util.Log;

import java.net.InetAddress;
import java.net.URL;

/**
 * 异步获取ip地址
 * @ClassName: DNSLookupThread
 */
public class DNSLookupThread extends Thread {
	private String hostname;
	private InetAddress addr;

	public DNSLookupThread(String hostname) {
		this.hostname = hostname;
	}

	public void run() {
		try {
			URL url = new URL(hostname);
			set(InetAddress.getByName(url.getHost()));
		} catch (Exception e) {
			Log.e("Fish Update", "dns error:" + hostname);
		}				
 
	}

	private synchronized void set(InetAddress addr) {
		this.addr = addr;
	}

	public synchronized String getIP() {
		if (addr != null)
			return addr.getHostAddress();
		else
			return null;
	}
}
