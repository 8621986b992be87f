package fi.lanrovia.hbx.api.hal.tasks;

import com.google.android.displaybitmaps.util.ImageFetcher;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector;
import fi.lanrovia.hbx.api.hal.datastructures.HalResource;

import java.util.List;

/**
 * RRAsyncHALContentTask calls initAdapter and add from doInBackground, off the UI thread.
 */
public interface ReadableRepresentationAdapter {
    void initAdapter(MediaLayoutSelector mediaLayoutSelector, ImageFetcher imageFetcher);
    void set(List<? extends HalResource> halResources);
    void add(List<? extends HalResource> halResources);
    void addFromReadableRepresentation(List<? extends ReadableRepresentation> readableRepresentations);
}
