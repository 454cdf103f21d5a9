package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): plays the device. Starts the app from SplashActivity with the
 * launcher intent, or as a share of the link given with -Dlink=..., prints the visible texts of the
 * screen it reaches and saves it as target/start-screen.png. -Dconfig=<file> serves another remote
 * config. Its name does not end in Test, so the plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val config = System.getProperty("config")?.let { File(it) } ?: AppRun.runConfig
        val main = AppRun.start(System.getProperty("link")?.takeIf { it.isNotBlank() }, config)
        AppRun.idle(System.getProperty("wait", "3000").toLong())
        val screen = main.supportFragmentManager.fragments.lastOrNull { it.isVisible }
            ?.let { (it as? androidx.fragment.app.DialogFragment)?.dialog?.window?.decorView }
        println("=== Screen: ${main.javaClass.simpleName}")
        AppRun.visibleTexts(main).forEach { println("  $it") }
        screen?.let { println("=== Sheet:"); AppRun.visibleTexts(it).forEach { text -> println("  $text") } }
        val png = File("target/start-screen.png")
        AppRun.screenshot(main, png)
        println("=== Saved ${png.absolutePath}")
    }
}
