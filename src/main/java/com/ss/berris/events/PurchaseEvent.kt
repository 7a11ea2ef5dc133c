/*
 * Event carrying whether a purchase succeeded and whether it began a free trial.
 */
package com.ss.berris.events

class PurchaseEvent(val purchased: Boolean, val freeTrial: Boolean = false)
