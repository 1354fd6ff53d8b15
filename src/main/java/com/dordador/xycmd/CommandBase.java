/*
 * Base for commands received as JSON and run on the device. Jackson reads the "_type" property to
 * choose the subclass, and each subclass's execute returns the reply as a string.
 */
package com.dordador.xycmd;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "_type"
)

@JsonSubTypes( {
        // JSON names do not always match class names; for example "GetLogOfPlayed" maps to
        // QueryLogCommand and "UploadPlayLogs" to UploadPlayLogCommand. A "_type" value not listed
        // here cannot be deserialized.
        @JsonSubTypes.Type(value = PlayProgramTaskCommand.class, name = "PlayProgramTask"),
        @JsonSubTypes.Type(value = GetProgramTaskCommand.class, name = "GetProgramTask"),
        @JsonSubTypes.Type(value = PlayGpsTaskCommand.class, name = "PlayGpsTask"),
        @JsonSubTypes.Type(value = QueryLogCommand.class, name = "GetLogOfPlayed"),
        @JsonSubTypes.Type(value = SetPlayerBackground.class, name = "SetPlayerBackground"),
        @JsonSubTypes.Type(value = GetPlayerBackground.class, name = "GetPlayerBackground"),
        @JsonSubTypes.Type(value = UploadPlayLogCommand.class, name = "UploadPlayLogs"),
        @JsonSubTypes.Type(value = ToggleGpsTaskCommand.class, name = "ToggleGpsTask"),
        @JsonSubTypes.Type(value = PlayDordadorTaskCommand.class, name = "PlayDordadorTask"),
        @JsonSubTypes.Type(value = GetDiskspaceCommand.class, name = "GetDiskSpace"),
        @JsonSubTypes.Type(value = GetGpsTaskStatusCommand.class, name = "GetGpsTaskStatus"),
        @JsonSubTypes.Type(value = DeleteTaskCommand.class, name = "DeleteTask"),
        @JsonSubTypes.Type(value = PlayDordadorProgramZipCommand.class, name = "PlayDordadorProgramZip"),
        @JsonSubTypes.Type(value = PlayerControllerCommand.class, name = "PlayerController")
})

public abstract class CommandBase {
    // Command id from the incoming JSON; GetProgramTaskCommand passes it into its reply callback.
    public String id;
    public String executeDate;

    public abstract String execute(Context context) throws Exception;
}
