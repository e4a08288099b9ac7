package br.garleno.dist.bonafont.hod.utils;

public final class StringUtils {

    /**
     * Strips the mask characters FormatUtils adds: "123.456.789-09" becomes "12345678909".
     */
    public static String unmask(String masked) {
        return masked.replaceAll("[ \\-\\.\\(\\)\\/]", "");
    }
}
