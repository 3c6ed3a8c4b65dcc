/*
 * Stand-in for the native liveness detector's configuration (not served here): each action must be
 * done within timeout milliseconds.
 */
package b.b.a.a;

public class a_2 {
    public final long timeout;

    public a_2(long timeout) {
        this.timeout = timeout;
    }

    /** The configuration's builder. */
    public static class a_3 {
        public a_2 a() {
            return new a_2(10000);
        }
    }
}
