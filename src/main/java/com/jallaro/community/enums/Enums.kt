/*
 * Groups the int codes for a parking spot's busy state, its open state and its open weekdays.
 */
package com.jallaro.community.enums

import java.util.Calendar

object Enums {

    /**
     * Codes start at 1 here, while MyParkManageOpenState starts at 0.
     */
    enum class MyParkManageState(val state: Int) {
        FREE(1), BUSY(2)
    }

    enum class MyParkManageOpenState(val state: Int) {
        OPEN(0), CLOSE(1)
    }

    /**
     * respType numbers days from 1 starting on Monday, while calendarType holds
     * java.util.Calendar's Sunday-first constant, so SUN pairs 7 with Calendar.SUNDAY, which is 1.
     */
    enum class MyParkOpenDate(val respType: Int, val calendarType: Int) {
        MON(1, Calendar.MONDAY),
        TUE(2, Calendar.TUESDAY),
        WED(3, Calendar.WEDNESDAY),
        THUR(4, Calendar.THURSDAY),
        FRI(5, Calendar.FRIDAY),
        SAT(6, Calendar.SATURDAY),
        SUN(7, Calendar.SUNDAY)
    }

}
