/*
 * Mirrors the native call status as a JNA structure, a code byte followed by an error buffer, in
 * the layout order that FieldOrder fixes. Code 0 is success, 1 is error and 2 is panic; any other
 * byte makes all three checks false.
 */
package dev.welterex.knhom

import com.sun.jna.Structure

@Structure.FieldOrder("code", "error_buf")
internal open class UniffiRustCallStatus() : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean = code == 0.toByte()
    fun isError(): Boolean = code == 1.toByte()
    fun isPanic(): Boolean = code == 2.toByte()

    internal class ByValue(): UniffiRustCallStatus(), Structure.ByValue

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = code
            callStatus.error_buf = errorBuf
            return callStatus
        }
    }
}
