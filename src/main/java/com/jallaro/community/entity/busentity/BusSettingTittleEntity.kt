/*
 * Carries a single immutable Int, stringRes, set only at construction.
 */
package com.jallaro.community.entity.busentity

class BusSettingTittleEntity(
    val stringRes: Int
)
