/*
 * Maps an XML response element onto properties through Simple XML, then reduces it to a
 * MemberEntity built from the member's nid and name.
 */
package com.drabenia.auth.data.source.remote.dto

import com.drabenia.auth.domain.model.MemberEntity
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "response")
class AuthMemberDto {
  /**
   * Annotating both getter and setter lets Simple XML work through the property accessors; with
   * required = false, a missing element leaves the default value in place.
   */
  @get:Element(name = "rcode", required = false)
  @set:Element(name = "rcode", required = false)
  var rcode: String = ""

  @get:Element(name = "rmsg", required = false)
  @set:Element(name = "rmsg", required = false)
  var rmsg: String = ""

  @get:Element(name = "class", required = false)
  @set:Element(name = "class", required = false)
  var classN: String = ""

  /**
   * Defaults to an empty Info, so transformer still reads empty strings when no minfo element
   * arrives.
   */
  @get:Element(name = "minfo", required = false)
  @set:Element(name = "minfo", required = false)
  var minfo: Info = Info()

  class Info {
    @get:Element(name = "nid", required = false)
    @set:Element(name = "nid", required = false)
    var nid = ""

    @get:Element(name = "name", required = false)
    @set:Element(name = "name", required = false)
    var name = ""

    @get:Element(name = "cmn", required = false)
    @set:Element(name = "cmn", required = false)
    var cmn = ""
  }

  /**
   * Drops rcode, rmsg, classN and cmn; only nid and name reach the entity.
   */
  fun transformer() = MemberEntity(minfo.nid, minfo.name)
}
