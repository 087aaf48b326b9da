// Stand-in for the analytics SDK (com.qihoo.sdk.report): the A/B test tag an event may carry.
// Written from its callers; only what they use.
package com.qihoo.sdk.report;

public class AbTestTag {
    private final String tag;

    public AbTestTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return tag;
    }
}
