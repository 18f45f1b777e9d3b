// Stand-in for com.skplanet.dev.guide.pdu.Response (OneStore IAP v16 SDK): the parsed payment
// response; only result.code / txid / receipt are read.
package com.skplanet.dev.guide.pdu;

public class Response {
    public Result result;

    public static class Result {
        public String code;
        public String txid;
        public String receipt;
    }

    @Override
    public String toString() {
        if (result == null) return "Response{result=null}";
        return "Response{code=" + result.code + ", txid=" + result.txid
                + ", receipt=" + result.receipt + "}";
    }
}
