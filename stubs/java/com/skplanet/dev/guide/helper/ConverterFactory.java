// Stand-in for com.skplanet.dev.guide.helper.ConverterFactory (OneStore IAP v16 SDK): JSON to
// Response converter.
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.skplanet.dev.guide.pdu.Response;

public class ConverterFactory {

    public interface Converter {
        Response fromJson(String json);
    }

    private static final Converter CONVERTER = new Converter() {
        @Override
        public Response fromJson(String json) {
            try {
                return new Gson().fromJson(json, Response.class);
            } catch (Exception e) {
                return null;
            }
        }
    };

    public static Converter getConverter() {
        return CONVERTER;
    }
}
