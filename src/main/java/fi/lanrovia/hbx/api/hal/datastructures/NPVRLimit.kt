package fi.lanrovia.hbx.api.hal.datastructures

data class NPVRLimit(
    val usedCount: Double,
    val maxCount: Double,
    val usedSpace: Double,
    val maxSpace: Double,
    val usedTime: Double,
    val maxTime: Double
) {
    companion object {
        fun from(limitMap: Map<String, Any>): NPVRLimit {
            // Absent or non-numeric maxima fall back to very large values, so a map without
            // maxCount gives 2147483647.0. A String such as "5" also falls back, because only Int,
            // Long and Double convert.
            val maxCount = limitMap["maxCount"].toDouble ?: Int.MAX_VALUE.toDouble()
            val maxSpace = limitMap["maxSpace"].toDouble ?: Int.MAX_VALUE.toDouble()
            val maxTime = limitMap["maxTime"].toDouble ?: Long.MAX_VALUE.toDouble()

            // The used count is read from the key "count", while the other two usage values use
            // "used…" keys. Any missing usage value defaults to 0.0.
            val usedCount = limitMap["count"].toDouble ?: 0.0
            val usedSpace = limitMap["usedSpace"].toDouble ?: 0.0
            val usedTime = limitMap["usedTime"].toDouble ?: 0.0

            return NPVRLimit(usedCount, maxCount, usedSpace, maxSpace, usedTime, maxTime)
        }
    }
}

// Numeric HAL values may arrive as Int, Long or Double; anything else yields null.
private val Any?.toDouble: Double?
    get() = when (this) {
        is Int -> this.toDouble()
        is Long -> this.toDouble()
        is Double -> this
        else -> null
    }
