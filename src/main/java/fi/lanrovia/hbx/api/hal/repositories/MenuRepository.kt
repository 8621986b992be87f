/*
 * Loads the main menu from the HAL service and publishes it as a StateFlow. loadMenu fetches the
 * menu resource and keeps the nodes that can serve as menu items. When none remain, it falls back
 * to the static main menu.
 */
package fi.lanrovia.hbx.api.hal.repositories

import android.content.Context
import com.google.common.base.Strings
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.transform.GenericListTransform
import fi.lanrovia.hbx.api.hal.transform.Transform
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import fi.lanrovia.hbx.api.provider.MainMenu
import fi.lanrovia.naszawizja.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MenuRepository(val context: Context) {

    companion object {
        val TAG: String = MenuRepository::class.java.simpleName
    }

    /**
     * Starts empty, so observers see an empty list until loadMenu finishes.
     */
    private val menuState = MutableStateFlow<List<HbxMenuItem>>(emptyList())
    val menuStateFlow: StateFlow<List<HbxMenuItem>> = menuState.asStateFlow()

    suspend fun loadMenu() {

        val hal: HalAPI.QueryData = HalAPI.getHal(context, arrayOf(HttpClientHelper.getServiceUrl(context), context.getString(R.string.hal_menu)))
        // A null result from the transform becomes an empty list, which ends in the static
        // fallback.
        val nodes = GenericListTransform(context.getString(R.string.xrtv_menu_node), Transform.TRANSFORM_NOOP).apply(hal.responseRR) ?: emptyList()

        val menuList = mutableListOf<HbxMenuItem>()
        nodes.forEach {
            // A node whose "menu" is missing or not a String is skipped
            if (it.getValue("menu", null) !is String) return@forEach
            // A node whose item has a null or empty linkActivity is dropped.
            val menuItem = HbxMenuItem(it).takeIf { item ->
                !Strings.isNullOrEmpty(item.linkActivity)
            }
            menuItem?.let { menuList.add(menuItem) }
        }

        var hboxItems: List<HbxMenuItem> = listOf()
        // Example: three nodes, one lacking "menu" and one with an empty linkActivity, leave one
        // item, which is published. If all three are dropped, the static menu is used instead.
        if(nodes.isEmpty() || menuList.isEmpty()){
            // The spread copies the static array into a new list.
            hboxItems = mutableListOf(*MainMenu.staticMainMenu)
        } else {
            hboxItems = menuList
        }

        // Replaces the whole list at once; collectors of menuStateFlow receive it unless it equals
        // the current value.
        menuState.value = hboxItems
    }
}
