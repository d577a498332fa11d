/*
 * Checks that LandscapeManifestLoadTask reads a manifest from a local folder or downloads it from
 * a LocalWebServer, and that the result is registered in LandscapeInfoCollection. It also checks
 * that malformed manifests fail the load, and that the version check and file removal tasks act on
 * the downloaded copy. setUp points the global ServerConfig and LandscapeStorage settings at fresh
 * temporary folders before every test, so downloads land under that test's own root.
 */
package yo.lib.gl.stage.landscape

import app.core.landscape.data.storage.LandscapeStorage
import app.model.core.common.server.ServerConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalWebServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LandscapeManifestLoadTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val kit = LandscapeTestKit()
    private lateinit var server: LocalWebServer
    private val remoteId = "https://example.org/landscape/lake7"

    @Before
    fun setUp() {
        // The server serves files from its own temporary folder, and putFile adds files during a
        // test, so a request made before that call fails.
        server = LocalWebServer(tmp.newFolder("server")).start()
        // ServerConfig.serverUrl and LandscapeStorage.rootDir are shared global settings, so they
        // are reset here for every test.
        ServerConfig.serverUrl = server.baseUrl
        LandscapeStorage.rootDir = tmp.newFolder("landscapes")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun localFolder(manifest: String): String {
        val dir = tmp.newFolder()
        File(dir, "landscape.ywlj").writeText(manifest)
        return "file://" + dir.absolutePath
    }

    @Test
    fun localManifestIsReadAndRegistered() {
        val id = localFolder("""{"version": 2, "name": "Lake", "views": {"default": {"horizonLevel": 640}}}""")
        assertTrue(kit.run(LandscapeManifestLoadTask(id)).isSuccess)
        val info = LandscapeInfoCollection.get(id)
        assertEquals("Lake", info.manifest.name)
        assertEquals(2, info.manifest.version)
        assertEquals(id.removePrefix("file://"), info.localPath)
        assertEquals(640, info.defaultView.manifest.horizonLevel)
    }

    @Test
    fun remoteManifestIsDownloadedRetriedCheckedAndRemoved() {
        val task = LandscapeManifestLoadTask(remoteId)
        kit.run(task)
        // The first attempt fails because the server has no file yet; the task keeps its error and
        // is retried below.
        assertNotNull("no file on the server yet", task.error)

        server.putFile("landscape/lake7/landscape.ywlj", """{"version": 1, "name": "Lake 7"}""")
        // retry deletes the local folder, so a stale manifest there is not read again
        val localDir = File(LandscapeStorage.rootDir, "lake7")
        // writeText does not create directories, so this line relies on the failed first attempt
        // having left the lake7 folder under the storage root.
        File(localDir, "landscape.ywlj").writeText("""{"name": "stale"}""")
        task.retry(false)
        kit.run(task)
        assertTrue(task.isSuccess)
        val info = LandscapeInfoCollection.get(remoteId)
        assertEquals("Lake 7", info.manifest.name)
        // The downloaded copy is expected in a folder under rootDir named after the id's last path
        // segment, lake7.
        assertEquals(localDir.absolutePath, info.localPath)
        assertTrue(File(localDir, "landscape.ywlj").isFile)

        val changes = ArrayList<Any?>()
        val listener: (rs.lib.mp.event.ValueEvent) -> Unit = { e -> changes.add(e.value) }
        LandscapeInfoCollection.onChange.add(listener)
        // The server still has version 1, the same as the stored one, so no event should fire;
        // changes.single() below then proves that only the check against version 3 emitted exactly
        // one delta.
        kit.run(CheckLandscapeServerVersionTask(remoteId))
        assertFalse("same version", info.isRedownloadPending)
        server.putFile("landscape/lake7/landscape.ywlj", """{"version": 3, "name": "Lake 7"}""")
        kit.run(CheckLandscapeServerVersionTask(remoteId))
        assertTrue(info.isRedownloadPending)
        val delta = changes.single() as LandscapeInfoCollectionDelta
        assertTrue(delta.map[remoteId]!!.single().redownloadPending)
        LandscapeInfoCollection.onChange.remove(listener)

        // Removing the files must delete the whole lake7 folder, not just the manifest.
        kit.run(RemoveLandscapeFilesTask(remoteId))
        assertFalse(localDir.exists())
    }

    @Test
    fun badManifestValuesFailTheLoad() {
        // Each entry is broken in a different way: format version 9, version 0, an unknown
        // entrance value, a non-numeric rect part, an array root and truncated JSON.
        for (manifest in listOf(
            """{"formatVersion": 9}""",
            """{"version": 0}""",
            """{"views": {"default": {"entrance": "sideways"}}}""",
            """{"views": {"default": {"water": {"maskRect": "1, 2, wide"}}}}""",
            """[1, 2]""",
            """{"name": """,
        )) {
            val task = kit.run(LandscapeManifestLoadTask(localFolder(manifest)))
            // The manifest text is the assertion message, so a failure names the case that loaded
            // without error.
            assertNotNull(manifest, task.error)
        }
        // A folder with no landscape.ywlj at all must also fail.
        val missing = kit.run(LandscapeManifestLoadTask("file://" + tmp.newFolder().absolutePath))
        assertNotNull(missing.error)
    }
}
