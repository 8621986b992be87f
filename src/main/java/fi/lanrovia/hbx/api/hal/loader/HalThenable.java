package fi.lanrovia.hbx.api.hal.loader;

/**
 * Follow-up of a HalRequest: gets the response and returns the next HalRequest to run, or any
 * other value (null included) to become the body of the final response.
 */
public interface HalThenable<Result> {
    Object apply(HalResponse<Result> response);
}
