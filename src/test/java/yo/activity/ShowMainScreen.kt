/*
 * Builds MainActivity from an intent assembled out of system properties. It can click a menu item
 * and answer that item's result request with a registered content Uri. It then advances the main
 * looper until loading ends and prints a text dump of the view tree, options menu, landscape
 * display tree, last started activity, toasts and dialogs. The server started first is stopped in
 * a finally block whether or not the run succeeds.
 */
package yo.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.model.core.common.server.ServerConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import server.LocalWebServer
import java.io.File
import java.io.FileInputStream
import java.nio.file.Files
import java.time.Duration

/**
 * The start command (README): launches MainActivity under Robolectric with the server
 * replacement running, waits for the home landscape and prints what the screen shows. Not part
 * of the test suite (its name is no test's); run it with -Dtest=ShowMainScreen. Optional
 * properties: -Dlandscape=<id> chooses the home location's landscape, -DlocationId=<id> starts
 * with that location, -Dmenu=<item id name> then picks that options menu entry; more in README.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowMainScreen {
    @Test
    fun show() {
        // With -DserverRoot the server serves files from that directory; otherwise from a new
        // empty temp directory.
        val server = LocalWebServer(System.getProperty("serverRoot")?.let { File(it) } ?: Files.createTempDirectory("server").toFile()).start()
        ServerConfig.serverUrl = server.baseUrl
        try {
            val host = AppTestKit.host
            // The flag is set before the activity exists, because debug-only entries such as the
            // photo picker check it.
            if (System.getProperty("debug") == "true") host.applicationInfo.flags = host.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
            // The landscape is chosen for the home location before launch, so the first load
            // already uses it.
            System.getProperty("landscape")?.let { host.landscapeManager.selectLandscape(host.model.location.homeId, it) }
            // A file named by -Dcontent is exposed as a content Uri under its file name, and the
            // supplier reopens the file on every read.
            val content = System.getProperty("content")?.let { path ->
                Uri.parse("content://files.example/" + File(path).name).also { shadowOf(host.contentResolver).registerInputStreamSupplier(it) { FileInputStream(path) } }
            }
            // -Ddata wins. Otherwise content becomes the VIEW data only when no menu is given,
            // since with a menu it is delivered as the picked result. For example, -Dcontent=a.jpg
            // alone opens it through VIEW, while adding -Dmenu=menu_pick_photo answers the pick
            // request with it.
            val data = System.getProperty("data") ?: content?.takeIf { System.getProperty("menu") == null }?.toString()
            val intent = if (data == null) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(data))
            // Each of these properties, when set, is passed as a string extra under the same key.
            for (key in listOf("locationId", "date", "time")) System.getProperty(key)?.let { intent.putExtra(key, it) }
            // setup() runs the activity through create, start, resume and becoming visible, so the
            // menu and views exist afterwards.
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            val fragment = activity.mainFragment
            System.getProperty("menu")?.let { name ->
                shadowOf(activity).clickMenuItem(activity.resources.getIdentifier(name, "id", activity.packageName))
                val request = shadowOf(activity).nextStartedActivityForResult
                // A result is sent only when the click started an activity for result and content
                // was given.
                if (request != null && content != null) shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(content))
            }
            // landscapes may wait (e.g. a preload delay): run the clock on until loading ends, 2 s at least
            val end = System.currentTimeMillis() + 60_000
            // Each pass advances the looper clock by 50 ms and sleeps 5 ms of real time for
            // background work. The loop continues while loading, or until 2 s of real time have
            // passed (end - 58_000), and stops at 60 s in any case.
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(5)
            } while ((fragment.isLoading || System.currentTimeMillis() < end - 58_000) && System.currentTimeMillis() < end)
            val out = StringBuilder()
            out.append("== Screen: ").append(activity.title).append(" (server ").append(server.baseUrl).append(")\n")
            describeView(activity.window.decorView, 0, out)
            out.append("== Options menu\n")
            val menu = shadowOf(activity).optionsMenu
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                out.append("  ").append(item.title).append(if (item.isVisible) "" else " (hidden)").append('\n')
            }
            // The landscape prints as "none" when the controller has none.
            out.append("== Landscape ").append(fragment.controller.landscape ?: "none").append(", display tree\n")
            out.append(fragment.controller.describeStage())
            @Suppress("DEPRECATION")
            shadowOf(activity).peekNextStartedActivity()?.let { out.append("== Started ").append((it.getParcelableExtra(Intent.EXTRA_INTENT) ?: it).extras).append('\n') }
            out.append("== Toasts\n")
            shadowOf(activity.application).shownToasts.forEach { toast ->
                out.append("  ").append(ReflectionHelpers.getField<String>(Shadow.extract<ShadowToast>(toast), "text")).append('\n')
            }
            out.append("== Dialogs\n")
            ShadowDialog.getShownDialogs().forEach { dialog ->
                val alert = dialog as? android.app.AlertDialog
                out.append("  ").append(dialog.javaClass.simpleName).append(if (dialog.isShowing) " showing" else " closed")
                if (alert != null) out.append(": ").append(shadowOf(alert).title).append(" / ").append(shadowOf(alert).message)
                out.append('\n')
                if (alert == null) dialog.window?.decorView?.let { describeView(it, 2, out) }
            }
            println(out)
        } finally {
            server.stop()
        }
    }

    /**
     * Appends one line per view, indented two spaces per depth level, with class name, id entry
     * name, size, an invisible marker and any text, then recurses into children. GONE views are
     * skipped together with their whole subtree.
     */
    private fun describeView(view: View, depth: Int, out: StringBuilder) {
        if (view.visibility == View.GONE) return
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID) {
            // Ids with no resource entry throw here; the name is then left off and the line goes
            // on.
            try {
                out.append(" #").append(view.resources.getResourceEntryName(view.id))
            } catch (e: Exception) {
            }
        }
        out.append(" ").append(view.width).append('x').append(view.height)
        if (view.visibility == View.INVISIBLE) out.append(" invisible")
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) describeView(view.getChildAt(i), depth + 1, out)
    }
}
