package fi.lanrovia.hbx.api.client.tv.listener

import androidx.fragment.app.Fragment

/**
 * Implements common logic for all click listeners. It holds a reference to the fragment that is used in
 * starting a new activity when an item has been clicked.
 */
abstract class AbstractClickListener<Type>(val fragment: Fragment) :
    ClickListener<Type>
