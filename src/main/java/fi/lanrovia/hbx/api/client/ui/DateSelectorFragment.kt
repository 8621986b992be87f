package fi.lanrovia.hbx.api.client.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.lifecycleScope
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.DateSelectorViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.component.KoinComponent
import app.listeners.DismissDialogClickListener

class DateSelectorFragment
        : AppCompatDialogFragment(), KoinComponent, CalendarView.OnDateChangeListener
{
    companion object {
        const val DEFAULT_STYLE = 0
    }

    // Writes to datePicker, which is only set in onViewCreated; collection starts in onResume,
    // after that.
    class DateSelectorCollector(private val fragment: DateSelectorFragment) : FlowCollector<DateTime> {
        override suspend fun emit(value: DateTime) {
            // Set the date collected from the model
            fragment.datePicker.date = value.withTimeAtStartOfDay().millis
        }
    }

    /**
     * The selected date picker view.
     */
    lateinit var datePicker: CalendarView

    private var collectorJob: Job? = null

    /**
     * The view model
     */
    val viewModel by sharedViewModel<DateSelectorViewModel>(owner = { ViewModelOwner.from(requireActivity(), requireActivity()) })

    /**
     * Set the dialog style
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The style has to be set before the dialog is created to take effect.
        setStyle(DEFAULT_STYLE, R.style.ThemeOverlay_Dialog_DatePicker)
        super.onCreate(savedInstanceState)
    }

    /**
     * Create a dialog instance
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the same overlay theme as setStyle.
        return AppCompatDialog(requireContext(), R.style.ThemeOverlay_Dialog_DatePicker)
    }

    /**
     * Create and inflate the fragment view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_date_picker, container, false)
    }

    /**
     * Set the selected date in the view model. The fragment will then be closed.
     *
     * @param calendarView The calendar view
     * @param year The selected year
     * @param month The selected month (starting from 0 for January)
     * @param dayOfMonth The selected day of the month (starting from 1)
     */
    override fun onSelectedDayChange(calendarView: CalendarView, year: Int, month: Int, dayOfMonth: Int)
    {
        // CalendarView months start at 0 and Joda months at 1, so month 0 becomes Joda month 1.
        // The current time of day is kept.
        val tmpDate = DateTime().withDate(year, month+1, dayOfMonth)
        viewModel.setSelectedDate(tmpDate)
        // One tap picks a date and closes the dialog.
        dismiss()
    }

    /**
     * Set the cancel listener and the range of pickable dates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.bt_cancel).setOnClickListener(DismissDialogClickListener(this))
        datePicker = view.findViewById(R.id.date_picker)
        // Jumps to the stored date without animating and centres it in the view.
        datePicker.setDate(viewModel.currentSelectedDateFlow.value.withTimeAtStartOfDay().millis, false, true)
        datePicker.setOnDateChangeListener(this)
        // The latest pickable date is today's midnight plus numDaysForward days; with 7 the range
        // ends at midnight seven days ahead.
        val tmpLatestDate = DateTime().withTimeAtStartOfDay().plusDays(viewModel.numDaysForward).millis
        datePicker.maxDate = tmpLatestDate
        // The earliest pickable date is today's midnight minus numDaysBackwards days.
        val tmpEarliestDate = DateTime.now().withTimeAtStartOfDay().minusDays(viewModel.numDaysBackwards).millis
        datePicker.minDate = tmpEarliestDate

    }

    /**
     * Start the collection of the selected data
     */
    override fun onResume() {
        super.onResume()
        // Collection is suspended whenever the fragment is not resumed.
        collectorJob?.cancel()
        collectorJob = this.lifecycleScope.launchWhenResumed {
            viewModel.currentSelectedDateFlow.collect(DateSelectorCollector(this@DateSelectorFragment))
        }
    }

}
