package dev.welterex.knhom

import java.nio.ByteBuffer

/**
 * Same layout as Key: a 4-byte tag (1 to 3) then the variant's fields, numbered identically in
 * read and write.
 */
public object FfiConverterTypeKnhomError: FfiConverterRustBuffer<KnhomException> {
    override fun read(buf: ByteBuffer): KnhomException {
        
            
            // An unknown tag throws a RuntimeException rather than a KnhomException, so callers
            // see a different kind of failure.
            return when(buf.getInt()) {
            1 -> KnhomException.InvalidData(
                FfiConverterString.read(buf),
                )
            // CorruptExport has no fields, and a fresh instance is built on every read.
            2 -> KnhomException.CorruptExport()
            3 -> KnhomException.UnknownExportVersion(
                FfiConverterUInt.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
            }
        
    }

    /**
     * For example, UnknownExportVersion takes 4 + 4 = 8 bytes, since a UInt is always 4.
     */
    override fun allocationSize(value: KnhomException): ULong {
        return when(value) {
            is KnhomException.InvalidData -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterString.allocationSize(value.why)
                )
            }
            is KnhomException.CorruptExport -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                )
            }
            is KnhomException.UnknownExportVersion -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterUInt.allocationSize(value.version)
                )
            }
        }
    }

    override fun write(value: KnhomException, buf: ByteBuffer) {
        when(value) {
            is KnhomException.InvalidData -> {
                buf.putInt(1)
                FfiConverterString.write(value.why, buf)
                Unit
            }
            is KnhomException.CorruptExport -> {
                buf.putInt(2)
                Unit
            }
            is KnhomException.UnknownExportVersion -> {
                buf.putInt(3)
                FfiConverterUInt.write(value.version, buf)
                Unit
            }
        }
    }

}
