/*
 * Adds no members, so everything it carries comes from BaseResult.
 */
package com.pribevan.zjnews.net.data;

public class GoodResult extends BaseResult {
}
