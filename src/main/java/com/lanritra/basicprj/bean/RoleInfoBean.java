/*
 * Mutable holder for a role event report passed to CsdkViewInf.csdkUpRoleMsg. The underscore field
 * names are used as they stand, and role_type says which event the other fields describe.
 */
package com.lanritra.basicprj.bean;

/**
 * 角色信息，role_type：1 创角，2 进游戏，3 升级，4 退出游戏
 */
public class RoleInfoBean {
    /**
     * Only the values 1 to 4 listed above carry a meaning. Nothing checks the range, and an unset
     * type is 0.
     */
    private int role_type;
    private String roleCreateTime;
    private String role_id;
    private String role_name;
    /**
     * The level is an int here, unlike the string player level in PayOrderInfoBean.
     */
    private int role_level;
    /**
     * This is a long, while roleCreateTime is a string. The class does not fix a unit for it.
     */
    private long rolelevel_mtime;
    private String server_id;
    private String server_name;

    public int getRole_type() {
        return role_type;
    }

    public void setRole_type(int role_type) {
        this.role_type = role_type;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public int getRole_level() {
        return role_level;
    }

    public void setRole_level(int role_level) {
        this.role_level = role_level;
    }

    public long getRolelevel_mtime() {
        return rolelevel_mtime;
    }

    public void setRolelevel_mtime(long rolelevel_mtime) {
        this.rolelevel_mtime = rolelevel_mtime;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }
}
