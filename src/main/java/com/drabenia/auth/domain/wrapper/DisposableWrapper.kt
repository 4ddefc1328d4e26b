/*
 * Empty abstract base type that SingleDisposableWrapper extends; it declares no members.
 */
package com.drabenia.auth.domain.wrapper

abstract class DisposableWrapper
