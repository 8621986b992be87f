/*
 * Builds the Koin module that binds the Android TV playback starter.
 */
package fi.lanrovia.hbx.api.app

import org.koin.core.module.Module
import org.koin.dsl.module

val tvModule: Module = module(moduleDeclaration = TvModuleBlock)
