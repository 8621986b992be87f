/*
 * Checks that the MediaCategory page transform from HalResourceTransformFactory turns a HAL result
 * page into a Page with its number, total, next link and items in embedded order. It also checks
 * that BucketPageTransform, given a page with no buckets, returns the page's plain items. page
 * builds each test page as JSON with two embedded category items and a next link only when asked.
 */
package fi.lanrovia.hbx.api.hal.transform

import android.app.Application
import android.net.Uri
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.json.JsonRepresentationFactory
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.naszawizja.R
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * C2: a result page becomes a Page: number, total and next link from the page, items in order.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PageTransformTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The embedded items' key comes from the app's string resource, not from a literal.
     */
    private val itemRel = context.getString(R.string.xrtv_media_item)

    private fun page(number: Int, hasNext: Boolean): ReadableRepresentation {
        // Page n holds two items with ids ct-n1 and ct-n2 and names Cn1 and Cn2. Page 1, for
        // example, gives ct-11 and ct-12, with a category profile on each self link.
        val items = (1..2).joinToString(",") {
            """{"_links":{"self":{"href":"http://h/a/ct-$number$it","profile":"http://xrtv.hbx.fi/a/profiles/media/category/"}},"name":"C$number$it"}"""
        }
        // Only a page built with hasNext gets a next link, pointing at page number plus one.
        val next = if (hasNext) ""","next":{"href":"http://h/q?page=${number + 1}"}""" else ""
        val json = """{"_links":{"self":{"href":"http://h/q?page=$number"}$next},""" +
            """"page":{"number":$number,"totalElements":4},"_embedded":{"$itemRel":[$items]}}"""
        return JsonRepresentationFactory().readRepresentation("application/hal+json", StringReader(json))
    }

    @Test
    fun pagesOfItems() {
        val transform = HalResourceTransformFactory(context).getPageTransformForClass(MediaCategory::class.java)
        val first = transform.apply(page(1, true))!!
        assertEquals(1, first.number)
        assertEquals(4, first.totalElements)
        assertEquals(Uri.parse("http://h/q?page=2"), first.next)
        // The asserted terms equal the ends of the items' self links, in the order they were
        // embedded.
        assertEquals(listOf("ct-11", "ct-12"), first.elements.map { it.datalistTerm })
        // the last page has no next link
        assertNull(transform.apply(page(2, false))!!.next)
    }

    @Test
    fun bucketPageWithoutBucketsGivesItsItems() {
        // The page has no next link and no buckets, yet both embedded items still come back.
        val elements = BucketPageTransform(context).apply(page(1, false))!!.elements
        assertEquals(2, elements.size)
        assertTrue(elements.all { it is MediaCategory })
    }
}
