/*
 * Creates map geometries through a factory set at startup; calling create before setFactory fails
 * because the lateinit factory is uninitialised. DesktopMapGeometry keeps the geometry and its
 * spatial reference as given.
 */
package com.trimble.data.repository.map

import com.esrieditorapi.Geometry
import com.esrieditorapi.SpatialReference

abstract class MapGeometry {
    interface Factory {
        fun create(geometry: Geometry?, spatialReference: SpatialReference?): MapGeometry?
    }

    companion object {
        private lateinit var factory: Factory

        fun setFactory(factory: Factory) {
            this.factory = factory
        }

        fun create(geometry: Geometry?, spatialReference: SpatialReference?): MapGeometry? =
            factory.create(geometry, spatialReference)
    }
}

class DesktopMapGeometry(val geometry: Geometry, val spatialReference: SpatialReference?) : MapGeometry()
