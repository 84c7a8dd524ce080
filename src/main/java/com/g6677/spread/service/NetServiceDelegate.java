/*
 * Receives NetService's results on the main thread: the body on success, or the exception text on
 * failure.
 */
package com.g6677.spread.service;

public interface NetServiceDelegate {

	void didReceiveResponse(String responseContent, NetService netService);

	void didFailToReceiveResponse(String errorMessage, NetService netService);

	void didCancelUrlConnectiong(NetService netService);
}
