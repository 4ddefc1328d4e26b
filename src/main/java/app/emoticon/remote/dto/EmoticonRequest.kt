/*
 * Request body built from client attributes; Jackson writes each field under its annotated JSON
 * name.
 */
package app.emoticon.remote.dto

import com.fasterxml.jackson.annotation.JsonProperty

class EmoticonRequest(@field:JsonProperty("ukey") var ukey: String?,
                      @field:JsonProperty("appName") var appName: String?,
                      @field:JsonProperty("appVersion") var appVersion: String?,
                      @field:JsonProperty("osType") var osType: String?,
                      @field:JsonProperty("osVersion") var osVersion: String?,
                      @field:JsonProperty("token") var token: String?,
                      @field:JsonProperty("appOptions") var appOptions: String?,
                      @field:JsonProperty("deviceModel") var deviceModel: String?) {

    /**
     * These are not constructor parameters, so each new request sends false and empty strings
     * unless a caller sets them afterwards; the JSON key here is etiquetteEnable, without the
     * trailing d.
     */
    @field:JsonProperty("etiquetteEnable")
    var etiquetteEnabled: Boolean = false

    @field:JsonProperty("etiquetteStart")
    var etiquetteStart: String = ""
    @field:JsonProperty("etiquetteEnd")
    var etiquetteEnd: String = ""
}
