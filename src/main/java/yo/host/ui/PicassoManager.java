/*
 * Keeps the app-wide Picasso instance and loads remote images into views. init must run once
 * before getInstance or loadImage: it builds Picasso from the context, registers it as the library
 * singleton and stores it; before that, getInstance throws. cancelRequest checks the initialized
 * flag, so it does nothing when called before init.
 */
package yo.host.ui;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.Logger;

public final class PicassoManager {
	public static final PicassoManager INSTANCE = new PicassoManager();
	public static Picasso instance;
	private static boolean initialized;
	private static final List<?> pendingRequests = new ArrayList<>();

	private PicassoManager() {
	}

	public static final Picasso getInstance() {
		Picasso picasso = instance;
		if (picasso != null) {
			return picasso;
		}
		Intrinsics.throwUninitializedPropertyAccessException("instance");
		throw null;
	}

	public static final void init(Context context) {
		Picasso.Builder builder = new Picasso.Builder(context);
		Picasso picasso = builder.build();
		// Picasso allows one singleton per process, so a second init call throws here.
		Picasso.setSingletonInstance(picasso);
		PicassoManager.setInstance(Picasso.get());
		initialized = true;
	}

	public static final void loadImage(String url, int resId, ImageView image) {
		// fit scales to the view's measured size; the outcome is only logged, so a failed load
		// leaves the placeholder.
		PicassoManager.getInstance().load(url).fit().placeholder(resId).into(image, new Callback() {
			@Override
			public void onError(Exception e) {
				Logger.warn("loadWithPicasso(), image loading, onError()");
			}

			@Override
			public void onSuccess() {
				Logger.log("loadWithPicasso(), onSuccess()");
			}
		});
	}

	public static final void setInstance(Picasso picasso) {
		instance = picasso;
	}

	public final void cancelRequest(Target targetLoadListener) {
		if (!initialized) {
			return;
		}
		PicassoManager.getInstance().cancelRequest(targetLoadListener);
	}
}
