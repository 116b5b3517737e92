/*
 * Carries up to three positional values and a data slot to a PayloadListener, plus the dispatcher
 * that delivered it and whether it arrived through a handler message.
 */
package app.event;

public class Payload {
    public Object first, second, third, data, owner;
    public boolean posted = false;

    public Payload() {
        this(null, null);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setFirst(Object param) {
        this.first = param;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public Object getThird() {
        return third;
    }

    public Object getFirst() {
        return first;
    }

    /**
     * Matches the exact class name, so a subclass of EventDispatcher as owner gives null.
     */
    public EventDispatcher getOwnerDispatcher() {
        if (this.owner != null && EventDispatcher.class.getName().equals(
                this.owner.getClass().getName())) {
            return (EventDispatcher) this.owner;
        } else {
            return null;
        }
    }

    public void setSecond(Object second) {
        this.second = second;
    }

    public Object getSecond() {
        return second;
    }

    public void setThird(Object third) {
        this.third = third;
    }

    public Payload(Object param) {
        this(0, param, null, null);
    }

    public Payload(Object param1, Object param2) {
        this(0, param1, param2, null);
    }

    /**
     * The int is ignored, and param2 is stored in third while param3 goes to second, so Payload(a,
     * b) gives first a, second null, third b.
     */
    public Payload(int reserved, Object param1, Object param2, Object param3) {
        owner = null;
        this.first = param1;
        this.second = param3;
        this.third = param2;
    }
}
