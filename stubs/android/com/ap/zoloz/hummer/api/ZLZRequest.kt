// Stand-in for the Zoloz SDK's capture request: not the vendor's code.
package com.ap.zoloz.hummer.api

class ZLZRequest {
    var bizConfig: HashMap<String, Any> = HashMap()
    var zlzConfig: String? = null
}
