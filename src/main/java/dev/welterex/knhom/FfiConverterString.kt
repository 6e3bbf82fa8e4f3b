package dev.welterex.knhom

import java.nio.ByteBuffer

/**
 * At top level a string is a buffer of its UTF-8 bytes; inside a buffer it is an Int byte
 * length followed by the bytes.
 */
public object FfiConverterString : FfiConverter<String, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            // At top level there is no prefix: the byte count comes from the buffer's len.
            val byteArr = ByteArray(value.len.toInt())
            value.asByteBuffer()!!.get(byteArr)
            return byteArr.toString(Charsets.UTF_8)
        } finally {
            // Freed even when reading fails.
            RustBuffer.free(value)
        }
    }

    override fun read(buf: ByteBuffer): String {
        val len = buf.getInt()
        val byteArr = ByteArray(len)
        buf.get(byteArr)
        // Malformed UTF-8 becomes replacement characters rather than an exception.
        return byteArr.toString(Charsets.UTF_8)
    }

    override fun lower(value: String): RustBuffer.ByValue {
        val bytes = value.toByteArray(Charsets.UTF_8)
        val rbuf = RustBuffer.alloc(bytes.size.toULong())
        rbuf.asByteBuffer()!!.put(bytes)
        return rbuf
    }

    // The length prefix takes 4 bytes, then one to four bytes a character in UTF-8.
    override fun allocationSize(value: String): ULong = 4UL + value.toByteArray(Charsets.UTF_8).size.toULong()

    override fun write(value: String, buf: ByteBuffer) {
        // The prefix counts UTF-8 bytes, not characters: "sok" takes 4 + 3 = 7, and "សុខ", three
        // characters of 3 bytes each, takes 4 + 9 = 13.
        val bytes = value.toByteArray(Charsets.UTF_8)
        buf.putInt(bytes.size)
        buf.put(bytes)
    }
}
