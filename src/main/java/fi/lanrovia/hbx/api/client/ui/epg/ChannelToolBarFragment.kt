/*
 * Drives a toolbar that shows the current channel's name and logo, the selected date and a
 * recording limit warning. onViewCreated binds the views and builds a square logo fetcher. It then
 * collects channel and date flows from activity-shared view models created with this fragment's
 * mode, so selections made elsewhere update the toolbar. onResume restarts one collector on the
 * recording limit flow. The mode decides which dropdowns are visible, and each dropdown's click
 * listener receives this fragment.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.displaybitmaps.util.ImageFetcher
import app.epg.DateSelectorClickListener
import app.epg.ToolBarClickListener
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.ChannelSelectorViewModel
import fi.lanrovia.hbx.api.client.models.DateSelectorViewModel
import fi.lanrovia.hbx.api.client.models.OrderSelectorViewModel
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import app.ui.listeners2.ChannelOrTimeshiftClickListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import kotlinx.coroutines.Job

open class ChannelToolBarFragment(val mode: ChannelMode = ChannelMode.EPG) : Fragment(R.layout.tool_bars_catchup) {

   private val channelSelectorViewModel: ChannelSelectorViewModel by sharedViewModel(parameters = { parametersOf (mode) } )
   private val dateSelectorViewModel: DateSelectorViewModel by sharedViewModel(parameters = { parametersOf (mode) } )
   /**
    * Always built with RECORDINGS, whatever this fragment's mode, because the order dropdown is
    * made visible only in that mode.
    */
   val orderSelectorViewModel: OrderSelectorViewModel by sharedViewModel(parameters = { parametersOf (ChannelMode.RECORDINGS) } )
   private val appViewModel: AppViewModel by inject()

   var orderDropdown: View? = null
   private var channelDropdown: View? = null
   private var channelLogo: ImageView? = null
   private var dateDropdown: View? = null
   private var channelNameText: TextView? = null
   private var dateText: TextView? = null
   private var limitWarningText: TextView? = null

   private var channelIconSize = 0
   /**
    * Assigned in onViewCreated before the channel collector that uses it is launched.
    */
   private lateinit var mChannelImageFetcherSquare: ImageFetcher
   private var limitJob: Job? = null

   override fun onResume() {
      super.onResume()
      // This collector runs in the fragment's own scope, which lives past pause. Without the
      // cancel, each resume would add another collector writing the same text.
      limitJob?.cancel()
      limitJob = lifecycleScope.launchWhenResumed {
         appViewModel.recordingLimitFlow.collect {
            // The text comes from the view model's description property rather than the emitted
            // value, so the flow acts only as a change signal.
            val limitText = appViewModel.recordingLimitDescription
            limitWarningText?.text = limitText
         }
      }
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)

      orderDropdown = view.findViewById(R.id.button_order_dropdown)
      channelDropdown = view.findViewById(R.id.button_channel_dropdown)
      channelLogo = view.findViewById(R.id.iv_channel_logo)
      dateDropdown = view.findViewById(R.id.button_date_dropdown)
      channelNameText = view.findViewById(R.id.tv_channel_name)
      dateText = view.findViewById(R.id.tv_date)
      limitWarningText = view.findViewById(R.id.tv_limit_warning)

      // One size is used for both width and height, so the fetcher yields square logos.
      channelIconSize = resources.getDimensionPixelSize(R.dimen.square_channel_icon_size)
      mChannelImageFetcherSquare = ImageFetcherHelper.getImageFetcher(requireActivity(), channelIconSize, channelIconSize)
      mChannelImageFetcherSquare.setLoadingImage(R.drawable.transparent_background)

      // Tied to the view's lifecycle, so collection stops when the view is destroyed and never
      // touches released views.
      viewLifecycleOwner.lifecycleScope.launchWhenCreated {
         channelSelectorViewModel.currentChannelFlow.collect { channelMedia ->
            channelNameText?.text = channelMedia?.name ?: ""
            // A channel of type ALL gets a check icon instead of a logo. A null channel falls to
            // the else branch with a null URI and an empty name.
            if(channelMedia?.channelType == ChannelMedia.ChannelType.ALL) {
               channelLogo?.setImageResource(R.drawable.ic_check_circle)
            } else {
               mChannelImageFetcherSquare.loadImage(channelMedia?.channelLogoUri, channelLogo)
            }
         }
      }

      viewLifecycleOwner.lifecycleScope.launchWhenCreated {
         dateSelectorViewModel.currentSelectedDateFlow.collect {
            // Always shows the view model's current date rather than the emitted one
            val dateString = DateFormatHelper.getDateString(requireContext(), dateSelectorViewModel.currentSelectedDateFlow.value)
            dateText?.text = dateString
         }
      }

      // In any other mode neither dropdown's visibility is changed, so the layout's defaults
      // apply.
      when (mode) {
         ChannelMode.EPG, ChannelMode.CATCHUP, ChannelMode.RETV -> orderDropdown?.visibility = View.GONE
         ChannelMode.RECORDINGS -> {
            dateDropdown?.visibility = View.GONE
            orderDropdown?.visibility = View.VISIBLE
         }
         else -> { }
      }

      dateDropdown?.setOnClickListener(DateSelectorClickListener(this))
      channelDropdown?.setOnClickListener(ChannelOrTimeshiftClickListener(this, 1))
      orderDropdown?.setOnClickListener(ToolBarClickListener(this, 0))
   }

   companion object {
      val TAG: String = ChannelToolBarFragment::class.java.simpleName
   }
}
