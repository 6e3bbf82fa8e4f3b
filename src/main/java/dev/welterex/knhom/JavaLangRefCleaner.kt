/*
 * Adapts java.lang.ref.Cleaner to UniffiCleaner, with one Cleaner per instance shared by all its
 * registrations.
 */
package dev.welterex.knhom

import java.lang.ref.Cleaner

class JavaLangRefCleaner : UniffiCleaner {
    val cleaner = Cleaner.create();

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
