/*
 * Stand-in for the native liveness detector's detected frame (not served here): a is the face
 * found in it, or null.
 */
package b.b.a.a;

public class b_2 {
    public final b.b.a.a.d.b_2 a;

    public b_2(b.b.a.a.d.b_2 face) {
        this.a = face;
    }
}
