/*
 * Four screen states: browse, manage, and buy or cancel confirmation.
 */
package com.syviro.gts.client.gui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
enum class ScreenMode { BROWSE, MANAGE, CONFIRM_BUY, CONFIRM_CANCEL }
