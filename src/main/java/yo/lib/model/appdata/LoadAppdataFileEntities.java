/*
 * Loads every appdata file row from the database when the task runs and appends each one to an
 * in-memory list, which callers read through getEntities once the task has finished.
 */
package yo.lib.model.appdata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kit.base.task.LoadTask;

import app.data.local.db.di.Locator;
import app.sql.AppdataFileEntity;

public final class LoadAppdataFileEntities extends LoadTask<Object> {
	/**
	 * Filled only by doRun, so it stays empty until the task has run.
	 */
	private final List<AppdataFileEntity> entities = new ArrayList();

	public final List<AppdataFileEntity> getEntities() {
		return this.entities;
	}

	@Override
	protected void doRun() {
		Iterator<AppdataFileEntity> it = Locator.INSTANCE.getComponent().getAppdata().getFiles().executeAsList().iterator();
		while (it.hasNext()) {
			getEntities().add(it.next());
		}
	}
}
