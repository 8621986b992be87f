/*
 * Extends the HAL content fetch: after the superclass loads a representation, a ListTransform
 * turns it into a list that is added to a data adapter of type T. The adapter is created lazily
 * through reflection from typeArgumentClass, then set up with the layout selector and image
 * fetcher. onPostExecute reports the adapter and a HalResponse to the callbacks. The copy
 * constructor reuses the same adapter object, so a follow-up task adds to the existing items.
 */
package fi.lanrovia.hbx.api.hal.tasks;

import android.content.Context;
import android.util.Log;

import com.google.android.displaybitmaps.util.ImageFetcher;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector;
import fi.lanrovia.hbx.api.hal.loader.HalResponse;
import fi.lanrovia.hbx.api.hal.transform.ListTransform;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

/**
 * Generic Async task that applies a ListTransform to the fetched ReadableRepresentation
 * and adds the result to a ReadableRepresentationAdapter
 */
public class RRAsyncTask<T extends ReadableRepresentationAdapter>  extends AsyncHALContentTask {

    public ListTransform<? extends ReadableRepresentation> mTransform;
    public T mDataAdapter = null;
    public MediaLayoutSelector mMediaLayoutSelector;
    public ImageFetcher mImageFetcher;

    /**
     * Needed to create T at runtime, because generic types are erased. T must have a public
     * constructor taking a Context. Only the first constructor and the copy constructor set it.
     */
    public Class<T> typeArgumentClass;

    public RRAsyncTask(Class<T> genericTypeArgumentClass,
                       AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks callbacks,
                       MediaLayoutSelector mediaLayoutSelector,
                       ListTransform<? extends ReadableRepresentation> transform,
                       int taskID)
    {
        super(callbacks, taskID);
        this.mTransform = transform;
        this.mMediaLayoutSelector = mediaLayoutSelector;
        this.typeArgumentClass = genericTypeArgumentClass;
    }

    public RRAsyncTask(Context context, int taskID) {
        super(context, taskID);
    }

    public RRAsyncTask(AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks callbacks, int taskID) {
        super(callbacks, taskID);
    }


    public RRAsyncTask(RRAsyncTask<T> copy)
    {
        super(copy);
        mDataAdapter = copy.getDataAdapter();
        mTransform = copy.getTransform();
        mMediaLayoutSelector = copy.getMediaLayoutSelector();
        typeArgumentClass = copy.getTypeArgumentClass();
        mImageFetcher = copy.getImageFetcher();
    }

    @Override
    public Void doInBackground(String... params) {
        // The superclass fetch runs first; its task representation is read afterwards.
        super.doInBackground(params);

        if (getTaskRR() == null) {
            Log.i("RRAsyncTask", "Readable resource was null for:" + Arrays.toString(params));
            // A null representation skips the transform. onPostExecute still reports, with the
            // adapter possibly null.
            return null;
        } else if (isCancelled()) {
            return null;
        }


        List readableRepresentationResult = mTransform.apply(getTaskRR());

        // if not initialized, init the data adapter lazily when data arrives
        if (mDataAdapter == null) {
            // The adapter is created only once data exists, and it is reused by later runs and
            // copies.
            mDataAdapter = getInstanceOfT();
        }

        if (isCancelled()) return null;

        mDataAdapter.addFromReadableRepresentation(readableRepresentationResult);

        return null;
    }

    public T getDataAdapter() { return mDataAdapter; }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    /**
     * If reflection fails, the stack trace is printed and null is returned, so callers can receive
     * a null adapter.
     */
    public T getInstanceOfT()
    {
        T genericInstance = null;
        try {
            Class[] cArg = new Class[1];
            cArg[0] = Context.class;
            genericInstance = typeArgumentClass.getConstructor(cArg).newInstance(getContext());

            // init adapter
            genericInstance.initAdapter(mMediaLayoutSelector, mImageFetcher);

        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return genericInstance;
    }

    public MediaLayoutSelector getMediaLayoutSelector() { return mMediaLayoutSelector; }

    public ListTransform<? extends ReadableRepresentation> getTransform() { return mTransform; }

    public Class<T> getTypeArgumentClass() { return typeArgumentClass; }

    @Override
    public void onCancelled() { super.onCancelled(); }

    @Override
    public void onPostExecute(Void result) {
        // The response combines the reader's last code, the task representation and the reader's
        // error representation.
        getCallbacks().onAsyncHALContentTaskDone(getTaskID(), mDataAdapter, HalResponse.from(mHalReader.getResponseCode(), getTaskRR(), mHalReader.getErrorResponseRR()));
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        this.mImageFetcher = imageFetcher;
    }
}
