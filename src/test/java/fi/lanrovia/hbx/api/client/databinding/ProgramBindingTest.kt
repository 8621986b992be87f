/*
 * Checks that the program row layout shows a program's title and its start time once data binding
 * has been set up for it under Robolectric.
 */
package fi.lanrovia.hbx.api.client.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProgramBindingTest {
    @Test
    fun epgProgramRowShowsTitleAndStartTime() {
        val context = RuntimeEnvironment.getApplication()
        val program = ProgramMedia(Link("self", "/programs/pr-7@tv1", null, "Evening news", null, null))
        // The expected time text comes from this same value and the helper's format, so the check
        // holds in any locale or time zone.
        program.mStartTime = DateTime(2024, 1, 2, 20, 15)

        // Passing false keeps the row out of the FrameLayout, the way an adapter inflates a row
        // before it is attached.
        val binding: ProgramBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.program, FrameLayout(context), false)
        binding.setVariable(4, context)
        binding.setVariable(9, program)
        // Bindings are applied lazily; without this call both text views would still be empty at
        // the assertions.
        binding.executePendingBindings()

        assertEquals("Evening news", binding.mediaTitle.text.toString())
        assertEquals(program.mStartTime.toString(DateFormatHelper.getTimeFormat(context)), binding.startTime.text.toString())
        // adapters find the same binding again from the row
        assertSame(binding, DataBindingUtil.bind(binding.root))
    }
}
