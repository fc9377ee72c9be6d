/*
 * Supplies the gallery grid with one square cell per document file and starts a thumbnail load
 * each time a cell is bound. The grid recycles cells, so each bind enqueues a new ImageEntry for a
 * reused ImageView. The loader's replaces check matches that entry against older jobs for the same
 * view. The column count and cell size are recomputed from the screen width on every getView.
 */
package org.dorvoria.paint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.util.PaintUtils;

final class DocumentAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList files;
	public ThumbnailLoader thumbnailLoader = new ThumbnailLoader();
    
    public DocumentAdapter(Context context, File [] files)
    {
    	this.context = context;
    	this.files = new ArrayList();
    	
    	// Copies the array into a list so removeFile can drop entries without changing the
    	// caller's array.
    	Collections.addAll(this.files, files);
    }
    
	@Override
	public final File getItem(int i)
	{
		return (File)files.get(i);
	}

	public final void removeFile(File f)
	{
		// Removing a file that is not in the list leaves the list unchanged. The grid shows a
		// removal only after notifyDataSetChanged.
		files.remove(f);
	}

	@Override
	public final int getCount()
	{
		return files.size();
	}

	@Override
	public final long getItemId(int i)
	{
		return 0;
	}

	@Override
	public final View getView(int i, View layout, ViewGroup viewGroup)
	{
		if (layout == null)
    	{
	    	LayoutInflater inflater = LayoutInflater.from(context);
	    	// Inflates a new cell only when the grid passes no recycled view to reuse.
	    	layout = inflater.inflate(R.layout.document_preview_item, null);
    	}
		
		ImageView imageView = (ImageView)layout.findViewById(R.id.document_imageview);
		
		String thumbName = DocumentIo.thumbnailPath(
				((File)files.get(i)).getPath());
    	
		ImageEntry entry = new ImageEntry();
    	entry.name = thumbName;
    	entry.imageView = imageView;
    	
    	thumbnailLoader.enqueue(entry);
    	viewGroup.forceLayout();
    	layout.forceLayout();
    	
    	final int thumbSize = DocumentIo.thumbnailSize(context);

    	// Calculate number of image columns and adjust the size of the element
    	final int cols = context.getResources().getDisplayMetrics().widthPixels / thumbSize;       	
    	final int outerWidth = context.getResources().getDisplayMetrics().widthPixels / cols; // floor
    	
    	layout.setLayoutParams(new AbsListView.LayoutParams(outerWidth, outerWidth));

    	int padding = (int)PaintUtils.scaleByDensity(10f);
    	// Makes the image 10 density-scaled pixels smaller than the thumbnail size, leaving a
    	// margin inside the cell.
    	imageView.setLayoutParams(new RelativeLayout.LayoutParams(thumbSize - padding, thumbSize - padding));
    	
    	((GridView)viewGroup).setNumColumns(cols);

    	return layout;
	}
}
