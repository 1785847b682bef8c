/*
 * Publish list contract that queries the user's publishes and cancels or deletes one by Int id.
 */
package com.jallaro.community.interfaces.present

interface PublishFragmentPresent : BasePresent {
    fun searchUserPublish()
    fun cancelApplyPublish(id: Int)
    fun deletePublish(id: Int)
}
