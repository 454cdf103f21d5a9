/*
 * Converts an uppercase hex string to bytes, reading two characters per byte and taking each
 * digit's value from its index in HEX_DIGITS.
 */
package app.media.util

val HEX_DIGITS : CharArray = "0123456789ABCDEF".toCharArray()

fun hexToBytes(content: String): ByteArray {
        val bytes = ByteArray(content.length / 2)

        var i = 0
        while (i < content.length) {
            val highDigit = HEX_DIGITS.indexOf(content[i])
            val lowDigit = HEX_DIGITS.indexOf(content[i + 1])

            bytes[i shr 1] = (highDigit shl 4 or lowDigit).toByte()

            i += 2
        }

        return bytes
    }
