/*
 * Two payloads that each carry one result view id.
 */
package com.ss.arison.result.horizontal

class ResultChangedEvent(val resultView: Int)

class ResultViewEvent(val resultView: Int)
