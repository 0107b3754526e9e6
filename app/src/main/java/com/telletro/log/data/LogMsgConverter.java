package com.telletro.log.data;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a LogMsg as its JSON text, and reads it back the same way.
 */
public class LogMsgConverter implements PropertyConverter<LogMsg, String> {

    private static final Gson GSON = new Gson();

    @Override
    public LogMsg convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return GSON.fromJson(databaseValue, LogMsg.class);
    }

    @Override
    public String convertToDatabaseValue(LogMsg entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return GSON.toJson(entityProperty);
    }
}
