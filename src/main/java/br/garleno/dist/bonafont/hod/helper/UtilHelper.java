package br.garleno.dist.bonafont.hod.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static checks for email, CPF, birth date, age and password strength; every method is stateless.
 */
public final class UtilHelper {

    //validar formato do email
    private static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^(.*?)@([a-z0-9\\.])+\\.([a-z]){2,}$", Pattern.CASE_INSENSITIVE);
    //validar formato da data
    private static final Pattern VALID_DATE = Pattern.compile("^(0[1-9]|[12][0-9]|3[01])[- /.](0[1-9]|1[012])[- /.](19|20)\\d\\d$");

    /**
     * Verifica se um email eh valido
     *
     * @param email O email a ser validado
     * @return true se for valido, false se for invalido
     */
    public static boolean isValidEmail(String email) {
        // A null email throws NullPointerException. The pattern is anchored with ^ and $, so
        // find() must match the whole string.
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.find();
    }

    /**
     * Validação de número de CPF convertido em String
     *
     * @param cpf O CPF para validar
     * @return true para correto, false para incorreto
     */
    public static boolean validateCpf(String cpf) {
        try {
            // Rejects the ten repeated-digit strings and any length other than 11. Null or
            // non-digit input throws, and the catch turns that into false.
            if (cpf.equals("00000000000") || cpf.equals("11111111111") || cpf.equals("22222222222") ||
                    cpf.equals("33333333333") || cpf.equals("44444444444") || cpf.equals("55555555555") ||
                    cpf.equals("66666666666") || cpf.equals("77777777777") || cpf.equals("88888888888") ||
                    cpf.equals("99999999999") || (cpf.length() != 11)) {
                return (false);
            }

            int soma = 0;
            int peso = 0;
            int dig10, dig11;
            // Runs i = 1..9 over the first nine digits. soma uses weights 10..2 and peso uses
            // weights 11..3.
            for (int i = 1; i < cpf.length() - 1; i++) {
                int num = Integer.valueOf(cpf.substring(i - 1, i));
                soma = soma + (11 - i) * num;
                peso = peso + (12 - i) * num;
            }

            // For 111444777: soma = 162 and 162 % 11 = 8, so dig10 = 3.
            int resto = soma % 11;
            if (resto < 2) {
                dig10 = 0;
            } else {
                dig10 = 11 - resto;
            }

            // The first check digit joins the second sum at weight 2. For 111444777: 198 + 6 = 204
            // and 204 % 11 = 6, so dig11 = 5, giving "35".
            peso = peso + 2 * dig10;
            resto = peso % 11;
            if (resto < 2) {
                dig11 = 0;
            } else {
                dig11 = 11 - resto;
            }

            String strCpf = cpf.substring(cpf.length() - 2, cpf.length());
            String digV = String.valueOf(dig10) + String.valueOf(dig11);
            return strCpf.equals(digV);

        } catch (Exception er) {
            return (false);
        }
    }

    public static int getAge(Date birthDate) {
        int years = 0;
        //create calendar object for birth day
        GregorianCalendar birthDay = new GregorianCalendar();
        GregorianCalendar birthDayThisYear = new GregorianCalendar();

        birthDay.setTime(birthDate);
        birthDayThisYear.setTime(birthDate);
        //create calendar object for current day
        long currentTime = System.currentTimeMillis();
        GregorianCalendar now = new GregorianCalendar();
        //Get difference between years
        birthDayThisYear.set(Calendar.YEAR, now.get(Calendar.YEAR));
        years = now.get(GregorianCalendar.YEAR) - birthDay.get(GregorianCalendar.YEAR);

        long currentTimeUntilThisYearBirthday = birthDayThisYear.getTimeInMillis();
        // Before this year's birthday, including its time of day, the person is one year younger.
        if (currentTime < currentTimeUntilThisYearBirthday) {
            years -= 1;
        }

        return years;
    }

    /**
     * Validar data se o formato e idade estahc orretos
     *
     * @param birthdate A data de nascimento para validar
     * @return true se for valida, false se for invalida
     */
    public static boolean validBirthdate(String birthdate) {

        try {
            // The pattern allows years 1900-2099 and the separators - space / and . but the parser
            // only accepts "/". Other separators throw, and the catch returns false.
            Matcher matcher = VALID_DATE.matcher(birthdate);
            if (!matcher.find()) {
                return false;
            } else {
                // The parser is strict, so 31/02/2000 passes the pattern but throws here.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                format.setLenient(false);
                Date date = format.parse(birthdate);
                int age = getAge(date);
                // Only ages of 18 or more pass.
                if (age < 18)
                    return false;
                else
                    return true;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Returns 0 to 3, one point each for a lowercase letter, a digit and an uppercase letter. Null
     * throws.
     */
    public static int getPasswordStrength(String password) {
        int count = 0;
        int i = 0;
        for (i = 0; i < password.length(); i++) {
            if (Character.isLowerCase(password.charAt(i))) {
                count = 1;
                break;
            }
        }
        for (i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                count = count + 1;
                break;
            }
        }
        for (i = 0; i < password.length(); i++) {
            if (Character.isUpperCase(password.charAt(i))) {
                count = count + 1;
                break;
            }
        }
        return count;
    }
}
