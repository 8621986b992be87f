/*
 * Supplies navigation menu rows from HbxMenuItem entries. The entries are passed to the
 * constructor or parsed from HAL representations. When no parsed entry has an activity to open,
 * MainMenu.staticMainMenu is used instead. getView inflates the layout chosen by the
 * MediaLayoutSelector, makes the logo square at itemHeight, checks the row that matches the
 * hosting activity and loads the image through the ImageFetcher. The one-argument constructor
 * leaves the fetcher and the selector unset, so initAdapter must run before any row is drawn.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.MainActivity
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import fi.lanrovia.hbx.api.provider.MainMenu

class MenuItemArrayAdapter : BaseAdapter, ReadableRepresentationAdapter {

    private var mTitleResId = R.id.menu_title
    /**
     * -1 means the height is not known yet. The first getView takes the logo's layout width as the
     * height.
     */
    private var itemHeight = -1
    private var items = emptyList<HbxMenuItem>()
    private lateinit var mImageFetcher: ImageFetcher
    private lateinit var mMediaLayoutSelector: MediaLayoutSelector
    private var inflater: LayoutInflater
    private val context: Context

    constructor(context: Context) : super() {
        this.context = context
        inflater = LayoutInflater.from(context)
    }

    constructor(
        context: Context,
        mediaLayoutSelector: MediaLayoutSelector? = MediaLayoutSelector(),
        objects: List<HbxMenuItem>,
        imageFetcher: ImageFetcher
    ) : super() {
        // The selector parameter is nullable with a default, so an explicit null fails here with
        // IllegalArgumentException.
        requireNotNull(mediaLayoutSelector)
        inflater = LayoutInflater.from(context)
        mMediaLayoutSelector = mediaLayoutSelector
        items = objects
        this.context = context
        mImageFetcher = imageFetcher
    }

    /**
     * Replaces the item list instead of appending to it, and drops entries whose linkActivity is
     * null or empty.
     */
    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        val cleanMenuItems: MutableList<HbxMenuItem> = mutableListOf()
        for (rr in readableRepresentations) {
            val menuName = rr.getValue("menu") as String
            var entry: HbxMenuItem? = HbxMenuItem(rr)
            // Skip entries that have no activity to open
            if (Strings.isNullOrEmpty(entry!!.linkActivity)) {
                entry = null
            }
            if (entry != null) {
                cleanMenuItems.add(entry)
            }
        }
        this.items = cleanMenuItems
        // If every entry was dropped, or there were none, the static menu array is copied into a
        // new list.
        if (cleanMenuItems.isEmpty()) {
            val staticMenuItems = MainMenu.staticMainMenu
            this.items = mutableListOf(*staticMenuItems)
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): HbxMenuItem {
        return items[position]
    }

    /**
     * The id is the hash of the item's type, so items of the same type share an id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].type.hashCode().toLong()
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    /**
     * A row is disabled if its item is disabled, or if its localized name equals mTitle of the
     * hosting DataAccessActivity.
     */
    override fun isEnabled(position: Int): Boolean {
        var enabled = items[position].isEnabled
        if (!enabled) {
            return false
        }
        // Disable current activity menu entry
        enabled = getItem(position).getName(context) != (context as DataAccessActivity).mTitle
        return enabled
    }

    override fun getView(position: Int,
                         convertView: View?,
                         parent: ViewGroup
    ): View {
        val convertedView = convertView
            ?: inflater.inflate(mMediaLayoutSelector.getLayout(HbxMenuItem::class.java), parent, false)
        val logo = convertedView.findViewById<ImageView>(R.id.logo)
        val title = convertedView.findViewById<TextView>(mTitleResId)
        val menuItem = getItem(position)
        title.text = menuItem.getName(context)
        val layoutParams = logo.layoutParams
        // After the first row, the logo is resized only when neither its height nor its width
        // already equals itemHeight.
        if (itemHeight < 0) {
            itemHeight = layoutParams.width
        } else if (layoutParams.height != itemHeight && layoutParams.width != itemHeight) {
            // Images are squares, so height == width
            layoutParams.height = itemHeight
            layoutParams.width = itemHeight
            logo.layoutParams = layoutParams
        }
        // Activities are matched by class name. On MainActivity, the entry that links to
        // MainActivity is checked. Every other row falls through to the identifier comparison
        // below.
        if(context.javaClass.name == MainActivity::class.java.name
            && getItem(position).linkActivity == MainActivity::class.java.name){
            (parent as ListView).setItemChecked(position, true)
        }else{
            if (!menuItem.isEnabled || items[position].identifier.isNullOrEmpty()) {
                /* Not enabled or no identifier set */
                (parent as ListView).setItemChecked(position, false)
            } else {
                // A row is checked when its identifier equals the identifier of the hosting
                // DataAccessActivity.
                if (items[position].identifier == (context as DataAccessActivity).identifier) {
                    (parent as ListView).setItemChecked(position, true)
                } else {
                    (parent as ListView).setItemChecked(position, false)
                }
            }
        }
        mImageFetcher.loadImage(items[position].imageLink, logo, false)
        return convertedView
    }

    // Resize the menu images to the given height.
    fun setItemHeight(height: Int) {
        // An unchanged height returns early. Otherwise the fetcher's image size is updated and
        // notifyDataSetChanged redraws the rows, and getView applies the new itemHeight to each
        // logo.
        if (height == itemHeight) {
            return
        }
        itemHeight = height
        mImageFetcher.setImageSize(height)
        notifyDataSetChanged()
    }

    /**
     * With the one-argument constructor this must run before getView or setItemHeight. Otherwise
     * the lateinit fields throw UninitializedPropertyAccessException.
     */
    override fun initAdapter(mediaLayoutSelector: MediaLayoutSelector?, imageFetcher: ImageFetcher?) {
        requireNotNull(imageFetcher)
        requireNotNull(mediaLayoutSelector)
        this.mImageFetcher = imageFetcher
        this.mMediaLayoutSelector = mediaLayoutSelector
    }

    /**
     * The items change only through the constructors or addFromReadableRepresentation, and not
     * through set or add.
     */
    override fun set(halResources: List<HalResource>) {
        // Nothing to implement here
    }

    override fun add(halResources: List<HalResource>) {
        // Nothing to implement here
    }
}
