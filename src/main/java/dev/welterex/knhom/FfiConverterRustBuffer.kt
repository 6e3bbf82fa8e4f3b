package dev.welterex.knhom

/**
 * A type that always crosses the boundary serialized in a buffer.
 */
public interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    /**
     * Lifting frees the core's buffer; lowering hands over a newly allocated one.
     */
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)
    override fun lower(value: KotlinType) = lowerIntoRustBuffer(value)
}
