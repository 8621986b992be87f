/*
 * Fills a SlidingTabLayout tab strip from the ViewPager's adapter, and shows per-tab images in
 * place of the title when images exist. setCustomImageView supplies the image view id and the
 * ImageFetcher, and populateTabStrip reads both for every tab. They must be set before the tabs
 * are built; without a fetcher, tabs show titles only.
 */
package fi.lanrovia.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.datasource.EpgCollectionPagerAdapter

class ChannelSlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : SlidingTabLayout(context, attrs, defStyle) {
    /**
     * Id looked up inside each inflated custom tab layout to find its image view.
     */
    private var customImageViewId: Int = 0
    private var imageFetcher: ImageFetcher? = null

    override fun populateTabStrip() {
        val adapter = mViewPager?.adapter
        val tabClickListener = TabClickListener()

        if (adapter != null) {
            val tabCount = adapter.count

            var tabView: View?
            var tabTitleView: TextView?
            var tabImageView: ImageView?

            for (i in 0 until tabCount) {
                // The custom layout must contain both the title id and the image id, otherwise the
                // non-null casts below throw.
                if (mTabViewLayoutId != 0) {
                    // If there is a custom tab view layout id set, try and inflate it
                    tabView = LayoutInflater.from(context).inflate(mTabViewLayoutId!!, mTabStrip,
                            false)
                    tabTitleView = tabView.findViewById<View>(mTabViewTextViewId) as TextView
                    tabImageView = tabView.findViewById<View>(customImageViewId) as ImageView
                }
                else {
                    tabImageView = null
                    tabTitleView = null
                    tabView = null
                }

                // Without a custom layout the default tab view is used and serves as the title
                // when it is a TextView; tabImageView stays null in that case.
                if (tabView == null) {
                    tabView = createDefaultTabView(getContext())
                }

                if (tabTitleView == null && TextView::class.java.isInstance(tabView)) {
                    tabTitleView = tabView as TextView
                }

                tabTitleView?.text = adapter.getPageTitle(i)

                // The adapter must be an EpgCollectionPagerAdapter; any other adapter fails this
                // cast.
                adapter as EpgCollectionPagerAdapter
                if (imageFetcher != null) {
                    val images = adapter.getPageImages(i)
                    // With no images the title stays visible; otherwise every image is loaded into
                    // the same image view and the title is hidden.
                    if (images.isEmpty()) {
                        tabTitleView?.visibility = View.VISIBLE
                    }
                    else {
                        for (image in images) {
                            imageFetcher?.loadImage(image, tabImageView)
                        }
                        tabTitleView?.visibility = View.GONE
                    }
                }

                // One shared listener handles clicks for every tab.
                tabView.setOnClickListener(tabClickListener)

                mTabStrip.addView(tabView)
            }
        }
    }

    fun setCustomImageView(layoutResId: Int, imageFetcher: ImageFetcher) {
        this.customImageViewId = layoutResId;
        this.imageFetcher = imageFetcher;
    }

}
