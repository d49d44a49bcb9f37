/*
 * Supplies the sticker images of one pack to a grid, from a list given by setItems; with no list
 * it reports zero items. Each cell starts an image fetch for its sticker's URL and sets the bitmap
 * on the UI thread when it arrives.
 */
package com.valvobex.features.keyboard;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvobex.api.ValvobexSticker;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexCachedImageFetcher;
import com.valvobex.utils.ValvobexImageFetcher;
import com.valvobex.utils.ValvobexImageFetcherListener;

import java.util.List;

/**
 * Grid of the stickers of a pack in the sticker pack screen.
 */
public class ValvobexStickerPackAdapter extends BaseAdapter {

    private ValvobexStickerPackActivity activity;
    private LayoutInflater inflater;
    private List<ValvobexSticker> stickers;

    public ValvobexStickerPackAdapter(ValvobexStickerPackActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Only stores the list; the grid changes only after notifyDataSetChanged is called.
     */
    public void setItems(List<ValvobexSticker> stickers) {
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public ValvobexSticker getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused, and a new one is inflated only when there is none to recycle.
        if (convertView == null) {
            convertView = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_sticker_pack_item"), null);
        }

        final String url = getItem(position).url;
        final ImageView imageView = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexImage"));
        // a recycled cell may still be waiting for the image of another sticker
        imageView.setTag(url);
        // Clears the previous sticker so that a recycled cell shows nothing until its own image
        // arrives.
        imageView.setImageBitmap(null);
        // A new fetch starts on every getView call, even for a cell whose image was already set.
        new ValvobexCachedImageFetcher(activity, url, new ValvobexImageFetcherListener() {
            @Override
            public void onImageFetched(ValvobexImageFetcher imageFetcher, final Bitmap bitmap) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check drops a bitmap that arrives after the cell was reused for
                        // another URL; a null bitmap leaves the cell empty.
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, false).start();

        return convertView;
    }
}
