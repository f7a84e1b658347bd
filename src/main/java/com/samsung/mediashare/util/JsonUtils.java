package com.samsung.mediashare.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils
{

    /**
     * Its a() yields an ArrayList and its b() a HashMap, so every fallback map returned here is a
     * new mutable HashMap.
     */
    private static org.b.a.a.a_2 containerFactory = new DefaultContainerFactory();

    public static Map<String, Object> parseMap(String json)
    {
        Map<String, Object> mediaMap;

        // A null input returns an empty map instead of throwing.
        if (json == null)
        {
            // to avoid null pointer
            return containerFactory.b();
        }

        try
        {
            mediaMap = (Map<String, Object>) new org.b.a.a.b_2().a(json, containerFactory);
        }

        catch (ClassCastException | org.b.a.a.c e)
        {
            // If the result is not a Map, or a c is thrown, an empty map is returned, so callers
            // never receive null.
            mediaMap = containerFactory.b();
        }

        return mediaMap;
    }

    public static String toJson(Map<String, Object> object)
    {
        return org.b.a.d.a(object);
    }

    static class DefaultContainerFactory implements org.b.a.a.a_2 {

        @Override
        public List a() {
            return new ArrayList();
        }

        @Override
        public Map b() {
            return new HashMap();
        }
    }


}
