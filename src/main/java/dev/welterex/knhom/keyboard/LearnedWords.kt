package dev.welterex.knhom.keyboard

import dev.welterex.knhom.Engine
import dev.welterex.knhom.KnhomException
import java.io.File

// The engine's learned words, persisted to a file.
class LearnedWords(private val engine: Engine, private val file: File) {

    fun load() {
        // With no file, the engine keeps whatever it already holds.
        if (!file.exists()) return
        try {
            engine.importUser(file.readBytes())
        } catch (_: KnhomException) {
            // An unreadable file is ignored; the keyboard starts without what it had learned.
        }
    }

    fun save() = write(engine.exportUser())

    // Writes to a staging file first, then renames it over the real one.
    fun write(bytes: ByteArray) {
        file.parentFile?.mkdirs()
        // The staging file sits next to the real one, so the rename stays in the same directory.
        val staged = File(file.path + ".new")
        staged.writeBytes(bytes)
        if (!staged.renameTo(file)) {
            // If the rename fails, remove the old file and try again.
            file.delete()
            staged.renameTo(file)
        }
    }

    // Resets the engine to an empty model and deletes the file.
    fun clear() {
        engine.importUser(nothingLearned)
        file.delete()
    }

    // Reads the engine, not the file, so it includes what this session has learned.
    fun export(): ByteArray = engine.exportUser()

    // Persisted at once.
    @Throws(KnhomException::class)
    fun import(bytes: ByteArray) {
        engine.importUser(bytes)
        // Saving right away makes the file match what was just imported.
        save()
    }

    private companion object {
        // A model with nothing in it.
        val nothingLearned by lazy { Engine.seed().exportUser() }
    }
}
