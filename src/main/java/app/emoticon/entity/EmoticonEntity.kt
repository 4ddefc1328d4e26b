/*
 * Data holder carrying one mutable flag about emoticon state.
 */
package app.emoticon.entity

data class EmoticonEntity(var isEmoticon: Boolean)
