/*
 * Holds the in-memory showcase model and stores it in the database through the showcase and group
 * DAOs. ReadTask queries the first showcase row and all group rows in one transaction. It then
 * posts a callback to the thread controller, which fills the model (or resets it) and sets the
 * task result. WriteTask copies the model into entities when it is constructed, then replaces all
 * stored rows in a single transaction. One LoadShowcaseTask at a time is shared by all callers
 * until it finishes, and the public entry points call ThreadAssert.check first.
 */
package yo.lib.model.landscape;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.squareup.sqldelight.TransactionWithoutReturn;

import kit.base.debug.DebugAssert;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.JsonElement;

import app.data.local.db.di.Locator;
import app.sql.GroupDao;
import app.sql.GroupEntity;
import app.sql.ShowcaseDao;
import app.sql.ShowcaseEntity;

import rs.lib.mp.Console;
import rs.lib.mp.Log;
import rs.lib.mp.task.ResultTask;
import rs.lib.mp.json.Json;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskRunnable;
import rs.lib.mp.thread.ThreadAssert;
import rs.lib.mp.time.Time;

import yo.lib.model.landscape.api.showcase.model.GroupModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseModel;

public final class LandscapeShowcaseRepository {
	private static final String LOG_TAG = "LandscapeShowcaseRepository";
	public static final Companion Companion = new Companion();
	/**
	 * Non-null only while a load is in flight; requestLoadShowcaseTask relies on that to decide
	 * whether to reuse or create a task.
	 */
	private LoadShowcaseTask loadShowcaseTask;
	private ReadTask readTask;
	/**
	 * Clearing the field when the task finishes is what lets the next requestLoadShowcaseTask call
	 * start a fresh task instead of throwing.
	 */
	private final Task.OnFinishListener onLoadTaskFinished = new Task.OnFinishListener() {
		@Override
		public void onFinish(TaskRunnable event) {
			LandscapeShowcaseRepository.this.loadShowcaseTask = null;
		}
	};
	/**
	 * Package-visible so ReadTask can swap in an empty model when the stored data fails to
	 * deserialize.
	 */
	ShowcaseModel showcaseModel = new ShowcaseModel();

	public static final class Companion {
		private Companion() {
		}
	}

	static final class ReadTask extends ResultTask<ShowcaseModel> {
		private final LandscapeShowcaseRepository host;

		public ReadTask(LandscapeShowcaseRepository host) {
			this.host = host;
		}

		@Override
		protected void doRun() {
			Console.info(LandscapeShowcaseRepository.LOG_TAG + "::ReadTask", "doRun");
			// These refs carry the query results out of the transaction callback into the posted
			// callback; both stay null when the showcase table is empty.
			final Ref.ObjectRef<ShowcaseEntity> showcaseEntityRef = new Ref.ObjectRef<>();
			final Ref.ObjectRef<List<GroupEntity>> groupEntitiesRef = new Ref.ObjectRef<>();
			Locator.INSTANCE.getComponent().transaction(false, new Function1<TransactionWithoutReturn, Unit>() {
				@Override
				public Unit invoke(TransactionWithoutReturn transactionScope) {
					loadEntities(transactionScope);
					return Unit.INSTANCE;
				}

				public void loadEntities(TransactionWithoutReturn transaction) {
					Locator locator = Locator.INSTANCE;
					List<ShowcaseEntity> all = locator.getComponent().getShowcaseDao().getShowcases().executeAsList();
					// Only the first showcase row is used, and group rows are fetched only when a
					// showcase exists; they are all groups in the table, not filtered by showcase
					// id.
					if (!all.isEmpty()) {
						showcaseEntityRef.element = all.get(0);
						groupEntitiesRef.element = locator.getComponent().getGroupDao().getGroups().executeAsList();
					}
				}
			});
			// The model is updated, and the result set, inside a callback posted to the thread
			// controller, not on the thread that ran the query.
			rs.lib.mp.Platform.getThreadController().post(new Function0<Unit>() {
				@Override
				public Unit invoke() {
					applyEntities();
					return Unit.INSTANCE;
				}

				public void applyEntities() {
					// With no stored showcase, the current model is left untouched and still
					// returned as the result.
					if (showcaseEntityRef.element != null) {
						try {
							ShowcaseModel showcaseModel = ReadTask.this.getHost().getShowcaseModel();
							ShowcaseEntity showcaseEntity = showcaseEntityRef.element;
							List<GroupEntity> groupEntities = groupEntitiesRef.element;
							if (groupEntities != null) {
								showcaseModel.read(showcaseEntity, groupEntities);
							} else {
								throw new IllegalStateException("Required value was null.");
							}
						} catch (SerializationException e) {
							Log.INSTANCE.e(e);
							Console.error(e);
							Console.info(LandscapeShowcaseRepository.LOG_TAG, "doRun: resetting current model");
							ReadTask.this.getHost().showcaseModel = new ShowcaseModel();
						}
					}
					// Reads the model through the host again because the catch branch may have
					// replaced it.
					setResult(ReadTask.this.getHost().getShowcaseModel());
				}
			});
		}

		public final LandscapeShowcaseRepository getHost() {
			return this.host;
		}
	}

	public final class WriteTask extends ResultTask<Object> {
		final ShowcaseEntity showcaseEntity;
		final List<GroupEntity> groupEntities = new ArrayList();

