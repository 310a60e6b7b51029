/*
 * Role and zone details, set only in the constructor and read through getters; the agent receives
 * them in OnUserInfoGet.
 */
package com.pellalix.channelagent;

/**
 * 游戏角色信息。
 */
public class UserInfo {
    private long RoleId;
    private String RoleName;
    /**
     * The level is text, while the zone id is an int and the role id a long.
     */
    private String RoleLevel;
    private int ZoneId;
    private String ZoneName;

    public UserInfo(long roleId, String roleName, String roleLevel, int zoneId, String zoneName) {
        RoleId = roleId;
        RoleName = roleName;
        RoleLevel = roleLevel;
        ZoneId = zoneId;
        ZoneName = zoneName;
    }

    public long GetRoleId() {
        return RoleId;
    }

    public String GetRoleName() {
        return RoleName;
    }

    public String GeteRoleLevel() {
        return RoleLevel;
    }

    public int GetZoneId() {
        return ZoneId;
    }

    public String GetZoneName() {
        return ZoneName;
    }
}
