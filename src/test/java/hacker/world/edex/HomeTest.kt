package hacker.world.edex

import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : RobolectricTest() {

    @Test
    fun consoleGreetsWithTheInitText() {
        prefs("internal_configs").edit().putString("init_text", "Hi \$u//ready").putString("user_name", "neo").commit()
        val home = startHome()
        assertTrue(console(home), console(home).startsWith("Hi neo\nready\n"))
    }
}
