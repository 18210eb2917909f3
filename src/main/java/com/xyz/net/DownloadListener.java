package com.xyz.net;

/**
 * Called on the thread that runs execute or calls close.
 */
public interface DownloadListener {

	/**
	 * state: 200 answered (2xx), -3 HTTP error status, -4 I/O failure, -2 closed.
	 */
	void onStateChanged(DownloadSession session, int state);
}
