// Stand-in for the ArcGIS editor API, which no registry serves. It holds what the program hands
// it and runs no maps.
package com.esrieditorapi

import java.io.File

open class Geometry

class SpatialReference(val wkid: Int)

object ArcGISEnvironment {
    /** Folder of the native ArcGIS runtime libraries. */
    var librariesFolder: File? = null

    /** OAuth sign-in: takes the authorization URL and a callback for the code it yields. */
    var signInHandler: ((authorizationUrl: String, complete: (String) -> Unit) -> Unit)? = null
}
