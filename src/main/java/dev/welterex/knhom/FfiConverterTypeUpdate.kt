/*
 * Converts an Update record to and from a byte buffer as three fields in fixed order: an optional
 * undo string, the commit string, then the pass flag.
 */
package dev.welterex.knhom

import java.nio.ByteBuffer

public object FfiConverterTypeUpdate: FfiConverterRustBuffer<Update> {
    override fun read(buf: ByteBuffer): Update {
        return Update(
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The size is the sum of each field's own encoded size, with no tag or padding added.
     */
    override fun allocationSize(value: Update) = (
            FfiConverterOptionalString.allocationSize(value.`undo`) +
            FfiConverterString.allocationSize(value.`commit`) +
            FfiConverterBoolean.allocationSize(value.`pass`)
    )

    override fun write(value: Update, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.`undo`, buf)
            FfiConverterString.write(value.`commit`, buf)
            FfiConverterBoolean.write(value.`pass`, buf)
    }
}
