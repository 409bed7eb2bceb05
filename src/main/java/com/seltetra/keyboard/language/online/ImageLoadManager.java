/*
 * Keeps the given context and a fixed pool of five worker threads for image work.
 */
package com.seltetra.keyboard.language.online;

import android.content.Context;
import android.os.Handler;

import java.util.Collections;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoadManager {

	ExecutorService executor;
	Context context;

	public ImageLoadManager(Context context) {
		new BitmapMemoryCache();
		Collections.synchronizedMap(new WeakHashMap<>());
		new Handler();
		new ThemeStore(context);
		// The pool runs at most five tasks at once; any further tasks wait in the executor's
		// unbounded queue.
		executor = Executors.newFixedThreadPool(5);

		this.context = context;

		context.getAssets();

		this.context.getPackageManager();
	}

}
