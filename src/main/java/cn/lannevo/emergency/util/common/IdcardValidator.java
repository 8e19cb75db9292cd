/*
 * Checks ID numbers by length. A 15-character number must be all digits, with a listed area prefix
 * and a valid 19yyMMdd birth date. An 18-character number needs 17 digits plus a digit or X, the
 * same area and date checks on yyyyMMdd, and a matching check character.
 */
package cn.lannevo.emergency.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号校验: 15位或18位,地区码,出生日期,18位的校验码
 */
public class IdcardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    /** 省级地区码 */
    private static final String AREAS = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    public boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.length() == 15) {
            // The 15-digit form holds a two-digit year, so 19 is prepended before the date check.
            return idcard.matches("\\d{15}") && isArea(idcard) && isBirthday("19" + idcard.substring(6, 12));
        }
        if (idcard.length() != 18 || !idcard.matches("\\d{17}[\\dXx]") || !isArea(idcard)
                || !isBirthday(idcard.substring(6, 14))) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight, and sum % 11 indexes
        // CHECK_CODES; upper-casing the last character lets a lowercase x pass.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
    }

    private boolean isArea(String idcard) {
        // Commas on both sides prevent partial matches, so only a whole two-digit code listed in
        // AREAS passes.
        return AREAS.contains("," + idcard.substring(0, 2) + ",");
    }

    private boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as 19990230 instead of rolling them
        // into March.
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            // The string comparison sets the lower bound: 19000101 compares greater than 1900 and
            // passes, while 18991231 compares less and fails.
            return birthday.getTime() <= System.currentTimeMillis() && yyyyMMdd.compareTo("1900") > 0;
        } catch (ParseException e) {
            return false;
        }
    }
}
