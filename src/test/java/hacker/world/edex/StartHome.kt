package hacker.world.edex

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: the home under Robolectric, with the SaaS replacement running. Prints the
 * console and writes target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHome : RobolectricTest() {

    @Test
    fun start() {
        startServer()
        val home = startHome()
        idle(2000)
        println("---- console ----\n" + console(home))
        val root = home.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/home.png")
    }
}
