/*
 * Empty abstract base class that SingleDisposableWrapper extends, adding no members.
 */
package com.drabenia.architecture.domain.wrapper

abstract class DisposableWrapper
