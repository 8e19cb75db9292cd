/*
 * Checks isValidatedAllIdcard on 18-digit numbers, whose final check character may be X in either
 * case, and on 15-digit numbers. It must refuse a wrong check character, an unknown area, an
 * impossible or future date, a misplaced X, a wrong length, an empty string and null.
 */
package cn.lannevo.emergency.util.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdcardValidatorTest {
    private final IdcardValidator validator = new IdcardValidator();

    @Test
    public void acceptsValidNumbersOfBothLengths() {
        assertTrue(validator.isValidatedAllIdcard("330106199003071236"));
        assertTrue(validator.isValidatedAllIdcard("11010519491231002X"));
        assertTrue(validator.isValidatedAllIdcard("11010519491231002x"));
        // 2000 is divisible by 400 and so is a leap year, which makes 29 February valid.
        assertTrue(validator.isValidatedAllIdcard("440304200002294568")); // 29 February of a leap year
        // The 15-character form has a two-digit year (49) and no check character.
        assertTrue(validator.isValidatedAllIdcard("110105491231002"));
    }

    @Test
    public void refusesWrongCheckCharacterAreaDateOrShape() {
        assertFalse(validator.isValidatedAllIdcard("330106199003071235")); // check character
        assertFalse(validator.isValidatedAllIdcard("990106199003071236")); // no such area
        assertFalse(validator.isValidatedAllIdcard("330106199002301230")); // 30 February
        assertFalse(validator.isValidatedAllIdcard("330106209912311236")); // born in the future
        assertFalse(validator.isValidatedAllIdcard("110105491331002"));    // month 13
        assertFalse(validator.isValidatedAllIdcard("3301061990030712X6")); // X inside
        assertFalse(validator.isValidatedAllIdcard("33010619900307123"));  // 17 digits
        assertFalse(validator.isValidatedAllIdcard(""));
        assertFalse(validator.isValidatedAllIdcard(null));
    }
}
