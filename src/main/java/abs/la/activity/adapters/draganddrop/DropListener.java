package abs.la.activity.adapters.draganddrop;

/**
 * Called by DynamicRecyclingView when a dragged row is let go.
 */
public interface DropListener {
	void onDrop();
}
