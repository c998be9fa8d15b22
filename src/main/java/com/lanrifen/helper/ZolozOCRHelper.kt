/*
 * Holds four image strings in a mutable singleton, each empty until assigned.
 */
package com.lanrifen.helper

object ZolozOCRHelper {
    var base64FrontIDCardImage: String = ""
    var base64BackIDCardImage: String = ""
    var base64PassportImage: String = ""
    var base64FaceImage: String = ""

}
