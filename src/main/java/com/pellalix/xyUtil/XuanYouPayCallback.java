package com.pellalix.xyUtil;

/**
 * Receives the order made by XuanYouManager.pay; it is called only when the order succeeds, with
 * code 0.
 */
public interface XuanYouPayCallback {

	public static class Data {
		public String user_id;
		public String order_id;
		public String notify_Url;
	}

	public void run(int code, Data data);
}
