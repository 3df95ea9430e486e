package com.velrivik.base.Event

/**
 * EventBus message carrying a device's new name.
 */
class Event(val content: String)