		/**
		 * The snapshot is taken at construction on the calling thread, so model changes made after
		 * this point do not reach this write.
		 */
		public WriteTask() {
			long id = LandscapeShowcaseRepository.this.getShowcaseModel().getId();
			String gmtString = Time.toGmtString(LandscapeShowcaseRepository.this.getShowcaseModel().getTimestamp());
			if (gmtString == null) {
				throw new IllegalStateException("Required value was null.");
			}
			this.showcaseEntity = new ShowcaseEntity(id, gmtString, LandscapeShowcaseRepository.this.getShowcaseModel().getGroupCount(), 0L, LandscapeShowcaseRepository.this.getShowcaseModel().getVersionCheckTimestamp(), LandscapeShowcaseRepository.this.getShowcaseModel().getServerJsonString());
			Iterator<GroupModel> it = LandscapeShowcaseRepository.this.getShowcaseModel().getGroups().iterator();
			while (it.hasNext()) {
				GroupModel group = it.next();
				JsonElement json = group.getLocalModel().toJson();
				String groupJson = Json.stringify(json);
				long groupId = group.getGroupId();
				long showcaseId = LandscapeShowcaseRepository.this.getShowcaseModel().getId();
				// The first field (0) and the fourth ("") are not taken from the model;
				// writeEntities passes only group id, showcase id and JSON to the DAO.
				this.groupEntities.add(new GroupEntity(0L, groupId, showcaseId, "", groupJson));
			}
		}

		@Override
		protected void doRun() {
			Locator.INSTANCE.getComponent().transaction(false, new Function1<TransactionWithoutReturn, Unit>() {
				@Override
				public Unit invoke(TransactionWithoutReturn transactionScope) {
					writeEntities(transactionScope);
					return Unit.INSTANCE;
				}

				public void writeEntities(TransactionWithoutReturn transaction) {
					Locator locator = Locator.INSTANCE;
					ShowcaseDao showcaseDao = locator.getComponent().getShowcaseDao();
					GroupDao groupDao = locator.getComponent().getGroupDao();
					// Clearing both tables before the inserts, inside the same transaction, leaves
					// exactly one showcase row plus the snapshot's groups after a successful
					// write.
					showcaseDao.deleteAll();
					groupDao.deleteAll();
					WriteTask writeTask = LandscapeShowcaseRepository.WriteTask.this;
					ShowcaseEntity showcaseEntity = writeTask.showcaseEntity;
					showcaseDao.insert(showcaseEntity.getId(), showcaseEntity.getTimestamp(), showcaseEntity.getGroupCount(), 0L, showcaseEntity.getVersionCheckTimestamp(), showcaseEntity.getServerJsonString());
					for (GroupEntity groupEntity : writeTask.groupEntities) {
						groupDao.insert(groupEntity.getGroupId(), groupEntity.getShowcaseId(), "", groupEntity.getJson());
					}
				}
			});
		}
	}

	/**
	 * Each call returns a new, unstarted ReadTask; the caller starts it and gets the model from
	 * its result.
	 */
	public final ResultTask<ShowcaseModel> createReadShowcaseTask() {
		ThreadAssert.check();
		return new ReadTask(this);
	}

	public final LoadShowcaseTask getLoadShowcaseTask() {
		return this.loadShowcaseTask;
	}

	public final ShowcaseModel getShowcaseModel() {
		return this.showcaseModel;
	}

	/**
	 * Returns the in-flight task if there is one; otherwise it creates and starts a new task. A
	 * stored task that is no longer running means the finish listener did not clear it, which is
	 * reported as an IllegalStateException.
	 */
	public final LoadShowcaseTask requestLoadShowcaseTask() {
		ThreadAssert.check();
		Console.info(LOG_TAG, "requestShowcaseTask()");
		LoadShowcaseTask loadShowcaseTask = this.loadShowcaseTask;
		if (loadShowcaseTask != null) {
			if (loadShowcaseTask.isRunning()) {
				return loadShowcaseTask;
			}
			throw new IllegalStateException("RequestShowcaseTask is not running unexpectedly");
		}
		LoadShowcaseTask newTask = new LoadShowcaseTask(this);
		this.loadShowcaseTask = newTask;
		// The listener is attached before start, so even a task that finishes at once clears the
		// field.
		newTask.onFinishCallback = this.onLoadTaskFinished;
		newTask.start();
		return newTask;
	}

	public final void writeAsync() {
		ThreadAssert.check();
		// An empty group list triggers a debug assertion and an error log, but the write still
		// goes ahead and would store a showcase with no group rows.
		DebugAssert.check(!this.showcaseModel.getGroups().isEmpty(), "Showcase with NO groups is going to be saved");
		if (this.showcaseModel.getGroups().isEmpty()) {
			Log.INSTANCE.e(new IllegalStateException("Showcase with NO groups is going to be saved"));
		}
		new WriteTask().start();
	}

	/**
	 * Runs outside a transaction. Calling it twice for the same group stores two rows, because
	 * nothing here removes the earlier one.
	 */
	public final void writeGroupAsync(final GroupModel group) {
		ThreadAssert.check();
		// The JSON and the showcase id are taken here, on the main thread, not when the task runs.
		final String groupJson = Json.stringify(group.getLocalModel().toJson());
		final long showcaseId = getShowcaseModel().getId();
		new ResultTask<Object>() {
			@Override
			protected void doRun() {
				Console.info(LandscapeShowcaseRepository.LOG_TAG, "writeGroupAsync: doRun");
				// This inserts a single group row without deleting existing ones.
				Locator.INSTANCE.getComponent().getGroupDao().insert(group.getGroupId(), showcaseId, "", groupJson);
			}
		}.start();
	}
}
