/*
 * Deletes the local files of one landscape as a file task. The landscape id is reduced to its
 * short id, mapped to a storage directory and deleted there. A failed delete is logged as an error
 * with the directory's absolute path, and nothing is thrown. The finish step does nothing.
 */
package yo.lib.gl.stage.landscape;

import java.io.File;

import app.core.landscape.data.storage.LandscapeStorage;

import rs.lib.mp.Log;
import rs.lib.mp.file.FileTask;
import rs.lib.mp.file.FileUtil;
import rs.lib.mp.task.TaskRunnable;

import yo.lib.gl.stage.landscape.photo.PhotoLandscape;

public class RemoveLandscapeFilesTask extends FileTask<Object> {
	private final String myLandscapeId;

	public RemoveLandscapeFilesTask(String landscapeId) {
		this.myLandscapeId = landscapeId;
	}

	@Override
	protected void doRun() {
		String shortId = PhotoLandscape.parseShortId(this.myLandscapeId);
		File dir = new File(LandscapeStorage.getLocalDir(shortId));
		boolean deleted = FileUtil.delete(dir);
		// The path is attached to the log just before the error so that the report shows which
		// directory was left behind.
		if (!deleted) {
			Log.putValue("downloadDir", dir.getAbsolutePath());
			Log.error(new IllegalStateException("landscape delete failed"));
		}

	}

	@Override
	protected void doFinish(TaskRunnable callback) {
	}
}
