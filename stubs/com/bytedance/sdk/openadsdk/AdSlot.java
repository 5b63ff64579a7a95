/*
 * Plain stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves.
 * It loads no ad: every banner request reports an error, so the app shows its screens without ads.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /**
         * Drops its argument, as setImageAcceptedSize does; the SDK keeps both.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
