/*
 * Wraps two java.lang.Character facilities: the radix bounds MIN_RADIX and MAX_RADIX, and
 * Character.digit, which reads letters case-insensitively as values from 10 up.
 */
package kotlin.a0

/**
 * Radix and digit helpers of the string-to-number conversions in this package.
 */
public object Digits {

    /**
     * Returns the radix when it lies in 2..36; throws IllegalArgumentException otherwise.
     */
    @JvmStatic
    public fun checkRadix(radix: Int): Int {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw IllegalArgumentException(
                "radix $radix was not in valid range ${Character.MIN_RADIX}..${Character.MAX_RADIX}"
            )
        }
        return radix
    }

    /**
     * The value of the char as a digit in the radix, or -1 when it is not one, e.g. 'f' in radix
     * 16 is 15 and '9' in radix 8 is -1.
     */
    @JvmStatic
    public fun digitOf(char: Char, radix: Int): Int = Character.digit(char.code, radix)
}
