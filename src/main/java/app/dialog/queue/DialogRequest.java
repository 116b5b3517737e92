/*
 * Plain holder for one queued dialog: type, payload and show flags.
 */
package app.dialog.queue;

public class DialogRequest {
    public boolean forceShow;
    public Object payload;
    public boolean skipDelay = false;
    public int type = 0;
}
