/*
 * Connects layout resources to the concrete binding classes of the androidx data binding library.
 * A static table turns each layout resource id into a local index from 1 to 14. getDataBinder
 * looks up that index and then checks the root view's tag string to choose the binding class, so
 * one layout can have more than one binding variant. getLayoutId maps a tag string back to a
 * resource id, and convertBrIdToString maps a binding variable id to its name. collectDependencies
 * chains the base adapters mapper so that its bindings are also searched. Every table is filled
 * once in a static initializer and is only read afterwards.
 */
package fi.lanrovia.hbx.api.client;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.databinding.ChannelItemTopPosterTallBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ChannelItemTopPosterWideBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ChannelItemWithProgramBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ChannelItemWithProgramBindingLargeImpl;
import fi.lanrovia.hbx.api.client.databinding.FragmentVodDetailBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ProgramBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ProgramBucketItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ProgramHlistItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ProgramMediaSimpleListItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.RecordingBucketItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.RecordingOptionListItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.RecordingProgramItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.RecordingRemoveOptionListItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.RowChannelBaseBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.VodMetadataRowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by layout resource id, valued by the local index used in the getDataBinder switch.
     * SparseIntArray.get returns 0 for a missing key, so 0 means the layout is not handled here.
     * It holds 14 entries, while the tag table holds 15, because channel_item_with_program has two
     * tags but only one index.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(14);

    /**
     * Holds binding variable names indexed by variable id, with id 0 reserved for "_all".
     * convertBrIdToString reads this table directly, so an id must keep its position here to keep
     * its name.
     */
    public static final class BrIdNames {
        public static final SparseArray<String> brNames = new SparseArray<>(13);

        static {
            brNames.put(0, "_all");
            brNames.put(1, "bucket");
            brNames.put(2, "bucketIndex");
            brNames.put(3, "channel");
            brNames.put(4, "context");
            brNames.put(5, "currentProgram");
            brNames.put(6, "datetimePrinter");
            brNames.put(7, "index");
            brNames.put(8, "nextProgram");
            brNames.put(9, "program");
            brNames.put(10, "recordingTargetOption");
            brNames.put(11, "showOnlyRadioOptions");
            brNames.put(12, "vodMedia");
        }
    }

    /**
     * Maps a view tag string to a layout resource id for getLayoutId. Each tag must match the
     * string compared in the getDataBinder switch exactly, or getDataBinder throws for views that
     * carry it.
     */
    public static final class LayoutTagMap {
        public static final HashMap<String, Integer> layoutTags = new HashMap<>(15);

        static {
            layoutTags.put("layout/channel_item_top_poster_tall_0", Integer.valueOf((int) R.layout.channel_item_top_poster_tall));
            layoutTags.put("layout/channel_item_top_poster_wide_0", Integer.valueOf((int) R.layout.channel_item_top_poster_wide));
            layoutTags.put("layout/channel_item_with_program_0", Integer.valueOf((int) R.layout.channel_item_with_program));
            // The large-qualifier tag points to the same resource id as the default tag, so
            // getLayoutId cannot tell the two variants apart; only getDataBinder does.
            layoutTags.put("layout-large/channel_item_with_program_0", Integer.valueOf((int) R.layout.channel_item_with_program));
            layoutTags.put("layout/fragment_vod_detail_0", Integer.valueOf((int) R.layout.fragment_vod_detail));
            layoutTags.put("layout/program_0", Integer.valueOf((int) R.layout.program));
            layoutTags.put("layout/program_bucket_item_0", Integer.valueOf((int) R.layout.program_bucket_item));
            layoutTags.put("layout/program_hlist_item_0", Integer.valueOf((int) R.layout.program_hlist_item));
            layoutTags.put("layout/program_media_simple_list_item_0", Integer.valueOf((int) R.layout.program_media_simple_list_item));
            layoutTags.put("layout/recording_bucket_item_0", Integer.valueOf((int) R.layout.recording_bucket_item));
            layoutTags.put("layout/recording_option_list_item_0", Integer.valueOf((int) R.layout.recording_option_list_item));
            layoutTags.put("layout/recording_program_item_0", Integer.valueOf((int) R.layout.recording_program_item));
            layoutTags.put("layout/recording_remove_option_list_item_0", Integer.valueOf((int) R.layout.recording_remove_option_list_item));
            layoutTags.put("layout/row_channel_base_0", Integer.valueOf((int) R.layout.row_channel_base));
            // vod_metadata_row is registered only under its television-qualified tag, so a default
            // "layout/vod_metadata_row_0" tag returns 0 from getLayoutId.
            layoutTags.put("layout-television/vod_metadata_row_0", Integer.valueOf((int) R.layout.vod_metadata_row));
        }
    }

    static {
        // Each index here must match a case label in getDataBinder. Any index above 0 that has no
        // case falls to the default branch and gives null.
        layoutIds.put(R.layout.channel_item_top_poster_tall, 1);
        layoutIds.put(R.layout.channel_item_top_poster_wide, 2);
        layoutIds.put(R.layout.channel_item_with_program, 3);
        layoutIds.put(R.layout.fragment_vod_detail, 4);
        layoutIds.put(R.layout.program, 5);
        layoutIds.put(R.layout.program_bucket_item, 6);
        layoutIds.put(R.layout.program_hlist_item, 7);
        layoutIds.put(R.layout.program_media_simple_list_item, 8);
        layoutIds.put(R.layout.recording_bucket_item, 9);
        layoutIds.put(R.layout.recording_option_list_item, 10);
        layoutIds.put(R.layout.recording_program_item, 11);
        layoutIds.put(R.layout.recording_remove_option_list_item, 12);
        layoutIds.put(R.layout.row_channel_base, 13);
        layoutIds.put(R.layout.vod_metadata_row, 14);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layout gives 0 here and the method returns null instead of throwing, which
        // lets the caller try the other mappers returned by collectDependencies.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        // A layout known to this mapper whose view has no tag cannot be matched to a variant, so
        // it is treated as an error and not as "not mine".
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Example: a view inflated from the large channel_item_with_program layout carries the tag
        // "layout-large/channel_item_with_program_0". The lookup gives 3, the first comparison
        // fails, the second one matches, and ChannelItemWithProgramBindingLargeImpl is returned.
        switch (localizedLayoutId) {
            case 1:
                // equals is called on the literal, so a tag that is not a String simply fails the
                // check and ends in the IllegalArgumentException.
                if ("layout/channel_item_top_poster_tall_0".equals(tag)) {
                    return new ChannelItemTopPosterTallBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for channel_item_top_poster_tall is invalid. Received: " + tag);
            case 2:
                if ("layout/channel_item_top_poster_wide_0".equals(tag)) {
                    return new ChannelItemTopPosterWideBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for channel_item_top_poster_wide is invalid. Received: " + tag);
            case 3:
                if ("layout/channel_item_with_program_0".equals(tag)) {
                    return new ChannelItemWithProgramBindingImpl(component, view);
                }
                // This is the only case with two variants; a tag matching neither of them throws
                // below.
                if ("layout-large/channel_item_with_program_0".equals(tag)) {
                    return new ChannelItemWithProgramBindingLargeImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for channel_item_with_program is invalid. Received: " + tag);
            case 4:
                if ("layout/fragment_vod_detail_0".equals(tag)) {
                    return new FragmentVodDetailBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_vod_detail is invalid. Received: " + tag);
            case 5:
                if ("layout/program_0".equals(tag)) {
                    return new ProgramBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for program is invalid. Received: " + tag);
            case 6:
                if ("layout/program_bucket_item_0".equals(tag)) {
                    return new ProgramBucketItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for program_bucket_item is invalid. Received: " + tag);
            case 7:
                if ("layout/program_hlist_item_0".equals(tag)) {
                    return new ProgramHlistItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for program_hlist_item is invalid. Received: " + tag);
            case 8:
                if ("layout/program_media_simple_list_item_0".equals(tag)) {
                    return new ProgramMediaSimpleListItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for program_media_simple_list_item is invalid. Received: " + tag);
            case 9:
                if ("layout/recording_bucket_item_0".equals(tag)) {
                    return new RecordingBucketItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for recording_bucket_item is invalid. Received: " + tag);
            case 10:
                if ("layout/recording_option_list_item_0".equals(tag)) {
                    return new RecordingOptionListItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for recording_option_list_item is invalid. Received: " + tag);
            case 11:
                if ("layout/recording_program_item_0".equals(tag)) {
                    return new RecordingProgramItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for recording_program_item is invalid. Received: " + tag);
            case 12:
                if ("layout/recording_remove_option_list_item_0".equals(tag)) {
                    return new RecordingRemoveOptionListItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for recording_remove_option_list_item is invalid. Received: " + tag);
            case 13:
                if ("layout/row_channel_base_0".equals(tag)) {
                    return new RowChannelBaseBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for row_channel_base is invalid. Received: " + tag);
            case 14:
                // Only the television-qualified tag is accepted for this layout, which is
                // consistent with the tag table.
                if ("layout-television/vod_metadata_row_0".equals(tag)) {
                    return new VodMetadataRowBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for vod_metadata_row is invalid. Received: " + tag);
            // None of the 14 indices stored in layoutIds reaches this branch.
            default:
                return null;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The multi-root form never returns a binding. It returns null for a null or empty array,
        // for an unknown layout, or when the first view already has a tag. It throws only when the
        // layout is known and the first view has no tag. Views after the first one are never
        // checked.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // Returns 0 for a null tag and for any unregistered tag. For example,
        // "layout-large/channel_item_with_program_0" returns R.layout.channel_item_with_program.
        if (tag == null || (tmpVal = LayoutTagMap.layoutTags.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id that is not stored, so any id outside 0 to 12
        // gives null.
        return BrIdNames.brNames.get(localId);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // Holds exactly one dependency.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        // A new base adapters mapper is created on each call.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
