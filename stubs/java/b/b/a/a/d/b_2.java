/*
 * Stand-in for the native liveness detector's face (not served here): o and p are how far the eyes
 * are closed, q how far the mouth is open, s whether the face is too large; the stand-in finds
 * open eyes, a closed mouth and a face that fits.
 */
package b.b.a.a.d;

public class b_2 {
    public float o;
    public float p;
    public float q;
    public boolean s;
}
