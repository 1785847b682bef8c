/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.jallaro.community.entity.responseentity;

public class CreateOrderInfoHelper {
}
