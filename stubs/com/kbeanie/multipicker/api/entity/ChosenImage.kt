// Stand-in for MultiPicker's ChosenImage: the local path of a picked image.
package com.kbeanie.multipicker.api.entity

class ChosenImage(val originalPath: String)
