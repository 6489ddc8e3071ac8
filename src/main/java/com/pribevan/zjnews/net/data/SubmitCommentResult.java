/*
 * Declares a result type that adds no fields or methods of its own to BaseResult.
 */
package com.pribevan.zjnews.net.data;

public class SubmitCommentResult extends BaseResult {
}
