/*
 * JSON body holding one flag, serialized under the key isEmoticon.
 */
package app.emoticon.remote.dto

import com.fasterxml.jackson.annotation.JsonProperty

class EmoticonForm(@field:JsonProperty("isEmoticon") var isEmoticon: Boolean)
