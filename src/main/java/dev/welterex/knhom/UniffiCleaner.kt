package dev.welterex.knhom

/**
 * Runs a clean-up task once the registered value is no longer reachable.
 */
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    /**
     * The task must not reference value, or value never becomes unreachable.
     */
    fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable

    companion object {
        /**
         * Each call makes a new cleaner.
         */
        fun create(): UniffiCleaner = JavaLangRefCleaner()
    }
}
