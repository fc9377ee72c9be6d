package org.dorvoria.paint;

/**
 * Tells the gallery to update its main view.
 */
final class AdapterRefreshRunnable implements Runnable
{
	private DeleteDocumentRunnable saver;
	
	AdapterRefreshRunnable(DeleteDocumentRunnable saver)
	{
		this.saver = saver;
	}

	@Override
	public final void run()
	{
		// Reaches the gallery through the saver's owner and makes the grid rebuild its items.
		saver.owner.activity.adapter.notifyDataSetChanged();		
	}
}
