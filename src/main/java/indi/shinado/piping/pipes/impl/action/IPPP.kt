package indi.shinado.piping.pipes.impl.action

/**
 * What the home offers to pipes: the purchases log and opening a page.
 */
interface IPPP {
    fun testPPP()
    fun start(url: String)
}
