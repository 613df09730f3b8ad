/*
 * Room type converters that store UUIDs, Instants, InputType and PickupConfig as text and read
 * them back; null maps to null in both directions.
 */
package com.radiusnetworks.flybuy.sdk.data.room

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.radiusnetworks.flybuy.sdk.data.common.InputType
import com.radiusnetworks.flybuy.sdk.data.pickup_config.PickupConfig
import org.threeten.bp.Instant
import java.util.UUID

class RoomConverters {
    @TypeConverter
    fun uuidToString(uuid: UUID?): String? = uuid?.toString()

    @TypeConverter
    fun fromString(value: String?): UUID? = value?.let { UUID.fromString(it) }

    /**
     * Instant.parse throws on text that is not ISO-8601.
     */
    @TypeConverter
    fun toInstant(value: String?): Instant? = value?.let { Instant.parse(it) }

    @TypeConverter
    fun fromInstant(instant: Instant?): String? = instant?.toString()

    /**
     * valueOf throws IllegalArgumentException for a stored name that is not exactly TEXT or
     * NUMERIC.
     */
    @TypeConverter
    fun toInputType(value: String?): InputType? = value?.let { InputType.valueOf(it) }

    @TypeConverter
    fun fromInputType(inputType: InputType?): String? = inputType?.name

    /**
     * Each call builds a new plain Gson, without ApiClient's date adapters.
     */
    @TypeConverter
    fun toPickupConfig(value: String?): PickupConfig? =
        value?.let { Gson().fromJson(it, PickupConfig::class.java) }

    @TypeConverter
    fun fromPickupConfig(config: PickupConfig?): String? = config?.let { Gson().toJson(it) }
}
