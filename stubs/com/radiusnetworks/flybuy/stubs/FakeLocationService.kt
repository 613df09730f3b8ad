/*
 * Unlike Play services, transitions here fire at once inside setLocation or addGeofences and only
 * as ENTER. EXIT and DWELL never fire, INITIAL_TRIGGER_DWELL is ignored, and expiration and
 * loitering delay have no effect.
 */
package com.radiusnetworks.flybuy.stubs

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/**
 * Stand-in for the Google Play services location service (the on-device part) under Robolectric.
 * The real play-services-location client classes stay; ShadowLocationServices hands out these clients.
 * State is per test: it starts empty whenever Robolectric's Application instance changes.
 */
object FakeLocationService {
    /** If set, addGeofences fails with ApiException(Status(code)), e.g. GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES. */
    var addGeofencesFailure: Int?
        get() = state.failure
        set(value) { state.failure = value }

    /** Registered geofences: requestId -> PendingIntent. */
    val geofences: Map<String, PendingIntent> get() = synchronized(this) { state.fences.mapValues { it.value.pi } }

    /** Moves the simulated device; sends ENTER for every registered geofence it has just entered. */
    fun setLocation(latitude: Double, longitude: Double) {
        val loc = Location("fake").apply { this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis() }
        synchronized(this) { state.location = loc }
        sendEnters()
    }

    /**
     * Only addGeofences and both forms of removeGeofences work here. Any other GeofencingClient
     * call throws UnsupportedOperationException.
     */
    val geofencingClient: GeofencingClient = proxy { name, args ->
        when (name) {
            "addGeofences" -> addGeofences(args[0] as GeofencingRequest, args[1] as PendingIntent)
            "removeGeofences" -> {
                val what = args[0] // List<String> or PendingIntent
                synchronized(this) { state.fences.values.removeAll { if (what is PendingIntent) it.pi == what else it.geofence.requestId in (what as List<*>) } }
                Tasks.forResult<Void>(null)
            }
            else -> throw UnsupportedOperationException("GeofencingClient.$name")
        }
    }

    /**
     * Only getLastLocation() without arguments works. Every other call, such as requesting
     * location updates, throws UnsupportedOperationException, where the real client serves it.
     */
    val fusedClient: FusedLocationProviderClient = proxy { name, args ->
        if (name == "getLastLocation" && args.isEmpty()) Tasks.forResult(synchronized(this) { state.location })
        else throw UnsupportedOperationException("FusedLocationProviderClient.$name")
    }

    private class Fence(val geofence: Geofence, val pi: PendingIntent, var inside: Boolean)
    private class State(val app: Application) {
        val fences = LinkedHashMap<String, Fence>()
        var location: Location? = null
        @Volatile var failure: Int? = null
    }
    private var current: State? = null
    private val state: State
        @Synchronized get() {
            val app = RuntimeEnvironment.getApplication()
            return current?.takeIf { it.app === app } ?: State(app).also { current = it }
        }

    private fun addGeofences(request: GeofencingRequest, pi: PendingIntent): Task<Void> {
        state.failure?.let { return Tasks.forException(ApiException(Status(it))) }
        synchronized(this) {
            val initialEnter = request.initialTrigger and GeofencingRequest.INITIAL_TRIGGER_ENTER != 0
            // same requestId replaces; with INITIAL_TRIGGER_ENTER a device already inside gets ENTER at once
            for (g in request.geofences) state.fences[g.requestId] = Fence(g, pi, !initialEnter && contains(g, state.location))
        }
        sendEnters()
        return Tasks.forResult(null)
    }

    private fun contains(g: Geofence, loc: Location?): Boolean {
        if (loc == null) return false
        val meters = FloatArray(1)
        Location.distanceBetween(loc.latitude, loc.longitude, g.latitude, g.longitude, meters)
        return meters[0] <= g.radius
    }

    private fun sendEnters() {
        val st = state
        val entered = synchronized(this) {
            st.fences.values.filter { f ->
                val now = contains(f.geofence, st.location)
                (now && !f.inside && f.geofence.transitionTypes and Geofence.GEOFENCE_TRANSITION_ENTER != 0).also { f.inside = now }
            }
        }
        // one intent per PendingIntent, with the extras the real GeofencingEvent.fromIntent reads
        for ((pi, fences) in entered.groupBy { it.pi }) {
            val list = ArrayList(fences.map { f ->
                val p = Parcel.obtain()
                try { (f.geofence as Parcelable).writeToParcel(p, 0); p.marshall() } finally { p.recycle() }
            })
            val fillIn = Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", st.location)
            pi.send(st.app, 0, fillIn)
        }
    }

    private inline fun <reified T> proxy(crossinline call: (String, Array<out Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, m, a ->
            val args = a ?: emptyArray()
            when (m.name) {
                "equals" -> self === args[0]
                "hashCode" -> System.identityHashCode(self)
                "toString" -> "Fake" + T::class.java.simpleName
                else -> call(m.name, args)
            }
        } as T
}
