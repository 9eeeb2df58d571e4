/*
 * Validates an 18-character ID number in several steps. The first 17 characters must be digits,
 * and the first two must be one of a fixed set of area codes. Positions 6–13 must hold a year from
 * 1900 to 2016, a month from 1 to 12 and a day from 1 to 31. The last character must match a check
 * value taken from a weighted digit sum modulo 11. The lastChar and digits fields are scratch
 * state overwritten on every call, so concurrent calls on one instance share them.
 */
package cn.at.ma.util;

import java.util.Arrays;

public final class IdCardValidator {

    private char lastChar;

    final int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11. Index 2 is never read, because isValid maps a
     * remainder of 2 to "X".
     */
    final int[] checkCodes = {1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2};
    final Integer[] areaCodes = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42, 43,
            44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    private int[] digits = new int[17];

    public boolean isValid(String id) {

        // A null id throws on length().
        if (id.length() != 18) {
            return false;
        }

        for (int i = 0; i < 17; i++) {
            this.lastChar = id.charAt(i);
            if ((this.lastChar < '0') || (this.lastChar > '9')) {
                return false;
            }
        }

        int area = Integer.parseInt(id.substring(0, 2));

        if (!Arrays.asList(areaCodes).contains(area)) {
            return false;
        }

        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        if ((year < 1900) || (year > 2016) || (month <= 0) || (month > 12) || (day <= 0) || (day > 31) ) {
            return false;
        }
        String checkString = id.substring(17, 18);
        for (int i = 0; i < 17; i++) {
            String digit = id.substring(i, i + 1);
            this.digits[i] = Integer.parseInt(digit);
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += weights[i] * digits[i];
        }
        // Example: a weighted sum of 13 gives remainder 2, so the expected character is "X". A sum
        // of 22 gives 0, so it is checkCodes[0], "1". The comparison is case-sensitive, so a
        // lowercase "x" fails.
        sum = sum % 11;
        String expectedCheckChar = sum == 2 ? "X" : String.valueOf(checkCodes[sum]);
        return checkString.equals(expectedCheckChar);
    }
}
