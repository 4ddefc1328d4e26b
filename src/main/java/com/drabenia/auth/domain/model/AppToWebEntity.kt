/*
 * Web-login cookies and their expiry text, mapped from AuthXmlDto.
 */
package com.drabenia.auth.domain.model

data class AppToWebEntity(val expire_time: String, val cookies: ArrayList<CookieEntity>)
