/*
 * Default English countdown strings: both descriptions hold one %s placeholder, and each unit word
 * has singular and plural forms.
 */
package com.seldeza.momentsappv1.glance

data class TranslationMap (
    val upcomingCountdownDesc: String = "In %s",
    val pastCountdownDesc: String = "%s ago",
    val today: String = "Today",

    val day: String = "day",
    val days: String = "days",
    val month: String = "month",
    val months: String = "months",
    val year: String = "year",
    val years: String = "years",
)
