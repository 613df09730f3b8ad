package com.radiusnetworks.flybuy.stubs;

import android.content.Context;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' location service (a program of the device, absent under
 * Robolectric). Registered in robolectric.properties (shadows=...): hands out the stand-in clients instead of the real ones. */
@Implements(LocationServices.class)
public class ShadowLocationServices {
  @Implementation
  protected static GeofencingClient getGeofencingClient(Context context) {
    return FakeLocationService.INSTANCE.getGeofencingClient();
  }

  @Implementation
  protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    return FakeLocationService.INSTANCE.getFusedClient();
  }
}
