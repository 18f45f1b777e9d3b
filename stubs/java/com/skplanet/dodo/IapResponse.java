// Stand-in for com.skplanet.dodo.IapResponse (OneStore IAP v16 SDK): the raw response body.
package com.skplanet.dodo;

public class IapResponse {
    private final String content;

    public IapResponse(String content) {
        this.content = content;
    }

    public long getContentLength() {
        return content == null ? 0L : content.length();
    }

    public String getContentToString() {
        return content;
    }
}
