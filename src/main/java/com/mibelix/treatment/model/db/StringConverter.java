/*
 * Stores a list of strings in one TEXT column by joining the items with commas, and splits the
 * text on commas when reading it back, so items must not contain commas themselves.
 */
package com.mibelix.treatment.model.db;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class StringConverter implements PropertyConverter<List<String>, String> {

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        return databaseValue == null ? null : Arrays.asList(databaseValue.split(","));
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        String databaseValue = null;
        if (entityProperty != null) {
            StringBuilder builder = new StringBuilder();
            for (String link : entityProperty) {
                // Every item gets a trailing comma, so [a, b] is written as "a,b,"; on read,
                // String.split drops the trailing empty part and gives [a, b] again.
                builder.append(link).append(",");
            }
            databaseValue = builder.toString();
        }
        return databaseValue;
    }
}
