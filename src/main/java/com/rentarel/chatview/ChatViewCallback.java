package com.rentarel.chatview;

/**
 * What ChatView reports to the Titanium view that wraps it.
 */
public interface ChatViewCallback {
    void chatViewDidTapCloseButton();

    void liveStreamDidStop();
}
