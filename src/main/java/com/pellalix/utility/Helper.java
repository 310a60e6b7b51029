/*
 * Static helpers: one closes the app by finishing the main activity and then killing its own
 * process, and one returns the lowercase hex MD5 digest of a string.
 */
package com.pellalix.utility;

import android.text.TextUtils;

import com.pellalix.MainActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Helper
{
	public static void ExitApplicationi()
	{
		MainActivity context = MainActivity.Get();
		context.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    /**
     * Returns "" for null or empty input and also when MD5 is unavailable, so the result alone
     * cannot tell these cases apart.
     */
    public static String GetMD5(String content) throws NoSuchAlgorithmException{
        if(TextUtils.isEmpty(content)){
            return "";
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] btInput = digest.digest(content.getBytes());
            String md5Str = "";
            for(byte b: btInput){
                int value = b&0xff;
                String bStr = Integer.toHexString(value);
                // Integer.toHexString drops leading zeros, so byte 0x0a gives "a" and is padded to
                // "0a"; each byte adds two characters, 32 in all.
                if(bStr.length()==1){
                    md5Str = md5Str + "0";
                }
                md5Str = md5Str + bStr;
            }
            return md5Str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

	public String Utf8Encode(String szUnicode) throws UnsupportedEncodingException
	{
		return new String(szUnicode.getBytes("gbk"), "utf-8");
	}
}
