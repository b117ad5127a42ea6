/*
 * Callback interface that reports a single int position to whoever implements it.
 */
package nikhil.socialholic.Interfaces;

public interface RecyclerPositionListener {

    public void recyclerPosition(int position);
}
