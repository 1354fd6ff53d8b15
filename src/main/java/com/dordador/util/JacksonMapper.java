/*
 * Lazily builds one shared Jackson ObjectMapper that ignores unknown JSON properties and wraps
 * deserialization failures, returning that same instance to every caller.
 */
package com.dordador.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonMapper {
    /**
     * Being volatile lets the unlocked first null check see a mapper that another thread has fully
     * built.
     */
    private static volatile ObjectMapper mapper;

    private JacksonMapper() {}

    /**
     * Return a singleton of {@link ObjectMapper} configured
     */
    public static ObjectMapper getInstance() {
        if (mapper == null) {
            synchronized (JacksonMapper.class) {
                // Double checking
                if (mapper == null) {
                    mapper = new ObjectMapper()
                            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
                }
            }
        }

        return mapper;
    }
}
