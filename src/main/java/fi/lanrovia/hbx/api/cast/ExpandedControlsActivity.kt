package fi.lanrovia.hbx.api.cast

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/**
 * The Cast framework's expanded controller, opened from the cast notification and the mini
 * controller (see CastOptionsProvider).
 */
class ExpandedControlsActivity : ExpandedControllerActivity()
