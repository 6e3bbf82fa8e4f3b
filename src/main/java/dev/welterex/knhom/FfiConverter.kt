package dev.welterex.knhom

import java.nio.ByteBuffer

/**
 * Moves a KotlinType across the boundary as FfiType, or inside a buffer through read and write.
 */
public interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType

    fun lower(value: KotlinType): FfiType

    fun read(buf: ByteBuffer): KotlinType

    /**
     * The bytes that write needs for value, so a buffer of that size can be allocated first.
     */
    fun allocationSize(value: KotlinType): ULong

    fun write(value: KotlinType, buf: ByteBuffer)

    /**
     * Writes value into a buffer allocated by the core; the core owns it once it is passed.
     */
    fun lowerIntoRustBuffer(value: KotlinType): RustBuffer.ByValue {
        // allocationSize must be at least what write puts, or write overflows the ByteBuffer; a
        // larger size is fine because len is set from what was written.
        val rbuf = RustBuffer.alloc(allocationSize(value))
        try {
            val bbuf = rbuf.asByteBuffer()!!
            write(value, bbuf)
            // The core reads len bytes: those written, not those allocated.
            rbuf.len = bbuf.position().toLong()
            return rbuf
        } catch (e: Throwable) {
            // Until it is returned the buffer belongs to no one else, so a failed write frees it
            // here.
            RustBuffer.free(rbuf)
            throw e
        }
    }

    /**
     * Reads a whole buffer that the core handed out, then frees it.
     */
    fun liftFromRustBuffer(rbuf: RustBuffer.ByValue): KotlinType {
        val byteBuf = rbuf.asByteBuffer()!!
        try {
            val item = read(byteBuf)
            // Bytes left over mean both sides disagree on the layout, so the value is refused.
            if (byteBuf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return item
        } finally {
            // The buffer is freed whether or not the read succeeds.
            RustBuffer.free(rbuf)
        }
    }
}
