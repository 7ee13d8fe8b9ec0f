/*
 * Resolves the host part of a URL to an IP address on its own thread. A caller starts the thread,
 * waits (for example with join and a timeout), then reads getIP(), which returns null until a
 * lookup has succeeded.
 */
package com.welnotor.update.util;

import android.util.Log;

import java.net.InetAddress;
import java.net.URL;

/**
 * 异步获取ip地址
 * @ClassName: DNSLookupThread
 */
public class DNSLookupThread extends Thread {
	private String url;
	private InetAddress addr;

	public DNSLookupThread(String url) {
		this.url = url;
	}

	public void run() {
		try {
			set(InetAddress.getByName(new URL(url).getHost()));
		} catch (Exception e) {
			// A bad URL or a failed lookup leaves addr null, which getIP reports as null.
			Log.e("Fish Update", "dns error:" + url);
		}				
 
	}

	/**
	 * The synchronized setter and getter make the address written by the worker thread visible to
	 * the thread that reads it.
	 */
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
