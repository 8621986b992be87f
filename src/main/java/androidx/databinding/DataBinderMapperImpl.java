package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil asks: the client module's layouts and, through
 * its dependencies, the adapters library.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new fi.lanrovia.hbx.api.client.DataBinderMapperImpl());
    }
}
