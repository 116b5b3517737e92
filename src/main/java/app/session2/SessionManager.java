package app.session2;

import app.dispatch.Singleton;
import app.socket.SocketManager;
import app.task.TaskFactory;
import app.task.TaskManager;

/**
 * The session of a restored login. startAndGet starts it once, as a login does (socket reconnect
 * and the user sync), and holds it as the Singleton that logout releases.
 */
public class SessionManager extends Singleton {

    public static SessionManager startAndGet() {
        // The lock on Singleton.class makes the check and the start run once, even when two
        // callers race.
        synchronized (Singleton.class) {
            // Any other Singleton held in instance is replaced. Reconnect and user sync run only
            // when a new session is made.
            if (!(instance instanceof SessionManager)) {
                instance = new SessionManager();
                SocketManager.getInstance().reconnect();
                TaskManager.getInstance().addTask(TaskFactory.createUserSyncTask());
            }
            return (SessionManager) instance;
        }
    }
}
