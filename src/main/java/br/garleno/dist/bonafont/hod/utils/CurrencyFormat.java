/*
 * Formats an amount as currency for the given locale; when the formatter is a DecimalFormat, its
 * decimal separator is forced to show.
 */
package br.garleno.dist.bonafont.hod.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyFormat {

    public static String formatNumber(Locale locale, double value) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        if (formatter instanceof DecimalFormat) {
            ((DecimalFormat) formatter).setDecimalSeparatorAlwaysShown(true);
        }
        return formatter.format(value);
    }
}
