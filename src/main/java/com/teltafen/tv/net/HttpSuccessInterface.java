package com.teltafen.tv.net;

/**
 * Called on the main thread with the body of a successful API request.
 */
public interface HttpSuccessInterface {
	void run(String result);
}
