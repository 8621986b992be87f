/*
 * Media kinds as two-letter codes under type "profile". No toString override, so toString gives
 * the constant name, for example "CHANNEL", not "profile:ch".
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import androidx.annotation.NonNull;

public enum  MediaProfileTerm implements Term {
    VIDEO_ON_DEMAND("vd"),
    RECORDING("rc"),
    PROGRAM("pr"),
    CHANNEL("ch"),
    CATEGORY("ct"),
    CONTENT_PAGE("pg"),
    CONTENT_PROVIDER("pv");

    public final String value;

    MediaProfileTerm(String value)
    {
        this.value = value;
    }

    @Override
    @NonNull
    public String getTerm() {
        return this.value;
    }

    @Override
    @NonNull
    public String getType() {
        return "profile";
    }
}
