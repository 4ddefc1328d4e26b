/*
 * Simple XML fills the fields through their setters when it reads a reply. transformer then copies
 * expireTime and each cookie into an AppToWebEntity. A missing element leaves its empty default in
 * place instead of failing the parse.
 */
package com.drabenia.auth.data.source.remote.dto

import com.drabenia.auth.domain.model.AppToWebEntity
import com.drabenia.auth.domain.model.CookieEntity
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * ChkTicket reply: the web login cookies and when they expire. Every element is optional.
 */
@Root(name = "response")
class AuthXmlDto {
  /**
   * The annotations sit on both the getter and the setter, so the Kotlin property is bound as one
   * element for reading and writing. transformer does not pass rcode on.
   */
  @get:Element(name = "rcode", required = false)
  @set:Element(name = "rcode", required = false)
  var rcode: String = ""

  @get:Element(name = "expire_time", required = false)
  @set:Element(name = "expire_time", required = false)
  var expireTime: String = ""

  /**
   * Entries are <cookie> children inside <cookies>; with no <cookies> element the list stays
   * empty, and the entity gets no cookies.
   */
  @get:ElementList(name = "cookies", entry = "cookie", required = false)
  @set:ElementList(name = "cookies", entry = "cookie", required = false)
  var cookies: ArrayList<Cookie> = ArrayList()

  @Root(name = "cookie")
  class Cookie {
    @get:Element(name = "domain", required = false)
    @set:Element(name = "domain", required = false)
    var domain = ""

    @get:Element(name = "name", required = false)
    @set:Element(name = "name", required = false)
    var name = ""

    @get:Element(name = "value", required = false)
    @set:Element(name = "value", required = false)
    var value = ""

    // Kept as text here and in CookieEntity; transformer does not parse it.
    @get:Element(name = "maxAge", required = false)
    @set:Element(name = "maxAge", required = false)
    var maxAge = ""

    @get:Element(name = "path", required = false)
    @set:Element(name = "path", required = false)
    var path = ""
  }

  /**
   * mapTo(ArrayList()) builds a new list in the same order, because AppToWebEntity takes an
   * ArrayList rather than a List.
   */
  fun transformer() = AppToWebEntity(expireTime,
      cookies.mapTo(ArrayList()) { CookieEntity(it.domain, it.name, it.value, it.maxAge, it.path) })
}
