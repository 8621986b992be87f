/*
 * Registers RecycledViewPoolDefinition as scoped, so RecyclerViews that resolve the pool within
 * one Koin scope share one instance.
 */
package fi.lanrovia.hbx.api.app.di

import androidx.recyclerview.widget.RecyclerView
import org.koin.dsl.ScopeDSL

object RecycledViewPoolScopeDefinition : Function1<ScopeDSL, Unit> {

    override fun invoke(p1: ScopeDSL) = p1.run {
        scoped<RecyclerView.RecycledViewPool>(definition = RecycledViewPoolDefinition)
        Unit
    }
}
