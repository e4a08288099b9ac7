/*
 * Builds masked document and phone strings. Each formatter strips spaces, hyphens, dots,
 * parentheses and slashes, then puts separators back at fixed digit positions.
 */
package br.garleno.dist.bonafont.hod.utils;

public final class FormatUtils {

    private static boolean isFormatted(String input, String pattern) {
        return input.matches(pattern);
    }

    public static String formatCNPJ(String cnpj) {
        final String REGEX = "[ \\-\\.\\(\\)\\/]";
        // Needs at least 12 characters after stripping or substring throws; 14 digits come out
        // grouped 2.3.3/4-2, so 11222333000181 gives 11.222.333/0001-81.
        String result = cnpj.replaceAll(REGEX, "");
        result = result.substring(0, 2) + "."
                + result.substring(2, 5) + "."
                + result.substring(5, 8) + "/"
                + result.substring(8, 12) + "-"
                + result.substring(12);
        return result;
    }

    public static String formatCPF(String cpf) {
        if(!cpf.isEmpty()) {
            final String REGEX = "[ \\-\\.\\(\\)\\/]";
            // Needs at least 9 characters after stripping; 11 digits come out grouped 3.3.3-2, so
            // 12345678909 gives 123.456.789-09.
            String result = cpf.replaceAll(REGEX, "");
            result = result.substring(0, 3) + "."
                    + result.substring(3, 6) + "."
                    + result.substring(6, 9) + "-"
                    + result.substring(9);
            return result;
        }else{
            return "";
        }
    }

    public static String formatPhone(String phoneNumber) {
        String phoneUnmask = phoneNumber.replaceAll("[ \\-\\.\\(\\)\\/]", "");
        String phoneFormated;
        // Ten or fewer digits get the (DD) XXXX-XXXX mask, which returns "" when fewer than 10
        // remain. Longer input gets (DD) XXXXX-XXXX, so 11222223333 gives (11) 22222-3333, and any
        // digits past the eleventh are dropped.
        if(phoneUnmask.length() <= 10) { // 8 digitos
            phoneFormated = formatCellphone8Digits(phoneUnmask);
        }else{
            phoneFormated = formatCellphone9Digits(phoneUnmask);
        }
        return phoneFormated;
    }

    private static String formatCellphone8Digits(String phone) {
        try {
            String result = "(" + phone.substring(0, 2) + ") ";
            result += phone.substring(2, 6) + "-";
            result += phone.substring(6, 10);
            return result;
        }catch(Exception ex) {
            return "";
        }
    }

    private static String formatCellphone9Digits(String phone) {
        String result = "(" + phone.substring(0, 2) + ") ";
        result += phone.substring(2, 7) + "-";
        result += phone.substring(7, 11);
        return result;
    }
}
