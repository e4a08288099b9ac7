/*
 * Turns dates into display text in the default locale. getDateFromString parses a
 * yyyy-MM-dd'T'HH:mm:ss string into a long date, prefixed with "Hoje" or "Ontem" when it falls
 * today or yesterday. getTimeDelayFromMinutes gives the HH:mm time a given number of minutes from
 * now. Both return an empty string on any exception.
 */
package br.garleno.dist.bonafont.hod.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getDateFromString(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            // The pattern has no zone, so the text is read in the default time zone; unparsable
            // text goes to the catch.
            Date date = sdf.parse(dateString);
            String formatedDate = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", Locale.getDefault()).format(date);

            String relativeValue = "";
            Calendar inputDate = Calendar.getInstance();
            inputDate.setTime(date);

            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            // Year and day of year are compared together, so on the first day of a year the
            // previous December 31 still counts as yesterday.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (inputDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && inputDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                relativeValue = "Hoje";
            } else if (inputDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && inputDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                relativeValue = "Ontem";
            }

            if(!relativeValue.equals("")){
                formatedDate = String.format(Locale.getDefault(), "%s, %s", relativeValue, formatedDate);
            }

            return formatedDate;

        }catch(Exception e){
            return "";
        }
    }

    public static String getTimeDelayFromMinutes(int minutes) {
        try {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.add carries into hours and days, so 90 minutes added at 23:00 gives 00:30.
            calendar.add(Calendar.MINUTE, minutes);

            return sdf.format(calendar.getTime());
        }catch(Exception e){
            return "";
        }
    }
}
