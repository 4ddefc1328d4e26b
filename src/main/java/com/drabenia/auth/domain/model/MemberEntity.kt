/*
 * Member info mapped from the API reply: the nid and the name.
 */
package com.drabenia.auth.domain.model

data class MemberEntity(val nid: String, val name: String)
