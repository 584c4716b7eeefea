@file:JvmName("m")

package kotlin.a0

/**
 * Returns `true` if this string starts with the specified prefix.
 *
 * @param ignoreCase `true` to ignore character case when comparing strings. By default `false`.
 */
public fun String.a(prefix: String, ignoreCase: Boolean = false): Boolean =
    if (!ignoreCase)
        (this as java.lang.String).startsWith(prefix)
    else
        a(0, prefix, 0, prefix.length, ignoreCase);

/**
 * Returns `true` if this string region ([thisOffset], [thisOffset] + [length]) starts with the sequence of characters in
 * the specified [other] string region ([otherOffset], [otherOffset] + [length]) .
 *
 * @param ignoreCase `true` to ignore character case when comparing strings.
 */
public fun String.a(thisOffset: Int, other: String, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean =
    if (!ignoreCase)
        (this as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)
    else
        (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)
