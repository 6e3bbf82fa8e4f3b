package dev.welterex.knhom

import java.nio.ByteBuffer

/**
 * Every Key is a 4-byte variant tag (1 to 12) followed by that variant's fields. read and write
 * must use the same numbers.
 */
public object FfiConverterTypeKey : FfiConverterRustBuffer<Key> {
    override fun read(buf: ByteBuffer): Key {
        
            // An unknown tag throws instead of guessing. A new variant needs its tag added here as
            // well as in write.
            return when(buf.getInt()) {
            // Only Char carries a payload, a string read straight after its tag.
            1 -> Key.Char(
                FfiConverterString.read(buf),
                )
            2 -> Key.Space
            3 -> Key.Enter
            4 -> Key.Tab
            5 -> Key.ShiftTab
            6 -> Key.Left
            7 -> Key.Right
            8 -> Key.Up
            9 -> Key.Down
            10 -> Key.Esc
            11 -> Key.Backspace
            12 -> Key.Toggle
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
            }
        
    }

    /**
     * Every variant except Char costs exactly 4 bytes. Char costs 4 plus whatever
     * FfiConverterString reports for ch.
     */
    override fun allocationSize(value: Key) = when(value) {
        is Key.Char -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.ch)
            )
        }
        is Key.Space -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Key.Enter -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Key.Tab -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Key.ShiftTab -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Key.Left -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Key.Right -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Key.Up -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Key.Down -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Key.Esc -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Key.Backspace -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Key.Toggle -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
    }

    /**
     * The when is exhaustive over the sealed class, so a new Key variant will not compile until it
     * gets a tag here.
     */
    override fun write(value: Key, buf: ByteBuffer) {
        when(value) {
            is Key.Char -> {
                buf.putInt(1)
                // The string must follow the tag directly, matching the order read expects.
                FfiConverterString.write(value.ch, buf)
                Unit
            }
            is Key.Space -> {
                buf.putInt(2)
                Unit
            }
            is Key.Enter -> {
                buf.putInt(3)
                Unit
            }
            is Key.Tab -> {
                buf.putInt(4)
                Unit
            }
            is Key.ShiftTab -> {
                buf.putInt(5)
                Unit
            }
            is Key.Left -> {
                buf.putInt(6)
                Unit
            }
            is Key.Right -> {
                buf.putInt(7)
                Unit
            }
            is Key.Up -> {
                buf.putInt(8)
                Unit
            }
            is Key.Down -> {
                buf.putInt(9)
                Unit
            }
            is Key.Esc -> {
                buf.putInt(10)
                Unit
            }
            is Key.Backspace -> {
                buf.putInt(11)
                Unit
            }
            is Key.Toggle -> {
                buf.putInt(12)
                Unit
            }
        }
    }
}
