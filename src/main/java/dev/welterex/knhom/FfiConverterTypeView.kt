/*
 * Converts a View record to and from a byte buffer as four fields in fixed order: composing text,
 * the list of candidate strings, highlight as an unsigned int, and the english flag.
 */
package dev.welterex.knhom

import java.nio.ByteBuffer

public object FfiConverterTypeView: FfiConverterRustBuffer<View> {
    override fun read(buf: ByteBuffer): View {
        return View(
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: View) = (
            FfiConverterString.allocationSize(value.`composing`) +
            FfiConverterSequenceString.allocationSize(value.`candidates`) +
            FfiConverterUInt.allocationSize(value.`highlight`) +
            FfiConverterBoolean.allocationSize(value.`english`)
    )

    /**
     * The write order must match the order in read exactly, or read would misread every field
     * after the first mismatch.
     */
    override fun write(value: View, buf: ByteBuffer) {
            FfiConverterString.write(value.`composing`, buf)
            FfiConverterSequenceString.write(value.`candidates`, buf)
            FfiConverterUInt.write(value.`highlight`, buf)
            FfiConverterBoolean.write(value.`english`, buf)
    }
}
