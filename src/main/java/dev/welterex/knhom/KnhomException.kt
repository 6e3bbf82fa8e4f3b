package dev.welterex.knhom

/**
 * The errors that the core declares; each variant is lifted from the call status's error buffer.
 */
sealed class KnhomException(message: String) : kotlin.Exception(message) {

    class InvalidData(
        val `why`: kotlin.String
    ) : KnhomException("why=${ `why` }")

    /**
     * It has no fields, so its message is empty and callers match on the class alone.
     */
    class CorruptExport() : KnhomException("")

    /**
     * The version found in the export, such as 2 when only version 1 is read.
     */
    class UnknownExportVersion(
        val `version`: kotlin.UInt
    ) : KnhomException("version=${ `version` }")

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<KnhomException> {
        /**
         * The error buffer's contents decide which subclass is thrown.
         */
        override fun lift(error_buf: RustBuffer.ByValue): KnhomException = FfiConverterTypeKnhomError.lift(error_buf)
    }
}
