/*
 * Receives the adapter position of a tapped row from a list adapter.
 */
package app.epaper.core.listener;

public interface ItemClickListener {
    void onItemClick(int position);
}
