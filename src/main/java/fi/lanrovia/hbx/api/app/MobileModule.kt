/*
 * Builds the Koin module that binds the mobile playback starter.
 */
package fi.lanrovia.hbx.api.app

import org.koin.core.module.Module
import org.koin.dsl.module

val mobileModule: Module = module(moduleDeclaration = MobileModuleBlock)
