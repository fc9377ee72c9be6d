/*
 * List adapter that shows the workspace's layers with the topmost layer in the first row. The
 * count and the rows are read from the workspace on each call rather than from ArrayAdapter's own
 * list, so a redraw reflects the current stack. getItem returns a layer id, and the active layer's
 * row gets a highlighted border.
 */
package org.dorvoria.paint;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;

public final class LayerListAdapter extends ArrayAdapter {
    private Context context;
    private Workspace document;

    public LayerListAdapter(Context context, Workspace document) {
        super(context, R.layout.layer_list_row);
        this.context = context;
        this.document = document;
    }

    @Override
    public final int getCount() {
        return document.getLayerCount();
    }

    @Override
    public final Object getItem(final int position) {
        // Position 0 maps to the last stack index; with 3 layers, positions 0, 1 and 2 map to
        // indices 2, 1 and 0.
        int index = document.getLayerCount() - 1 - position;
        return document.getLayer(index).getId();
    }

    @Override
    public final long getItemId(final int id) {
        // Returns the row position it is given, not a layer id.
        return id;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // rows are listed from the top layer down
        final int index = (document.getLayerCount() - 1 - position);
        final Layer layer = document.getLayer(index);
        final int layerId = layer.getId();

        View rowView = convertView;
        // A recycled row view is reused, and a new row is inflated only when none is offered.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.layer_list_row, parent, false);
        }

        ImageView thumbView = (ImageView) rowView.findViewById(R.id.layer_preview);
        // A recycled bitmap cannot be drawn, so the preview is cleared instead.
        if (layer.getBitmap().isRecycled()) {
            thumbView.setImageBitmap(null);
        } else {
            thumbView.setImageBitmap(layer.getBitmap());
            thumbView.setDrawingCacheEnabled(true);
            thumbView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            thumbView.setDrawingCacheBackgroundColor(Color.BLACK);
        }
        View borderView = rowView.findViewById(R.id.layer_border);
        // The border colour is set on every call because a reused row may still carry another
        // row's highlight.
        if (document.getActiveLayerId() == layerId) {
            borderView.setBackgroundColor(rowView.getResources()
                    .getColor(R.color.view_active_color));
        } else {
            borderView.setBackgroundColor(rowView.getResources()
                    .getColor(R.color.view_inactive_color));
        }

        return rowView;
    }

}
