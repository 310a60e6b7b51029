package com.norlatro.layout.bean;

/**
 * 角色信息
 */

public class RoleInfo {
}
