// Stand-in for thecheeselibrary's ActivityResultBus: queues activity results and delivers them on the main
// thread to the registered listeners; a result that finds none waits for the next one to register.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ActivityResultBus {

	public interface Listener {
		void onActivityResult(ActivityResultEvent event);
	}

	private static ActivityResultBus instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Queue<ActivityResultEvent> queue = new LinkedList<ActivityResultEvent>();
	private final List<Listener> listeners = new ArrayList<Listener>();

	public static synchronized ActivityResultBus getInstance() {
		if (instance == null)
			instance = new ActivityResultBus();
		return instance;
	}

	public void postQueue(final ActivityResultEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				queue.add(event);
				deliver();
			}
		});
	}

	/** Call on the main thread. */
	public void register(Listener listener) {
		listeners.add(listener);
		deliver();
	}

	public void unregister(Listener listener) {
		listeners.remove(listener);
	}

	private void deliver() {
		while (!listeners.isEmpty() && !queue.isEmpty()) {
			ActivityResultEvent event = queue.poll();
			for (Listener listener : new ArrayList<Listener>(listeners))
				listener.onActivityResult(event);
		}
	}
}
