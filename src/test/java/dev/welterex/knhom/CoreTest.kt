/*
 * Exercises the bindings against the native core and its seeded word list. JUnit makes a new
 * instance for each test, so each test starts with a fresh Engine and Composer. Letters go in as
 * Key.Char presses, and the tests check the Update that a press returns (undo, commit, pass on)
 * and the View that follows. Picks teach the shared engine, so later lookups in the same test see
 * rankings change.
 */
package dev.welterex.knhom

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The bindings and the native core, through Engine and Composer as the keyboard uses them. */
class CoreTest {
    private val engine = Engine.seed()
    private var composer = Composer()

    /**
     * Presses keys in order and returns only the last Update; at least one key is needed, since
     * last throws on an empty list.
     */
    private fun press(vararg keys: Key) = keys.map { composer.press(engine, it) }.last()
    private fun type(letters: String) = letters.map { press(Key.Char(it.toString())) }.last()
    private fun candidates(letters: String): List<String> {
        // Replacing the composer drops any composing word, while the engine keeps what it has
        // learned.
        composer = Composer()
        type(letters)
        return composer.view().candidates
    }

    @Test
    fun pressAndViewCrossTheBoundary() {
        // A letter only composes: nothing is undone or committed, and the key is not passed on.
        assertEquals(Update(null, "", false), type("so"))
        val view = composer.view()
        assertEquals(View("so", listOf("សុខ", "សុខសប្បាយ"), 0u, false), view)
        // Digit 2 picks the second candidate and commits it, which empties the composer.
        assertEquals(Update(null, "សុខសប្បាយ", false), press(Key.Char("2")))
        assertEquals(View("", emptyList(), 0u, false), composer.view())
        assertTrue(engine.dataVersion().isNotEmpty())
    }

    @Test
    fun suggestionsMatchAPrefixOnceEachWithExactMatchesFirst() {
        val forS = candidates("s")
        // The ten candidates stay ten when put in a set, so none repeats.
        assertEquals(10, forS.size)
        assertEquals(forS.size, forS.toSet().size)
        // "khnhom" and "knhom" name one word: it is offered once.
        assertEquals(1, candidates("k").count { it == "ខ្ញុំ" })
        assertEquals(listOf("អី", "ឥឡូវ"), candidates("EY"))
    }

    @Test
    fun picksAreLearnedAndRankedFirstThenAfterTheirPreviousWord() {
        // Before any pick this word is fifth for "s"; pressing 5 picks it, and the next lookup
        // ranks it first.
        assertEquals("ស្រឡាញ់", candidates("s")[4])
        press(Key.Char("5"))
        assertEquals("ស្រឡាញ់", candidates("s").first())
        composer = Composer()
        type("khnhom"); press(Key.Space)
        type("s")
        // Space committed ខ្ញុំ just before, so picking this eighth candidate also records it
        // after that word.
        assertEquals("ស្រី", composer.view().candidates[7])
        press(Key.Char("8"))
        // Both were picked once for "s"; after "ខ្ញុំ" the word picked after it comes first.
        assertEquals("ស្រឡាញ់", candidates("s").first())
        composer = Composer()
        type("khnhom"); press(Key.Space)
        type("s")
        assertEquals("ស្រី", composer.view().candidates.first())
    }

    @Test
    fun backspaceRightAfterAPickUndoesAndUnlearnsIt() {
        // The export from before any pick is the baseline the undo must bring back.
        val nothing = engine.exportUser().decodeToString()
        type("sok")
        assertEquals("សុខ", press(Key.Space).commit)
        assertNotEquals(nothing, engine.exportUser().decodeToString())
        // The first field names the committed text to take out, and the letters return as the
        // composing word.
        assertEquals(Update("សុខ", "", false), press(Key.Backspace))
        assertEquals("sok", composer.view().composing)
        assertEquals(nothing, engine.exportUser().decodeToString())
        // Only until the next key: a pick, a passed key, then Backspace passes.
        press(Key.Space)
        assertEquals(Update(null, "", true), press(Key.Char(","), Key.Backspace))
    }

    @Test
    fun exportRoundTripsAndABadImportChangesNothing() {
        type("sala"); press(Key.Space)
        val export = engine.exportUser()
        val other = Engine.seed()
        other.importUser(export)
        assertEquals(export.decodeToString(), other.exportUser().decodeToString())
        // Text that is not JSON and an export with only a version both count as corrupt.
        assertThrows(KnhomException.CorruptExport::class.java) { other.importUser("not json".toByteArray()) }
        assertThrows(KnhomException.CorruptExport::class.java) { other.importUser("""{"version":1}""".toByteArray()) }
        val unknown = assertThrows(KnhomException.UnknownExportVersion::class.java) {
            other.importUser("""{"version":2,"picks":[],"after":[]}""".toByteArray())
        }
        assertEquals(2u, unknown.version)
        // After three failed imports the engine still holds exactly what it imported first.
        assertEquals(export.decodeToString(), other.exportUser().decodeToString())
        // An empty export clears.
        other.importUser(Engine.seed().exportUser())
        assertNotEquals(export.decodeToString(), other.exportUser().decodeToString())
    }

    @Test
    fun keysSettleCommitOrPassTheWord() {
        type("so")
        assertEquals(Update(null, "សុខ", true), press(Key.Char(".")))
        type("so")
        // Esc and Enter commit the typed letters unchanged and are not passed on.
        assertEquals(Update(null, "so", false), press(Key.Esc))
        type("so")
        assertEquals(Update(null, "so", false), press(Key.Enter))
        type("qq")
        assertEquals(View("qq", emptyList(), 0u, false), composer.view())
        assertEquals(Update(null, "qq", true), press(Key.Space))
        type("so"); press(Key.Backspace)
        assertEquals("s", composer.view().composing)
        // With nothing composing, Esc, Enter and a digit commit nothing and are passed on.
        assertEquals(Update(null, "", true), press(Key.Esc, Key.Enter))
        assertEquals(Update(null, "", true), press(Key.Char("7")))
    }

    @Test
    fun highlightMovesAndWraps() {
        type("so")
        // With two candidates, Tab moves to 1, Down wraps back to 0, and Up wraps to 1.
        press(Key.Tab)
        assertEquals(1u, composer.view().highlight)
        press(Key.Down)
        assertEquals(0u, composer.view().highlight)
        press(Key.Up)
        assertEquals(1u, composer.view().highlight)
        assertEquals("សុខសប្បាយ", press(Key.Space).commit)
    }

    @Test
    fun toggleSettlesTheWordAndEnglishPassesEveryKey() {
        type("so")
        assertEquals(Update(null, "សុខ", false), press(Key.Toggle))
        assertTrue(composer.view().english)
        // In English each letter and Space passes straight on, and nothing composes.
        assertEquals(Update(null, "", true), type("s"))
        assertEquals(Update(null, "", true), press(Key.Space))
        press(Key.Toggle)
        type("q")
        assertEquals(Update(null, "q", false), press(Key.Toggle))
    }

    @Test
    fun aWrongContractVersionStopsTheLoad() {
        uniffiCheckContractApiVersion(IntegrityCheckingUniffiLib)
        uniffiCheckApiChecksums(IntegrityCheckingUniffiLib)
        assertThrows(RuntimeException::class.java) {
            uniffiCheckContractApiVersion(IntegrityCheckingUniffiLib, UNIFFI_CONTRACT_VERSION + 1)
        }
    }
}
