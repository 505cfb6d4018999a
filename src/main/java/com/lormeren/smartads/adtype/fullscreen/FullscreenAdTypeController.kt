/*
 * Base for fullscreen ad-type controllers: takes the listener in its constructor and starts
 * placements and trigger name as null.
 */
package com.lormeren.smartads.adtype.fullscreen

import com.lormeren.smartads.adtype.AdTypeController
import com.lormeren.smartads.adtype.AdTypeControllerListener

abstract class FullscreenAdTypeController(
  override val controllerListener: AdTypeControllerListener
) : AdTypeController {

  override var placements: List<String>? = null

  override var triggerName: String? = null
}
