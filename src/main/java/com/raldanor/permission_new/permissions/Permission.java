/*
 * Static table from permission strings to display names, Chinese at index 0 and Korean at index 1;
 * the static block fills it once and queryName reads it.
 */
package com.raldanor.permission_new.permissions;

import java.util.HashMap;

/**
 * 权限显示名称
 */
public class Permission {

    /**
     * 权限名 -> {中文名, 韩语名}
     */
    private static final HashMap<String, String[]> NAMES = new HashMap<>();

    static {
        NAMES.put("android.permission.CAMERA", new String[]{"相机", "카메라"});
        NAMES.put("android.permission.RECORD_AUDIO", new String[]{"录音", "녹음"});
        NAMES.put("android.permission.READ_EXTERNAL_STORAGE", new String[]{"读取存储", "저장공간 읽기"});
        NAMES.put("android.permission.WRITE_EXTERNAL_STORAGE", new String[]{"写入存储", "저장공간 쓰기"});
        NAMES.put("android.permission.READ_PHONE_STATE", new String[]{"电话状态", "전화 상태"});
        NAMES.put("android.permission.SYSTEM_ALERT_WINDOW", new String[]{"悬浮窗", "다른 앱 위에 표시"});
        NAMES.put("android.permission.WRITE_SETTINGS", new String[]{"修改系统设置", "시스템 설정 수정"});
    }

    /**
     * 权限在该语言下的显示名称, 未收录的权限返回其原名.
     *
     * @param language 3: 韩语, 其它: 中文
     */
    public static String queryName(String permission, int language) {
        String[] names = NAMES.get(permission);
        if (names == null) {
            // Unlisted permissions come back unchanged; for example,
            // android.permission.ACCESS_FINE_LOCATION is shown as that full string.
            return permission;
        }
        // Only 3 selects Korean; any other value, including the 1 from UsesPermission.getLanguage,
        // selects Chinese.
        return language == 3 ? names[1] : names[0];
    }
}
