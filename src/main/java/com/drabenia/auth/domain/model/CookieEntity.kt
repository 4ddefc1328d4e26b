/*
 * One web-login cookie, with every field, maxAge included, kept as text.
 */
package com.drabenia.auth.domain.model

data class CookieEntity(val domain: String, val name: String, val value: String, val maxAge: String, val path: String)
