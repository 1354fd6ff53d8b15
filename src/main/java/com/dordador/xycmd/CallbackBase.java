package com.dordador.xycmd;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dordador.util.Servant;

/**
 * Serialised JSON carries the class name in a "_type" property.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "_type"
)

public class CallbackBase {

    /**
     * Filled from Servant at construction, so each callback names the card that produced it.
     */
    public String cardId;
    public String commandId;

    public CallbackBase(String commandId) {
        this.commandId = commandId;
        this.cardId = Servant.getCardId();
    }
}
