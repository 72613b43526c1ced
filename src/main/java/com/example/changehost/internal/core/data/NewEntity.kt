package com.example.changehost.internal.core.data

import app.device.DeviceLog
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Проверяет, попадает ли текущая дата в диапазон дат "dd.MM.yyyy-dd.MM.yyyy" из content
 */
fun NewEntity.isValidDate(): Boolean {
    val datePair = content.split("-")
    try {
        DeviceLog.logDebug(this,"ICON NewEntity isValid() datePair[0]= ${datePair[0]} datePair[1] = ${datePair[1]}")
        // The current day at midnight, so the range's last day counts in full.
        val currentDate = SimpleDateFormat("dd.MM.yyyy").run { parse(format(Date())) }
        val startDate = SimpleDateFormat("dd.MM.yyyy").parse(datePair[0])
        val endDate = SimpleDateFormat("dd.MM.yyyy").parse(datePair[1])
        DeviceLog.logDebug(this,"ICON NewEntity isValid() currentDate= $currentDate getStartDate = $startDate getEndDate = $endDate")
        DeviceLog.logDebug(this,"ICON NewEntity isValid() currentDate > getStartDate = ${currentDate > startDate} currentDate < getEndDate = ${currentDate < endDate}")
        return currentDate in startDate..endDate
    } catch (e: Exception) {
        DeviceLog.logDebug(this,"ICON NewEntity isValid() Exception= $e")
        return false
    }
}
