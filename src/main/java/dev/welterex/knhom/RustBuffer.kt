package dev.welterex.knhom

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Bytes owned by the core. Field order must match the native struct layout.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    /**
     * Field names, types and order must match the native struct exactly, or every buffer is
     * misread.
     */
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    /**
     * ByValue passes and returns the struct itself rather than a pointer to it.
     */
    class ByValue : RustBuffer(), Structure.ByValue

    /**
     * A big-endian view of the first len bytes; null when the buffer has no data.
     */
    fun asByteBuffer(): ByteBuffer? =
        data?.getByteBuffer(0, len)?.also { it.order(ByteOrder.BIG_ENDIAN) }

    companion object {
        internal fun alloc(size: ULong = 0UL) = uniffiRustCall { status ->
            UniffiLib.ffi_knhom_ffi_rustbuffer_alloc(size.toLong(), status)
        }.also {
            // A null pointer would make asByteBuffer return null and fail later at a !!, so it is
            // reported here with the size.
            if (it.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
            }
        }

        /**
         * After this the buffer must not be read or freed again.
         */
        internal fun free(buf: RustBuffer.ByValue) = uniffiRustCall { status ->
            UniffiLib.ffi_knhom_ffi_rustbuffer_free(buf, status)
        }
    }
}
