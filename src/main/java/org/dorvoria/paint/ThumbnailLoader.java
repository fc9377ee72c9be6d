/*
 * Loads document thumbnails through AsyncTaskQueue's hooks, with a cache keyed by file name.
 * shouldQueue blanks the view and queues only entries missing from the cache. process decodes the
 * file, and deliver shows the bitmap, or a red background when there is none.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.animation.AnimationUtils;

final class ThumbnailLoader extends AsyncTaskQueue
{
	private boolean cacheResults = true;

	//////////////////////////////////////////////////////////////////////////
	
	private BitmapCache cache = new BitmapCache();
 
	@Override
	protected final boolean shouldQueue(Object obj)
	{
		ImageEntry entry = (ImageEntry)obj;
		
		// Blanks the view first, so a recycled cell does not keep showing another document's
		// thumbnail while its own loads.
		entry.imageView.setImageBitmap(null);
		entry.imageView.setBackgroundColor(Color.rgb(20, 20, 20));

		entry.bitmap = this.cache.getBitmap(entry.name);
		
		// A cached bitmap is left in entry.bitmap, and returning false keeps that entry out of the
		// queue.
		return (entry.bitmap == null); // if it is not in the cache, queue it to be loaded
	}
	
	@Override
	protected final boolean replaces(Object newJob, Object oldJob)
	{
		// Two jobs for the same ImageView count as a replacement, since a reused cell should show
		// only its latest file.
		return (((ImageEntry)oldJob).imageView == ((ImageEntry)newJob).imageView);
	}
	
	@Override
	protected final void process(Object obj)
	{
		ImageEntry entry = (ImageEntry)obj;
		String fileName = entry.name;
		Bitmap bitmap = null;

		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			// RGB_565 stores 2 bytes per pixel instead of 4, halving each thumbnail's memory.
			options.inPreferredConfig = Bitmap.Config.RGB_565; // 16-bit colour depth
			
			bitmap = BitmapFactory.decodeFile(fileName, options);

			if (this.cacheResults)
			{
				this.cache.putBitmap(entry.name, bitmap);
			}

			entry.bitmap = bitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			entry.bitmap = null;
		}
	}
	
	@Override
	protected final void deliver(Object obj)
	{
		ImageEntry entry = (ImageEntry)obj;
		
		if (entry.bitmap == null)
		{
			entry.imageView.setBackgroundColor(Color.RED);
		}
		else
		{
			entry.imageView.setImageBitmap(entry.bitmap);
			// Drops the entry's reference once the view holds the bitmap.
			entry.bitmap = null;
		}
		
		entry.imageView.startAnimation(
				AnimationUtils.loadAnimation(entry.imageView.getContext(), android.R.anim.fade_in));
	}
}
