/*
 * Context helpers that build a long or short toast, show it at once and return it so the caller
 * can keep or cancel it. The overloads that take a resource id resolve the text through
 * StringService.getText first.
 */
package fi.lanrovia.hbx.api.client.util

import android.content.Context
import android.widget.Toast
import fi.lanrovia.hbx.api.hal.data.StringService

@Suppress("unused")
fun Context.longToast(message: Int): Toast = Toast.makeText(this, StringService.getText(this, message), Toast.LENGTH_LONG).also { it.show() }

fun Context.longToast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_LONG).also { it.show() }

@Suppress("unused")
fun Context.toast(message: Int): Toast = Toast.makeText(this, StringService.getText(this, message), Toast.LENGTH_SHORT).also { it.show() }

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).also { it.show() }
