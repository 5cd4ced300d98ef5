/*
 * Parses JSON with a new Gson per call, either into a list via a type token or into a single
 * object of a given class.
 */
package com.nordetix.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 解析JSON数据的工具类<br>
 * 借助与Gson解析数据
 *
 *
 */
public class ParseJsonUtils {

    /**
     * listType must make Gson produce a LinkedList, since the result is assigned to one. Its
     * elements are then copied in order into a new ArrayList.
     */
    public static <T> List<T> parseJsonArray(String result, Type listType) {
        List<T> list = new ArrayList<T>();
        Gson gson = new Gson();
        LinkedList<T> linklist = gson.fromJson(result, listType);
        Iterator<T> iterator = linklist.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }

        return list;
    }

    /**
     * Maps the JSON text directly onto clazz.
     */
    public static <T> T parseJsonObject(Class<T> clazz, String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, clazz);
    }
}
