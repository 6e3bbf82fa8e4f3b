/*
 * Holds app-wide objects: an engine and a learned-word store, each built lazily on first use (the
 * store loads its file at that point), and one thread for file work.
 */
package dev.welterex.knhom.keyboard

import android.app.Application
import dev.welterex.knhom.Engine
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class KnhomApp : Application() {
    val engine: Engine by lazy { Engine.seed() }
    val learned: LearnedWords by lazy {
        LearnedWords(engine, filesDir.resolve("learned.json")).also { it.load() }
    }

    /** A single thread for file work. */
    val files: ExecutorService = Executors.newSingleThreadExecutor()
}
