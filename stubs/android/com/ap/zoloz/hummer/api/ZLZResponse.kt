// Stand-in for the Zoloz SDK's capture response: not the vendor's code. The callers read nothing
// from it.
package com.ap.zoloz.hummer.api

class ZLZResponse
