/*
 * Declares an abstract base class with no members, so it can never be instantiated directly.
 */
package com.jallaro.community.entity.requestentity

abstract class RequestBase(){


}
