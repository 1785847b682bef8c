/*
 * Declares the same three methods as PublishFragmentPresent, for the record screen.
 */
package com.jallaro.community.interfaces.present

interface PublishRecordActivityPresent : BasePresent {
    fun searchUserPublish()

    fun cancelApplyPublish(id: Int)
    fun deletePublish(id: Int)
}
