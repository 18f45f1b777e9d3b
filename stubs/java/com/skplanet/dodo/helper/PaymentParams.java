// Stand-in for com.skplanet.dodo.helper.PaymentParams (OneStore IAP v16 SDK): payment request
// parameters and their Builder.
package com.skplanet.dodo.helper;

public class PaymentParams {
    public final String appId;
    public final String productId;
    public final String productName;
    public final String bpInfo;
    public final String tid;

    private PaymentParams(Builder b) {
        appId = b.appId;
        productId = b.productId;
        productName = b.productName;
        bpInfo = b.bpInfo;
        tid = b.tid;
    }

    public static class Builder {
        private final String appId;
        private final String productId;
        private String productName;
        private String bpInfo;
        private String tid;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder addBpInfo(String bpInfo) {
            this.bpInfo = bpInfo;
            return this;
        }

        public Builder addTid(String tid) {
            this.tid = tid;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
