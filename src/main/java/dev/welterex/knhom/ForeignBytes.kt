package dev.welterex.knhom

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * The Foreign* structs hold values passed **to** Rust
 */
@Structure.FieldOrder("len", "data")
public open class ForeignBytes : Structure() {
    /**
     * Keep len before data so the layout matches the native struct.
     */
    @JvmField
    var len: Int = 0
    @JvmField
    var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
