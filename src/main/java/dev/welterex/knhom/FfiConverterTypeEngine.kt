package dev.welterex.knhom

import java.nio.ByteBuffer

public object FfiConverterTypeEngine: FfiConverter<Engine, Long> {

    /**
     * Passing an Engine hands over a cloned handle, never the one this instance holds.
     */
    override fun lower(value: Engine): Long {
        return value.uniffiCloneHandle()
    }

    /**
     * Each lift wraps the handle in a new Engine.
     */
    override fun lift(value: Long): Engine {
        return Engine(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): Engine {
        // Handles are always read as 8 bytes.
        return lift(buf.getLong())
    }

    override fun allocationSize(value: Engine) = 8UL

    override fun write(value: Engine, buf: ByteBuffer) {
        // Handles are always written as 8 bytes.
        buf.putLong(lower(value))
    }
}
