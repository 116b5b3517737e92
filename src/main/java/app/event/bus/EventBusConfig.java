package app.event.bus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBusConfig {

	public ExecutorService executor;

	/**
	 * Shared by every config, so buses built from default configs use one thread pool.
	 */
	public final static ExecutorService defaultExecutor = Executors.newCachedThreadPool();

	/** Tracks if exceptions thrown while delivering to subscribers should be logged. */
	public boolean logSubscriberExceptions = true;

	/** Tracks if unknown thread modes should be logged. */
	public boolean logUnknownThreadMode = true;

	/** Tracks if {@link InterruptedException} should be logged. */
	public boolean logInterruptions = true;

	/** Tracks if failures on handler messages should be logged. */
	public boolean logHandlerFailures = true;

	public EventBusConfig() {
		executor = defaultExecutor;
	}

}
