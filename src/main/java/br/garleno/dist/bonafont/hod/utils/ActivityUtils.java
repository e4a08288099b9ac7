/*
 * Holds one code string in a public static field shared by all callers.
 */
package br.garleno.dist.bonafont.hod.utils;

public final class ActivityUtils {

    public static String code;

    public static void setCode(String code) {
        ActivityUtils.code = code;
    }

    public static String getCode() {
        return code;
    }
}
