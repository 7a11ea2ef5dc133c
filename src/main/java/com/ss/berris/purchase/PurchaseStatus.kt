/*
 * The outcomes Home.checkPurchase can report to its caller.
 */
package com.ss.berris.purchase

enum class PurchaseStatus { NONE, PURCHASED_SINGLE, PURCHASED_VIP, EARN_POINTS }
