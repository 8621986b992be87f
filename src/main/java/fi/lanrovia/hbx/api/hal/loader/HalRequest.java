/*
 * Describes one HAL call as an immutable value: method, path, optional body, a required transform,
 * and an optional thenable that can produce a follow-up request from the response. Requests are
 * put together with the Builder. toLoader wraps a request in a HalLoader, which reads these
 * getters to perform it. thenOpenLinkByName supplies a ready-made thenable that follows a named
 * link with GET.
 */
package fi.lanrovia.hbx.api.hal.loader;

import android.app.Activity;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.theoryinpractise.halbuilder.api.Link;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm;
import fi.lanrovia.hbx.api.hal.transform.Transform;

public class HalRequest<Result> {

    public static <Result> Builder<Result> builder() {
        return new Builder<>();
    }

    public static HalThenable<ReadableRepresentation> thenOpenLinkByName(String linkName) {
        // Returns null when there is no response, no body, or no link with that rel. HalLoader
        // then wraps that null as the body of the response.
        return response -> {
            if (response != null && response.getBody() != null) {
                final Link result = response.getBody().getLinkByRel(linkName);
                if (result != null) {
                    return HalRequest.<ReadableRepresentation>builder().method(Method.GET).path(result.getHref()).transform(Transform.TRANSFORM_NOOP).build();
                }
            }
            return null;
        };
    }

    public enum Method {GET, POST,DELETE}

    public final Transform<Result> transform;
    public final Optional<HalThenable<Result>> thenable;
    public final Optional<Object> body;
    public final Method method;
    public final String path;

    /**
     * The transform must not be null. A null body or thenable becomes Optional.absent.
     */
    public HalRequest(Method method, String path, Object body, Transform transform, HalThenable thenable) {
        this.method = method;
        this.path = path;
        this.body = Optional.fromNullable(body);
        this.transform = Preconditions.checkNotNull(transform);
        this.thenable = Optional.fromNullable(thenable);
    }

    // always fails; requests are created through the builder
    public HalRequest() {
        // throw null raises a NullPointerException.
        throw null;
    }

    public HalLoader toLoader(Activity activity) {
        return HalLoader.from(activity, this);
    }

    public Optional<Object> getBody() {
        return body;
    }

    public Method getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Optional<HalThenable<Result>> getThenable() {
        return thenable;
    }

    public Transform<Result> getTransform() {
        return transform;
    }

    @Override
    public String toString() {
        // Example: a GET to "/a" with no body gives "HalRequest<GET,/a>"; with body x it gives
        // "HalRequest<GET,/a,x>".
        String bodyString = "";
        if (body.isPresent()) {
            bodyString = "," + body.get();
        }
        return "HalRequest<" + method + "," + path + bodyString + ">";
    }

    public static class Builder<Result> {
        /**
         * The method defaults to GET. The transform has no default, so build fails in the
         * constructor's check unless transform was called.
         */
        public Method method = Method.GET;
        public Transform<Result> transform;
        public HalThenable<Result> thenable;
        public String path;
        public Object body;

        public Builder<Result> body(Object body) {
            // Each setter rejects null, so a value once set cannot be cleared on the same builder.
            this.body = Preconditions.checkNotNull(body);
            return this;
        }

        public HalRequest<Result> build() {
            Preconditions.checkNotNull(method);
            // The path is required unless the body is an IntentForm.
            if (body != null && body instanceof IntentForm) {
                // a form is sent without a path
            } else {
                Preconditions.checkNotNull(path);
            }
            return new HalRequest<>(method, path, body, transform, thenable);
        }

        public Builder<Result> method(Method method) {
            this.method = Preconditions.checkNotNull(method);
            return this;
        }

        public Builder<Result> path(String path) {
            this.path = Preconditions.checkNotNull(path);
            return this;
        }

        public Builder<Result> then(HalThenable<Result> thenable) {
            this.thenable = Preconditions.checkNotNull(thenable);
            return this;
        }

        public Builder<Result> transform(Transform<Result> transform) {
            this.transform = Preconditions.checkNotNull(transform);
            return this;
        }
    }
}
