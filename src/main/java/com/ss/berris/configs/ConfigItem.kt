package com.ss.berris.configs

/**
 * A row of a settings list (header, switch, image or options; the callback gets the row's position
 * and new value), or an entry of the home config menu (icon and label).
 */
class ConfigItem private constructor(
    val type: Int,
    val icon: Int,
    val label: Int,
    val desc: Int,
    var value: String,
    val options: Array<String>?,
    val callback: ((Int, String) -> Unit)?,
    val limitedTo: String
) {
    constructor(icon: Int, label: Int, limitedTo: String = "") : this(-1, icon, label, 0, "", null, null, limitedTo)

    constructor(type: Int, title: Int, desc: Int, value: String, callback: ((Int, String) -> Unit)? = null) :
        this(type, 0, title, desc, value, null, callback, "")

    constructor(title: Int, desc: Int, value: String, options: Array<String>, callback: (Int, String) -> Unit, limitedTo: String = "") :
        this(Type.OPTIONS, 0, title, desc, value, options, callback, limitedTo)

    object Type {
        const val OPTIONS = 3

        fun header() = 0
        fun toggle() = 1
        fun image() = 2
    }

    companion object {
        fun headerType() = Type.header()
        fun switchType() = Type.toggle()
    }
}

data class SelectedColors(val pipeColor: Int, val baseColor: Int, val themeColor: Int, val keyboardButtonColor: Int)
