/*
 * Holds only the eleven Status values named under IConfigBridge.
 */
package indi.shinado.piping.bridge

interface IConfigBridge {
    enum class Status {
        NONE, LOADING, LOADED, WATCHED, REWARDED, APPLIED, PURCHASED, FAILED, CAMPAIGN_DISPLAYED, AD_DISABLED, AD_NOT_DISPLAYED
    }
}
