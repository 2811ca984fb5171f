/*
 * Stand-in for com.taigu.framework.volley.ParentType of the app's outside framework, which can't
 * be had: the generic type raw<argument> that Gson reads a reply into.
 */
package com.taigu.framework.volley;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParentType implements ParameterizedType {

    private final Class<?> raw;
    private final Type argument;

    public ParentType(Class<?> raw, Type argument) {
        this.raw = raw;
        this.argument = argument;
    }

    public Type getType() {
        return this;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{argument};
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
