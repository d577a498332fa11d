/*
 * Checks whether a remote landscape has a newer version on the server. On init the task confirms
 * the id is remote, then queues a JSON download of the landscape's manifest file as a child task.
 * When the download succeeds, the server "version" is compared with the version in the locally
 * stored manifest from the LandscapeInfoCollection entry. If the server is ahead, the entry is
 * flagged for redownload and applied; a failed download changes nothing.
 */
package yo.lib.gl.stage.landscape;

import kotlinx.serialization.json.JsonObject;

import lib.mp.core.data.landscape.LandscapeServer;

import rs.lib.mp.Log;
import rs.lib.mp.json.JsonDownloadTask;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.task.AsyncTask;

import yo.lib.gl.stage.landscape.photo.PhotoLandscape;

/**
 * Loads the landscape manifest from the server and marks the landscape for redownload
 * when the server version is newer than the local one.
 */
public class CheckLandscapeServerVersionTask extends AsyncTask {
    private String landscapeId;

    public CheckLandscapeServerVersionTask(String landscapeId) {
        this.landscapeId = landscapeId;
    }

    private void loadManifest() {
        // The URL is built from the short form of the id, so the manifest is fetched from that
        // landscape's folder on the server.
        String url = LandscapeServer.getFileUrl(PhotoLandscape.parseShortId(this.landscapeId), "landscape.ywlj");
        JsonDownloadTask t = new JsonDownloadTask(url);
        t.onFinishCallback = (e) -> {
            // A failed download ends quietly, with no flag set.
            if (!t.isSuccess()) {
                return;
            }
            onManifestJsonReady(t.getJsonObject());
        };
        add(t, false, "successive");
    }

    private void onManifestJsonReady(JsonObject json) {
        // A manifest without "version" counts as version 1. For example, local 1 and server key
        // missing gives 1, so nothing is flagged; local 1 and server 2 flags a redownload.
        int serverVersion = JsonUtil.getInt(json, "version", 1);
        LandscapeInfo info = LandscapeInfoCollection.get(this.landscapeId);
        LandscapeManifest manifest = info.getManifest();
        // A missing local manifest is reported with the id, and the check stops without flagging.
        if (manifest == null) {
            Log.addReportParam("landscapeId", this.landscapeId);
            Log.reportError(new IllegalStateException("CheckLandscapeServerVersionTask, info.getManifest() is null"));
            return;
        }
        if (manifest.getVersion() < serverVersion) {
            info.setRedownloadPending(true);
            info.apply();
        }
    }

    @Override
    protected void doInit() {
        super.doInit();
        // A non-remote id is a caller error: the id goes into the report and init throws.
        if (LandscapeInfo.isRemote(this.landscapeId)) {
            loadManifest();
        } else {
            Log.addReportParam("landscapeId", this.landscapeId);
            throw new IllegalStateException("Only remote landscapes expected");
        }
    }

    public String getLandscapeId() {
        return this.landscapeId;
    }
}
