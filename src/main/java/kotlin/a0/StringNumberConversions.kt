@file:JvmName("l")

package kotlin.a0

/**
 * Parses the string as an [Int] number and returns the result
 * or `null` if the string is not a valid representation of a number.
 */
@SinceKotlin("1.1")
public fun String.a(): Int? = a(10)

/**
 * Parses the string as a [Long] number and returns the result
 * or `null` if the string is not a valid representation of a number.
 */
@SinceKotlin("1.1")
public fun String.b(): Long? = b(10)


/**
 * Parses the string as an [Int] number and returns the result
 * or `null` if the string is not a valid representation of a number.
 *
 * @param radix the radix used for interpreting the string as a number.
 */
@SinceKotlin("1.1")
public fun String.a(radix: Int): Int? {
    Digits.checkRadix(radix)

    val length = this.length
    if (length == 0) return null

    var index = 1
    val firstChar = this[0]

    // Digits are accumulated as a negative number because Int.MIN_VALUE has no positive
    // counterpart; limit is the most negative allowed result.
    var limit = -Int.MAX_VALUE
    val isNegative: Boolean
    // Both '+' and '-' sort below '0'; a lone sign returns null.
    if (firstChar < '0') { // Possible leading "+" or "-"
        if (length == 1) return null
        if (firstChar == '-') {
            limit = Int.MIN_VALUE
            isNegative = true
        } else if (firstChar == '+') {
            isNegative = false
        } else return null
    } else {
        isNegative = false
        index = 0
    }

    // limit / 36; narrowed to limit / radix the first time the result drops below it
    var margin = -59652323
    var result = 0
    while (index < length) {
        val next = Digits.digitOf(this[index], radix)
        // A negative digit value rejects the whole string.
        if (next < 0) return null

        // Once narrowed, falling below margin again means the multiply would overflow, e.g. base
        // 10, "2147483648": after nine digits result is -214748364, equal to margin, then
        // -2147483640 < limit + 8 returns null.
        if (result < margin) {
            if (margin != -59652323) return null
            margin = limit / radix
            if (result < margin) return null
        }
        result *= radix
        // Checked before subtracting so result - next cannot wrap past limit.
        if (result < limit + next) return null
        result -= next
        index++
    }
    return if (isNegative) result else -result
}

/**
 * Parses the string as a [Long] number and returns the result
 * or `null` if the string is not a valid representation of a number.
 *
 * @param radix the radix used for interpreting the string as a number.
 */
@SinceKotlin("1.1")
public fun String.b(radix: Int): Long? {
    Digits.checkRadix(radix)

    val length = this.length
    if (length == 0) return null

    var index = 1
    val firstChar = this[0]

    var limit = -Long.MAX_VALUE
    var isNegative = false
    if (firstChar < '0') { // Possible leading "+" or "-"
        if (length == 1) return null
        if (firstChar == '-') {
            limit = Long.MIN_VALUE
            isNegative = true
        } else if (firstChar != '+') return null
    } else {
        index = 0
    }

    // limit / 36; narrowed to limit / radix the first time the result drops below it
    var margin = -256204778801521550L
    var result = 0L
    while (index < length) {
        val next = Digits.digitOf(this[index], radix)
        if (next < 0) return null

        // Same overflow scheme as the Int parser, with Long bounds.
        if (result < margin) {
            if (margin != -256204778801521550L) return null
            margin = limit / radix
            if (result < margin) return null
        }
        result *= radix
        if (result < limit + next) return null
        result -= next
        index++
    }
    return if (isNegative) result else -result
}
