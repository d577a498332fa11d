/*
 * Builds a landscape by instantiating the class recorded in its LandscapeInfo, then runs the
 * landscape's preload task as a child. SkyLandscape is built directly with the context and skips
 * init and preload. Any other class needs an accessible no-arg constructor. If the task is
 * cancelled after starting, the built landscape is disposed and cleared on finish.
 */
package yo.lib.gl.stage.landscape;

import rs.lib.mp.RsError;
import rs.lib.mp.task.TaskRunnable;

import lib.mp.core.gl.stage.landscape.WindContext;

/**
 * Constructs a landscape from its compiled class
 */
public class LandscapeClassLoadTask extends LandscapeLoadTask {

	/**
	 * A copy of the id, set in the constructor alongside the inherited landscapeId field.
	 */
	private String myLandscapeId;

	public LandscapeClassLoadTask(WindContext context, String landscapeId) {
		super(context, landscapeId);
		this.myLandscapeId = landscapeId;

		setName("LandscapeClassLoadTask, landscapeId=" + landscapeId);
	}

	@Override
	protected void doFinish(TaskRunnable event) {
		super.doFinish(event);
		if (isCancelled() && isStarted()) {
			landscape.dispose();
			landscape = null;
		}
	}

	@Override
	protected void doInit() {
		super.doInit();
		LandscapeInfo info = LandscapeInfoCollection.get(myLandscapeId);
		if (info == null) {
			// An unknown id ends the task with an error instead of throwing.
			errorFinish(new RsError("error", "LandscapeClassLoadTask.doInit(), LandscapeInfo not found, id=" + myLandscapeId));
			return;
		}
		Class landscapeClass = info.getLandscapeClass();
		if (landscapeClass == SkyLandscape.class) {
			landscape = new SkyLandscape(context);
			return;
		}
		try {
			// Reflection failures are rethrown as unchecked exceptions.
			landscape = (Landscape) landscapeClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		landscape.init(context, info);
		add(landscape.createPreloadTask(), false);
	}

}
