/*
 * Runs one HalRequest on a background loader thread and hands the resulting HalResponse back
 * through the androidx loader callbacks. loadInBackground makes a new HalReader and passes it to
 * executeRequest. executeRequest sends the request by its method, transforms the returned
 * representation and follows any chained request from the thenable with the same reader. The last
 * delivered response is cached in lastResult, so a restarted loader can skip a new network load;
 * cancel and reset clear the cache.
 */
package fi.lanrovia.hbx.api.hal.loader;

import android.app.Activity;

import androidx.loader.content.AsyncTaskLoader;

import com.google.common.base.Preconditions;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.HalReader;
import fi.lanrovia.hbx.api.hal.datastructures.forms.AuthIntentForm;
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm;
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity;

import java.net.HttpURLConnection;

public class HalLoader extends AsyncTaskLoader<HalResponse> {

    public final Activity activity;
    public final HalRequest request;

    /**
     * Cached response; cleared by onCanceled and onReset, and read by onStartLoading to decide
     * between redelivery and a new load.
     */
    public HalResponse<?> lastResult;

    /**
     * Returns the final response of a chain of requests, or null when the loader is reset or
     * abandoned, or after a 401 sign-out.
     */
    public final HalResponse<?> executeRequest(HalReader halReader, HalRequest<?> request) {
        if (isReset() || isAbandoned()) return null;

        ReadableRepresentation readableRepresentation;
        int responseCode;
        switch (request.getMethod()) {
            case GET:
                readableRepresentation = halReader.getHal(request.getPath());
                responseCode = halReader.getResponseCode();
                break;
            case POST:
                // There are three POST paths. An IntentForm goes through sendForm and ignores the
                // path, any other body is sent as its toString, and a missing body is sent as
                // "{}".
                if (request.getBody().isPresent()) {
                    final Object body = request.getBody().get();
                    if(body instanceof IntentForm) {
                        readableRepresentation = halReader.sendForm(((IntentForm) body));
                        responseCode = halReader.getResponseCode();
                        // Only a successful authentication form stores its "access_token" property
                        // as the context token for the reader's host.
                        if(body instanceof AuthIntentForm && responseCode == HttpURLConnection.HTTP_OK){
                            halReader.storeContextToken(halReader.getHost(), (String) readableRepresentation.getProperties().get("access_token"), true);
                        }
                    } else {
                        readableRepresentation = halReader.postHal(request.getPath(), body.toString());
                        responseCode = halReader.getResponseCode();
                    }

                } else {
                    readableRepresentation = halReader.postHal(request.getPath(), "{}");
                    responseCode = halReader.getResponseCode();
                }
                break;
            case DELETE:
                readableRepresentation = halReader.getHal(HalReader.RequestMethod.DELETE, request.getPath());
                responseCode = halReader.getResponseCode();
                break;
            default:
                throw new IllegalArgumentException("Unsupported method: " + request.getMethod());
        }

        final Object body;
        final ReadableRepresentation errorRepresentation;
        // A null representation is treated as a failure: the transform is skipped and the reader's
        // error representation is carried instead.
        if (readableRepresentation != null) {
            body = request.getTransform().apply(readableRepresentation);
            errorRepresentation = null;
        } else {
            body = null;
            errorRepresentation = halReader.getErrorResponseRR();
        }
        HalResponse response = HalResponse.from(responseCode, body, errorRepresentation);

        // An unauthorized reply inside a TVDataAccessActivity signs the user out, and no response
        // is delivered.
        if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && activity instanceof TVDataAccessActivity) {
            ((TVDataAccessActivity) activity).signOut();
            return null;
        }
        // If the thenable returns another HalRequest, it runs recursively. Any other value, null
        // included, becomes the body of a new response with the same code.
        if (request.getThenable().isPresent()) {
            final Object nextRequest = ((HalThenable) request.getThenable().get()).apply(response);

            if (nextRequest instanceof HalRequest) {
                return executeRequest(halReader, (HalRequest<?>) nextRequest);
            } else {
                return HalResponse.from(response.getResponseCode(), nextRequest, errorRepresentation);
            }
        }

        return response;
    }

    public HalLoader(Activity activity, HalRequest request) {
        super(activity);
        this.activity = activity;
        this.request = Preconditions.checkNotNull(request);
    }

    public static HalLoader from(Activity activity, HalRequest request) {
        return new HalLoader(activity, request);
    }

    @Override
    public void deliverResult(HalResponse data) {
        // A result is passed on only while the loader is started and not reset or abandoned. It is
        // also skipped if it is the same object already stored in lastResult.
        if (!isReset() && !isAbandoned() && isStarted()) {
            if (lastResult != data) {
                super.deliverResult(data);
                lastResult = data;
            }
        }
    }

    @Override
    public HalResponse<?> loadInBackground() {
        // Each background load gets its own HalReader, bound to the activity.
        return executeRequest(new HalReader(activity, "xrtv"), request);
    }

    @Override
    public void onCanceled(HalResponse data) {
        super.onCanceled(data);
        lastResult = null;
    }

    @Override
    public void onReset() {
        super.onReset();
        // Cancels any pending load before the cache is dropped.
        onStopLoading();
        lastResult = null;
    }

    @Override
    public void onStartLoading() {
        // With a cached result, deliverResult is called instead of loading. Otherwise forceLoad
        // schedules loadInBackground.
        if (lastResult != null) {
            deliverResult(lastResult);
        } else {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }
}
