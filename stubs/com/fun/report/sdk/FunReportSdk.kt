// Stand-in for the report SDK: records the events it is given.
package com.`fun`.report.sdk

class FunReportSdk private constructor() {

    val events = mutableListOf<String>()

    var ready = false

    fun g(event: String) {
        events += event
    }

    fun f() = false

    fun j() {}

    fun a() {
        ready = true
    }

    companion object {
        private val instance = FunReportSdk()

        @JvmStatic
        fun b() = instance
    }
}
