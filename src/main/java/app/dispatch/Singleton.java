/*
 * Keeps a shared instance in a public static field; clearInstance calls release on it under the
 * class lock, then sets the field to null.
 */
package app.dispatch;

public class Singleton {
    public static Singleton instance = null;

    public void release() {
    }

    public static void clearInstance() {
        synchronized (Singleton.class) {
            if (instance == null) {
                instance = null;
                return;
            }
            instance.release();
            instance = null;
        }
    }
}
