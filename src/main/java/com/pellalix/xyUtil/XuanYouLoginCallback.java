package com.pellalix.xyUtil;

/**
 * Receives the result of XuanYouManager.login; it is called only on success, with code 0.
 */
public interface XuanYouLoginCallback {

	public static class Data {
		public String userId;
		public String sessionId;
		/** true when the server registered the user with this login. */
		public boolean isRegister;
	}

	public void run(int code, String msg, Data data);
}
