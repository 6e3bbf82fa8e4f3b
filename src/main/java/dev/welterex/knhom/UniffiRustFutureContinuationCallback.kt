/*
 * JNA callback that native code invokes with the caller's data value and a poll result byte.
 */
package dev.welterex.knhom

import com.sun.jna.Callback

internal interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(`data`: Long,`pollResult`: Byte,)
}
