/*
 * Response type that adds one VoteDetailData field to BaseResult, read and written only through
 * its getter and setter.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.VoteDetailData;

public class GetVoteDetailResult extends BaseResult {
    private VoteDetailData VoteDetail;
    
    

    public VoteDetailData getVoteDetail() {
        return VoteDetail;
    }

    public void setVoteDetail(VoteDetailData voteDetail) {
        this.VoteDetail = voteDetail;
    }
    
    
    
}
