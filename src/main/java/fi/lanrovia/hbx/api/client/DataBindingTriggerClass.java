/*
 * Carries only the BindingBuildInfo annotation and has no members.
 */
package fi.lanrovia.hbx.api.client;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
