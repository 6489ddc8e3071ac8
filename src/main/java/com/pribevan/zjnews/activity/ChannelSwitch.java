/*
 * Callback that lets a component ask its host to show another Channel.
 */
package com.pribevan.zjnews.activity;

import com.pribevan.zjnews.data.Channel;

public interface ChannelSwitch{
    
    public void switchChannel(Channel toChannel);

}
