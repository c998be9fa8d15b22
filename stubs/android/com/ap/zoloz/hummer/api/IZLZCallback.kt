// Stand-in for the Zoloz SDK's capture callback: not the vendor's code.
package com.ap.zoloz.hummer.api

interface IZLZCallback {
    fun onCompleted(response: ZLZResponse)
    fun onInterrupted(response: ZLZResponse)
}
