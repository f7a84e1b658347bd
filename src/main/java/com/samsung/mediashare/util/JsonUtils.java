package com.samsung.mediashare.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils
{

    /**
     * Its creatArrayContainer() yields an ArrayList and its createObjectContainer() a HashMap, so
     * every fallback map returned here is a new mutable HashMap.
     */
    private static org.json.simple.parser.ContainerFactory containerFactory = new DefaultContainerFactory();

    public static Map<String, Object> parseMap(String json)
    {
        Map<String, Object> map;

        // A null input returns an empty map instead of throwing.
        if (json == null)
        {
            // to avoid null pointer
            return containerFactory.createObjectContainer();
        }

        try
        {
            map = (Map<String, Object>) new org.json.simple.parser.JSONParser().parse(json, containerFactory);
        }

        catch (ClassCastException | org.json.simple.parser.ParseException e)
        {
            // If the result is not a Map, or a ParseException is thrown, an empty map is returned, so
            // callers never receive null.
            map = containerFactory.createObjectContainer();
        }

        return map;
    }

    public static String toJson(Map<String, Object> object)
    {
        return org.json.simple.JSONValue.toJSONString(object);
    }

    static class DefaultContainerFactory implements org.json.simple.parser.ContainerFactory {

        @Override
        public List creatArrayContainer() {
            return new ArrayList();
        }

        @Override
        public Map createObjectContainer() {
            return new HashMap();
        }
    }


}
