package com.pellalix.xyUtil;

/**
 * The current user and role (static, set by login and setUserInfo), and one copy of them per
 * report that the event server has not yet taken.
 */
public class YYUserData {
	public static String s_curUserId = "";
	public static String s_serverId = "";
	public static String s_roleId = "";
	public static String s_roleName = "";
	public static String s_roleLevel = "";

	public String userId;
	public String serverId = s_serverId;
	public String roleId = s_roleId;
	public String roleName = s_roleName;
	public String roleLevel = s_roleLevel;

	public YYUserData(String userId) {
		this.userId = userId;
	}
}
