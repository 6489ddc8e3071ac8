/*
 * Response type that adds a list of VoteData to BaseResult; the list starts null and stays null
 * until setVotesList is called.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.VoteData;

import java.util.List;

public class GetVotesResult extends BaseResult {
    private List<VoteData> VotesList;

    public List<VoteData> getVotesList() {
        return VotesList;
    }

    public void setVotesList(List<VoteData> votesList) {
        this.VotesList = votesList;
    }
    
    
}
